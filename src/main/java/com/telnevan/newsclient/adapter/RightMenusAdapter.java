/*
 * Feeds the right-hand sliding menu: each row shows a menu title with its icon, and the
 * offline-download row can show a cancel image. A row click switches on the title's string
 * resource id to change the day or night theme, open search, settings or saved news, show
 * recommended apps, start or cancel the offline download, post a comments message to a Handler, or
 * open feedback. The constructor stores the adapter in a static field, so the static refrenshRead
 * can replace the menu list and the isStop flag from elsewhere. isStop is the state shared by the
 * download click, the confirmation dialogs and the refreshes.
 */
package com.telnevan.newsclient.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kingmob.recommend.RecommendManager;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.db.RightMenuHelper;
import com.telnevan.newsclient.model.RightMenus;
import com.telnevan.newsclient.services.OfflineSerivice;
import com.telnevan.newsclient.ui.CollectNewsList;
import com.telnevan.newsclient.ui.TelneVanActivity;
import com.telnevan.newsclient.ui.SearchNewsActivity;
import com.telnevan.newsclient.ui.SettingActivity;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.SetReadTheme;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

public class RightMenusAdapter extends BaseAdapter {

	private List<RightMenus> rightMenus;
	private Context context;
	private LayoutInflater mInflater;
	private SetReadTheme setReadTheme;
	/**
	 * Holds the last constructed instance; the static refrenshRead dereferences it, so an adapter
	 * must exist before that method is called.
	 */
	public static RightMenusAdapter rightMenusAdapter = null;
	/**
	 * True while an offline download started from here is running; the download row then acts as a
	 * cancel action.
	 */
	public boolean isStop = false;
	/**
	 * Handler that receives message 1 when the comments item is chosen.
	 */
	private Handler myComment;
	ViewHolder holder;
	SharedPreferences settings;
	/**
	 * One editor is reused for every theme change, and each put is committed right away.
	 */
	SharedPreferences.Editor editor;

	private static class ViewHolder {
		TextView menuView;
		ImageView menu_cancle_offlineButton;
	}

	public RightMenusAdapter(Context context, List<RightMenus> rightMenus,
			Handler myComment) {
		this.context = context;
		this.rightMenus = rightMenus;
		this.mInflater = LayoutInflater.from(context);
		this.setReadTheme = new SetReadTheme(context);
		this.settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = this.settings.edit();
		this.myComment = myComment;
		rightMenusAdapter = this;
	}

	@Override
	public int getCount() {
		return rightMenus == null ? 0 : rightMenus.size();
	}

