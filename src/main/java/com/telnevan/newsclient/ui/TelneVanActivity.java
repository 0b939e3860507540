/*
 * Hosts the app's main screen: a bottom grid of four tabs, a content area that embeds the chosen
 * tab's activity, and a right-side sliding menu with the account header and menu list. onCreate
 * builds the views, sizes the tab cells from the screen and opens tab 0; each tab click calls
 * switchActivity, which rebuilds the tab adapter and swaps the embedded activity's window into the
 * content layout. Login state lives in UserPreferences; the menu header reads it at build time and
 * is refreshed by the static loginRefresh handler or by cleanUser. Several views, adapters and the
 * activity itself are held in public static fields, so they stay reachable without an instance
 * reference.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.MenuImageAdapter;
import com.telnevan.newsclient.adapter.RightMenusAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.StartServiceTask;
import com.telnevan.newsclient.db.RightMenuHelper;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.model.RightMenus;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.services.OfflineSerivice;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.FileUtils;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.SetReadTheme;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

public class TelneVanActivity extends BaseActivity {
	public static SlidingMenu slidingMenu;
	private LinearLayout content = null;// 主界面的子内容（由于是分页效果）
	private ImageView tabBarTop = null;
	public static ImageView tabBarTopbg = null;
	public static GridView mainTabGV = null;// 底部的菜单

	// 底部菜单对应的图片（每个数组代表当前所在的tab页面）
	private int[] menu_img = { R.drawable.main_tab_news_selected,
			R.drawable.main_tab_review, R.drawable.main_tab_pics,
			R.drawable.main_tab_comments };
	/**
	 * Each icon array differs only in which position uses the selected image; switchActivity picks
	 * the array whose highlighted icon matches the tab being opened.
	 */
	private int[] menu_img_pics = { R.drawable.main_tab_news,
			R.drawable.main_tab_review, R.drawable.main_tab_pics_selected,
			R.drawable.main_tab_comments };
	private int[] menu_img_review = { R.drawable.main_tab_news,
			R.drawable.main_tab_review_selected, R.drawable.main_tab_pics,
			R.drawable.main_tab_comments };
	private int[] menu_img_comments = { R.drawable.main_tab_news,
			R.drawable.main_tab_review, R.drawable.main_tab_pics,
			R.drawable.main_tab_comments_selected };
	// 底部菜单每格的文字
	private int[] menu_text = { R.string.main_tab_news, R.string.main_tab_review,
			R.string.main_tab_imgs, R.string.main_tab_comment };
	private MenuImageAdapter imgTabAdapter; // 底部菜单的适配器
	public static MenuImageAdapter imgTabAdapterbg; // 底部菜单适配器的背景

	/**
	 * width is screen width divided by the tab count, so a 720-pixel-wide screen gives 180 per
	 * cell; height is set from the screen height in onCreate.
	 */
	private int width = 0, height = 0; // 底部菜单每个小格子的宽与高
	private Intent intent = null;// 用于在内容层切换Activity
	private Button mUpdateButton;

	static FileUtils files;

	public static TelneVanActivity telneVanActivity = null;

	private RelativeLayout userLogin;

	/**
	 * Passed to the comments tab as the myCommReply extra. It stays "mycomm" for every later
	 * switch to tab 3 until a what==2 message clears it.
	 */
	private String mycomm = "";
	@SuppressLint("HandlerLeak")
	Handler myComment = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mycomm = "mycomm";
				switchActivity(3);
			} else if (msg.what == 2) {
				mycomm = "";
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (NewsApplication.IsCheckUpdate()) {
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}

		// getApplicationInfo throws NameNotFoundException when the package is absent, so the
		// uninstall prompt is shown only when it is installed; otherwise the exception is
		// swallowed and start-up continues.
		try {
			getPackageManager().getApplicationInfo("com.telnevan.news",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			delOldApkDialog();
		} catch (PackageManager.NameNotFoundException e) {
		}

		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		MobclickAgent.onError(this);

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		super.setContentView(R.layout.main_telnevan);

		StartServiceTask startService = new StartServiceTask(this);
		startService.execute();

		newsApplication = (NewsApplication) this.getApplication(); // 得到Application
		// Registers this activity with the application's main service under the key
		// "TelneVanActivity".
		newsApplication.mainService.addActivity(this, "TelneVanActivity");

		content = (LinearLayout) super.findViewById(R.id.telnevan_content);
		tabBarTop = (ImageView) findViewById(R.id.tabbar_bg_top);
		tabBarTopbg = tabBarTop;
		mainTabGV = (GridView) super.findViewById(R.id.gv_buttom_menu);

		setReadTheme = new SetReadTheme(this);

		if (NewsApplication.IsNight()) {
			setReadTheme.TelneVanActivityNightBg();
		} else {
			setReadTheme.TelneVanActivityLightBg();
		}

		mainTabGV.setNumColumns(menu_img.length);
		mainTabGV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mainTabGV.setGravity(Gravity.CENTER);
		mainTabGV.setVerticalSpacing(0);

		mainTabGV.setBackgroundResource(R.drawable.main_tabbar_bg);
		if (NewsApplication.IsNight()) {
			mainTabGV.setBackgroundResource(R.drawable.main_tabbar_bg_night);
		}

		// Every tab cell gets an equal share of the width: with 4 tabs and a 720-pixel screen each
		// cell is 180 wide.
		width = WindowWH.getWindowWidth(this) / menu_img.length;

		// 按不同的手机高度来设置底部工具条的高度
		height = WindowWH.getWindowHeight(this);
		// The divisor grows with the screen height, so taller screens give the bar a smaller
		// share. For example, 1280 gives 1280/15 = 85, 800 gives 800/12 = 66, and 600 gives 600/11
		// = 54.
		if (height >= 1024) {
			height = WindowWH.getWindowHeight(this) / 15;
		} else if (height > 800 && height < 1024) {
			height = WindowWH.getWindowHeight(this) / 13;
		} else if (height == 800) {
			height = WindowWH.getWindowHeight(this) / 12;
		} else if (height >= 480 && height < 800) {
			height = WindowWH.getWindowHeight(this) / 11;
		} else if (height < 480) {
			height = WindowWH.getWindowHeight(this) / 10;
		}

		// Tab 0 (news) is opened before the click listener is attached, so the grid always has an
		// adapter and the content area is never empty after creation.
		switchActivity(0);
		mainTabGV.setOnItemClickListener(new OnItemClickListenerImpl());

		addRightMenu();
		addRightMenuList();

		telneVanActivity = this;

		// The offline download service starts only when all three checks hold: a network is
		// available, the auto-download preference is on, and the connection is Wi-Fi.
		if (DeviceInfoUtils.checkNet() && UserPreferences.getWifiAutoDownload(this)
				&& DeviceInfoUtils.IsWifi()) {
			Intent intent = new Intent(this, OfflineSerivice.class);
			startService(intent);
		}

		files = new FileUtils(this);

		newsApplication.setPushNews();
	}

	/**
	 * Tab页获取所需点击页的标识，切换相应页面
	 * 
	 * @param id
	 *            子页面标识
	 */
	private void switchActivity(int id) {
		// Clears the previous tab's window before the new one is added, so only one embedded
		// window is shown at a time.
		content.removeAllViews();
		switch (id) {
		case 0:
			imgTabAdapter = new MenuImageAdapter(this, menu_img, width, height);
			mainTabGV.setAdapter(imgTabAdapter);
			// Published through the static field each time a tab is opened, so outside code always
			// sees the adapter that is currently shown.
			imgTabAdapterbg = imgTabAdapter;
			intent = new Intent(this, NewsMainActivity.class);
			break;
		case 1:
			imgTabAdapter = new MenuImageAdapter(this, menu_img_review, width, height);
			mainTabGV.setAdapter(imgTabAdapter);
			imgTabAdapterbg = imgTabAdapter;
			intent = new Intent(this, MainReviewActivity.class);
			MobclickAgent.onEvent(this, "MainReview");
			break;
		case 2:
			imgTabAdapter = new MenuImageAdapter(this, menu_img_pics, width, height);
			mainTabGV.setAdapter(imgTabAdapter);
			imgTabAdapterbg = imgTabAdapter;
			intent = new Intent(this, MainAtlasActivity.class);
			MobclickAgent.onEvent(this, "MainAtlas");
			break;
		case 3:
			imgTabAdapter = new MenuImageAdapter(this, menu_img_comments, width, height);
			mainTabGV.setAdapter(imgTabAdapter);
			imgTabAdapterbg = imgTabAdapter;
			intent = new Intent(this, CommentsMainActivity.class);
			intent.putExtra("myCommReply", mycomm);
			MobclickAgent.onEvent(this, "MainComments");
			break;
		default:
			break;
		}
		// Reads each cell's ImageView from the new adapter and gives it the matching tab label as
		// its accessibility description.
		for (int i = 0; i < menu_text.length; i++)
			((ImageView) imgTabAdapter.getItem(i)).setContentDescription(getString(menu_text[i]));

		// All tabs start under the same id, "tabActivity". REORDER_TO_FRONT makes a running
		// instance of the target class come to the front instead of being created again.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Window window = getLocalActivityManager().startActivity("tabActivity",
				intent);
		content.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		// 点击GridView中的item时
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid has exactly as many columns as tabs, so the clicked position maps straight
			// to the tab index 0 to 3.
			switchActivity(position);
		}
	}

	private LayoutInflater layoutInflater;
	private View viewMenu;
	private SetReadTheme setReadTheme;

	NewsApplication newsApplication; // 全局Application

	private TextView verName;

	private List<RightMenus> rightMenus;
	private ListView mainRightMenuList;
	public RightMenusAdapter rightMenusAdapter;

	/**
	 * 布局右菜单栏
	 */
	private void addRightMenu() {
		layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewMenu = layoutInflater.inflate(R.layout.main_right_menu, null);
		viewMenu.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		userName = (TextView) viewMenu.findViewById(R.id.user_name);
		userIcon = (ImageView) viewMenu.findViewById(R.id.user_account_icon);

		verName = (TextView) viewMenu.findViewById(R.id.main_right_menu_var);
		verName.setText(getResources().getString(R.string.ver,
				DeviceInfoUtils.getAppVersionName()));

		Users userstate = UserPreferences.getUserInfo(this); // 取帐户

		// The header shows the saved name and avatar only for a logged-in user, meaning a
		// non-empty password or a non-empty third-party login flag.
		if (userstate != null
				&& (!TextUtils.isEmpty(userstate.getUserPwd()) || !TextUtils
						.isEmpty(userstate.getQqSinaFlag().toString().trim()))) {
			if (!TextUtils.isEmpty(userstate.getUserName())) {
				userName.setText(userstate.getUserName().toString());
			}

			if (!TextUtils.isEmpty(userstate.getUserIcon())) {
				// Avatars are grouped in folders by user id divided by 1000. For example, id 12345
				// gives folder 12 and file 12345_medium.jpg.
				int userid = Integer.parseInt(userstate.getUserIcon());
				String iconPicUrl = "http://passport.newsportal.example/images/avatars/"
						+ userid / 1000 + "/" + userid + "_medium.jpg";
				ImageManager2.from(TelneVanActivity.this).displayImage(userIcon,
						iconPicUrl, R.drawable.default_small_profile_bg);
			}
		}
		userLogin = (RelativeLayout) viewMenu.findViewById(R.id.main_right_menu_login);
		// The account is re-read on each tap. If a password is saved and the header no longer
		// shows the default account label, or a third-party flag is set, the tap offers logout;
		// otherwise it opens the login screen.
		userLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Users userstate = UserPreferences.getUserInfo(TelneVanActivity.this); // 取帐户

				if ((!TextUtils.isEmpty(userstate.getUserPwd()
								.toString().trim()) && !"我的账号"
								.equals(userName.getText()))
						|| !TextUtils.isEmpty(userstate.getQqSinaFlag()
								.toString().trim())) {
					cleanUserDialog();

				} else {
					startActivity(new Intent(TelneVanActivity.this,
							UserLoginActivity.class));
				}
			}
		});

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setShadowWidth(0);
		slidingMenu.setShadowDrawable(R.drawable.shadow); // 设置阴影图片
		// The behind offset is one third of the screen width, so the menu covers the other two
		// thirds: on a 720-pixel screen the offset is 240 and the menu is 480 wide.
		slidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay()
				.getWidth() / 3);// 设置菜单宽度
		slidingMenu.setFadeDegree(0.3f);
		// TOUCHMODE_NONE disables swipe gestures over the content, so the menu opens only from
		// code that calls the SlidingMenu.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); // 设置手势模式
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(viewMenu);

		mUpdateButton = (Button) findViewById(R.id.main_right_menu_update);
		// The update button is made visible and wired to open a browser page only when the checked
		// package is not installed.
		try {
			getPackageManager().getApplicationInfo("com.kkeji.client",
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			mUpdateButton.setVisibility(View.VISIBLE);
			mUpdateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NewsApplication.openBrowser(TelneVanActivity.this,
							"http://a.app.qq.com/o/simple.jsp?pkgname=com.kkeji.client");
				}
			});
		}
	}

	private void addRightMenuList() {
		mainRightMenuList = (ListView) viewMenu
				.findViewById(R.id.main_right_menu_list);

		if (NewsApplication.IsNight()) {
			rightMenus = RightMenuHelper.getRightMenus(
					NewsApplication.IsNight(), false, false);
		} else {
			rightMenus = RightMenuHelper.getRightMenus(
					NewsApplication.IsNight(), false, false);
		}

		// A null list leaves the menu list without an adapter and shows an error toast instead.
		if (rightMenus != null) {
			rightMenusAdapter = new RightMenusAdapter(this, rightMenus, myComment);
			mainRightMenuList.setAdapter(rightMenusAdapter);
		} else {
			Toast.makeText(this, R.string.right_menu_add_error,
					Toast.LENGTH_LONG).show();
		}

	}

	public static TextView userName;
	public static ImageView userIcon;

	/**
	 * Expects "userinfo" and "userIcon" keys in the message data. An empty name resets the header
	 * to the default label and image and returns early, with no welcome toast.
	 */
	static Handler loginRefresh = new Handler() {
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			String userInfo = bundle.get("userinfo").toString();
			String userId = bundle.get("userIcon").toString();

			if (userInfo != null && !userInfo.equals("")) {
				userName.setText(userInfo);
			} else {
				userName.setText(R.string.my_account);
				userIcon.setImageResource(R.drawable.default_small_profile_bg);
				return;
			}

			// The avatar path is built the same way as in addRightMenu; an empty id falls back to
			// the default image.
			if (userId != null && !userId.equals("")) {
				int userid = Integer.parseInt(userId);
				String icon = "http://passport.newsportal.example/images/avatars/"
						+ (userid / 1000) + "/" + userid + "_medium.jpg";
				ImageManager2.from(userIcon.getContext()).displayImage(userIcon,
						icon, R.drawable.default_small_profile_bg);// 后台下载并存下, 不在主线程
			} else {
				userIcon.setImageResource(R.drawable.default_small_profile_bg);

			}
			// The toast needs a context, so it is shown only once onCreate has stored the activity
			// in the static field.
			if (telneVanActivity != null) {
				Toast.makeText(telneVanActivity, "欢迎您 :)", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * cleanUserDialog：注销登录后提醒
	 */
	private void cleanUserDialog() {
		// Only the confirm button acts. Cancelling just closes the dialog and leaves the saved
		// account untouched.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("注销用户")
				.setMessage("您确认注销吗？")
				.setPositiveButton("确 认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						cleanUser();
					}
				})
				.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show(); // 显示对话框

	}

	/**
	 * cleanUser：注销用户
	 */
	public void cleanUser() {
		// The empty string marks failure: it is replaced only after saveUserInfo returns, so any
		// Throwable thrown earlier leaves it empty.
		String clearUserResult = "";
		try {

			// The user name is kept and every credential field is blanked, so the next login
			// screen can still show the previous name.
			Users user = new Users();
			Users userstate = UserPreferences.getUserInfo(this); // 取帐户

			if (userstate != null) {
				if (!TextUtils.isEmpty(userstate.getUserName().toString().trim())) {
					user.setUserName(userstate.getUserName().toString());
				} else {
					user.setUserName("");
				}
			} else {
				user.setUserName("");
			}

			user.setUserPwd("");
			user.setUserIcon("");
			user.setQqSinaFlag("");
			user.setLoginflag("");
			UserPreferences.saveUserInfo(this, user); // 保存用户

			clearUserResult = "已注销 :)";
		} catch (Throwable e) {
		}

		if (clearUserResult.equals("")) {
			clearUserResult = "注销失败 :)";
			Toast.makeText(TelneVanActivity.this, clearUserResult, Toast.LENGTH_SHORT)
					.show();
		} else {
			// On success the static header views are reset to their logged-out state, matching
			// what loginRefresh does for an empty name.
			userName.setText(R.string.my_account);
			userIcon.setImageResource(R.drawable.default_small_profile_bg);
			Toast.makeText(TelneVanActivity.this, clearUserResult, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void delOldApkDialog() {
		// The dialog cannot be cancelled. Its only button launches the system uninstall screen for
		// the old package through an ACTION_DELETE intent.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("重要提示")
				.setCancelable(false)
				.setMessage(
						"检测到您安装了旧版本的《新闻客户端》。由于旧版本将停止服务，请您点击确认将其卸载，以便更好地使用新版本。由此带来不便，敬请谅解。")
				.setPositiveButton("确 认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("package:com.telnevan.news");
						Intent intent = new Intent(Intent.ACTION_DELETE, uri);
						startActivityForResult(intent, 0);
					}
				}).create();
		dialog.show(); // 显示对话框
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics and push SDK calls are made in pairs, onResume here and onPause below, so
		// each visible period is reported as one session.
		MobclickAgent.onResume(this);

		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		JPushInterface.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