	@Override
	public Object getItem(int i) {
		return rightMenus == null ? null : rightMenus.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Returns the menu id, not the position; requires a non-null list.
		return rightMenus.get(i).getMenu_id();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		holder = new ViewHolder();
		// Recycled rows reuse the ViewHolder kept in their tag.
		if (contentView == null) {
			contentView = mInflater
					.inflate(R.layout.main_right_menu_item, null);

			holder.menuView = (TextView) contentView
					.findViewById(R.id.menu_title);
			holder.menu_cancle_offlineButton = (ImageView) contentView
					.findViewById(R.id.menu_title_right_button);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		final RightMenus rightMenu = rightMenus.get(position);

		holder.menuView.setText(rightMenu.getMenu_title());

		// Bounds the icon to a square one fourteenth of the window width, e.g. a 720-wide window
		// gives 51 pixels.
		Drawable d = context.getResources().getDrawable(rightMenu.getMenu_icon());
		d.setBounds(0, 0, WindowWH.getWindowWidth(context) / 14,
				WindowWH.getWindowWidth(context) / 14);
		holder.menuView.setCompoundDrawables(d, null, null, null);

		holder.menuView.setCompoundDrawablesWithIntrinsicBounds(context
				.getResources().getDrawable(rightMenu.getMenu_icon()), null,
				null, null);

		rightMenu.getMenu_title();

		// Menu titles are string resource ids, so an int comparison picks out the download row;
		// its cancel image shows only when the item's flag is set.
		if (rightMenu.getMenu_title() == R.string.menu_download) {
			holder.menu_cancle_offlineButton
					.setImageResource(R.drawable.cancle_offlin_down);
			if (rightMenu.isMenu_flag()) {
				holder.menu_cancle_offlineButton.setVisibility(View.VISIBLE);
			} else {
				holder.menu_cancle_offlineButton.setVisibility(View.GONE);
			}
		} else {
			// 复用的离线下载行: 别的菜单不显示取消按钮
			holder.menu_cancle_offlineButton.setVisibility(View.GONE);
		}
		// The listener is rebound on each getView so it captures this row's RightMenus item.
		holder.menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (rightMenu.getMenu_title()) {
				case R.string.menu_theme_night:
					// commit writes synchronously, so the "night" value is stored before setTheme
					// runs.
					editor.putBoolean("night", true);
					editor.commit();
					setTheme();
					break;

				case R.string.menu_theme_day:
					editor.putBoolean("night", false);
					editor.commit();
					setTheme();
					break;

				case R.string.menu_search:
					context.startActivity(new Intent(context,
							SearchNewsActivity.class));
					break;

				case R.string.menu_setting:
					context.startActivity(new Intent(context,
							SettingActivity.class));
					MobclickAgent.onEvent(context, "Setting");
					break;

				case R.string.menu_collect:
					context.startActivity(new Intent(context,
							CollectNewsList.class));
					MobclickAgent.onEvent(context, "MyCollect");
					break;

				case R.string.menu_app:
					RecommendManager.getInstance(context).showRecommendApps(context);
					MobclickAgent.onEvent(context, "AppRecommen");
					break;

				case R.string.menu_download:
					// The first tap clears the saved close-offline marker and asks for
					// confirmation; isStop becomes true only when the dialog's positive button is
					// pressed.
					if (!isStop) {
						UserPreferences.clearCloseOffline(context);
						downloadNews();
						MobclickAgent.onEvent(context, "DownloadNews");
					} else {
						// Cancelling stores "stop_down" as the close-offline marker, resets isStop
						// and rebuilds the menu with both flags false.
						UserPreferences.saveCloseOffline(context, "stop_down");
						isStop = false;
						refrenshRead(RightMenuHelper
								.getRightMenus(NewsApplication.IsNight(),
										false, false), false);
						Toast.makeText(context, "已取消离线阅读下载",
								Toast.LENGTH_SHORT).show();
						MobclickAgent.onEvent(context, "DownloadNewsCancle");
					}
					break;

				case R.string.menu_mycomment:
					// Switches the sliding menu to its content pane, then posts message 1 to the
					// handler given at construction.
					TelneVanActivity.slidingMenu.showContent();
					myComment.sendEmptyMessage(1);
					MobclickAgent.onEvent(context, "MyComments");
					break;

				case R.string.menu_feedback:
					FeedbackAgent agent = new FeedbackAgent(context);
					agent.startFeedbackActivity();
					break;

				default:
					break;
				}
			}

		});
		return contentView;
	}

	/**
	 * Works on the static instance, so it changes the last adapter built, whoever calls it. isStop
	 * is set after notify, which only schedules a redraw, and the click handlers read isStop at
	 * click time.
	 */
	public static void refrenshRead(List<RightMenus> rightMenus, boolean isStop) {
		rightMenusAdapter.rightMenus = rightMenus;
		rightMenusAdapter.notifyDataSetChanged();
		rightMenusAdapter.isStop = isStop;
	}

	/**
	 * This instance method still writes through the static field, so it updates the last
	 * constructed adapter, which is this one unless another has been built since.
	 */
	public void refrenshRead(List<RightMenus> rightMenus) {
		rightMenusAdapter.rightMenus = rightMenus;
		rightMenusAdapter.notifyDataSetChanged();
	}

	/**
	 * Reapplies the backgrounds of the screens handled by SetReadTheme, then rebuilds the menu for
	 * the new theme. The current isStop is passed so a running download keeps its menu state.
	 */
	private void setTheme() {
		if (NewsApplication.IsNight()) {
			setReadTheme.TelneVanActivityNightBg();
			setReadTheme.newsMainActivityNightBg();
			setReadTheme.newsListActivityNightBg();
			this.setReadTheme.RadioButtonNightBg();
			rightMenus = RightMenuHelper.getRightMenus(
					NewsApplication.IsNight(), isStop, false);
			notifyDataSetChanged();
		} else {
			setReadTheme.TelneVanActivityLightBg();
			setReadTheme.newsMainActivityLightBg();
			setReadTheme.newsListActivityLightBg();
			this.setReadTheme.RadioButtonLightBg();
			rightMenus = RightMenuHelper.getRightMenus(
					NewsApplication.IsNight(), isStop, false);
			notifyDataSetChanged();
		}
	}

	/**
	 * Without a network it only shows a toast. With one it shows a confirmation whose text differs
	 * for Wi-Fi and mobile data, and both positive buttons do the same work.
	 */
	private void downloadNews() {
		if (DeviceInfoUtils.checkNet()) {
			if (DeviceInfoUtils.IsWifi()) {
				android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
						context);
				alert.setTitle("离线阅读")
						.setMessage("将进行下载选中离线栏目的最新20条新闻,以便离线阅读您确定要下载吗？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sets isStop before rebuilding the menu with true as the second
								// flag, then starts OfflineSerivice; the next tap on the row will
								// cancel.
								isStop = true;
								refrenshRead(RightMenuHelper.getRightMenus(
										NewsApplication.IsNight(), true, false),
										true);
								Intent intent = new Intent(context,
										OfflineSerivice.class);
								context.startService(intent);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining leaves isStop false, so the next tap asks again.
								isStop = false;
								dialog.dismiss();
							}
						});
				alert.create().show();
			} else {
				android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
						context);
				alert.setTitle("离线阅读")
						.setMessage(
								"您当前不是wifi模式(建议打开Wifi)\n如果继续下载选中离线栏目的最新20条新闻会耗费很多流量,您确定要下载吗？")
						.setPositiveButton("不在乎流量", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Same steps as the Wi-Fi confirmation: mark the download running,
								// rebuild the menu, start the service.
								isStop = true;
								refrenshRead(RightMenuHelper.getRightMenus(
										NewsApplication.IsNight(), true, false),
										true);
								Intent intent = new Intent(context,
										OfflineSerivice.class);
								context.startService(intent);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isStop = false;
								dialog.dismiss();
							}
						});
				alert.create().show();
			}
		} else {
			Toast.makeText(context, R.string.net_err, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
