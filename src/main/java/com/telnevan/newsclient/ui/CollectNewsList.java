/*
 * Shows the news items saved on this device as favourites, with a header that shows their count,
 * and lets the user reload the list, clear it, or open one item in the detail screen.
 * getCollectNewsListTask reads the saved items off the main thread through NewsHelper and stores
 * them in newslist. Its onPostExecute fills the header and calls getDateToListView, which builds
 * the adapter and the parallel id and icon lists that are passed to DetailNewsActivity. When the
 * user is logged in, a background thread first sends pending local add and cancel records to the
 * server. Clearing runs cleanCollectNewsListTask, which then reloads the list. The adapter can
 * also ask for a reload by sending message 1 to refreshNews.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.CollectNewsAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.CollectNewsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.model.SynCollect;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
* @ClassName:CollectNewsList 
* @Description: 我的收藏新闻界面
*
 */
public class CollectNewsList extends Activity {

	CollectNewsAdapter newsAdapter;
	NewsApplication newsApplication;
	public PullToRefreshListView newsListView;
	private RelativeLayout collectbg, topbg;
	SharedPreferences settings;

	/**
	 * Result string of the last task. The empty string means success, and any other value is a
	 * message shown as a toast.
	 */
	private String getNewsList = "";
	private TextView myCollect, my_collect_mum;
	private Button loginCollect, my_collect_login;
	private View myprogresView;
	private ImageView topback, toprefresh, topclean;
	private NewsHelper newsHelper;
	// 收藏文章
	List<News> newslist = null;

	/**
	 * Ids of newslist as strings, in the same order as newslist. Each entry lines up with the
	 * entry at the same index in newsIcons.
	 */
	ArrayList<String> arrayList = null;
	ArrayList<String> newsIcons = null;
	/**
	 * Header row inflated from a separate layout, so its count label and login button are found
	 * through this view and not through the activity.
	 */
	View manageCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.my_news_collect); 
		 
		newsHelper = new NewsHelper(this);
		init();
		checkIsNight();
		newsApplication = (NewsApplication) getApplication();
		// Registers this screen with the application's service under a fixed name. Because
		// onResume re-runs onCreate, this runs again on every resume.
		newsApplication.mainService.addActivity(this, "CollectNewsList");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// Clearing the id list and re-running onCreate(null) rebuilds the whole screen and starts
		// a fresh load. Every return to this activity therefore shows the current saved items.
		arrayList = null;
		onCreate(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Detaches the adapter from the list before the activity is torn down.
		newsListView.setAdapter(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Returns false for every key, so no key event is marked as consumed, not even the back
		// key.
		return false;
	}

	/**
	* @Title: checkIsNight 
	* @Description: 检查是否是夜间模式
	* @return void    返回类型 
	 */
	
	@SuppressWarnings("deprecation")
	public void checkIsNight() {

		// In night mode the three top icons get alpha 100 out of 255, which dims them. The other
		// views switch to dark colours.
		if (NewsApplication.IsNight()) {

			topbg.setBackgroundResource(R.drawable.topbg_night);
			myCollect
					.setTextColor(getResources().getColor(R.color.radiobg_night));
			toprefresh.setAlpha(100);
			topclean.setAlpha(100);
			topback.setAlpha(100);
			collectbg.setBackgroundColor(getResources().getColor(
					R.color.night_bg));
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}
		// The list background is applied in both day and night mode.
		NewsApplication.setListViewBg(CollectNewsList.this, newsListView);
	}
	
	/**
	* @Title: init 
	* @Description: 初始化控件、点击事件并加载收藏列表
	* @return void    返回类型 
	 */
	
	
	public void init() {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		manageCollect = LayoutInflater.from(this).inflate(
				R.layout.my_news_collect_manage, null);
		my_collect_mum = (TextView) manageCollect
				.findViewById(R.id.my_collect_mum);
		my_collect_login = (Button) manageCollect
				.findViewById(R.id.my_collect_login);

		collectbg = (RelativeLayout) findViewById(R.id.my_news_collect_bg);
		topbg = (RelativeLayout) findViewById(R.id.collect_topbg);
		myCollect = (TextView) findViewById(R.id.collect_toplogo);
		loginCollect = (Button) findViewById(R.id.login_collect_server);
		topback = (ImageView) findViewById(R.id.collect_topback);
		toprefresh = (ImageView) findViewById(R.id.collect_refresh);
		topclean = (ImageView) findViewById(R.id.collect_delete);
		myprogresView = this.findViewById(R.id.layout_myprogress);

		Users userstate = UserPreferences.getUserInfo(CollectNewsList.this);
		// 已设置密码时隐藏登录按钮，否则显示

		if (!TextUtils.isEmpty(userstate.getUserPwd().toString().trim())) {
			loginCollect.setVisibility(View.GONE);
			my_collect_login.setVisibility(View.GONE);
		} else {
			loginCollect.setVisibility(View.VISIBLE);
			my_collect_login.setVisibility(View.VISIBLE);
		}

		MyClick click = new MyClick();
		topback.setOnClickListener(click);
		toprefresh.setOnClickListener(click);
		topclean.setOnClickListener(click);
		loginCollect.setOnClickListener(click);
		my_collect_login.setOnClickListener(click);
		newsListView = (PullToRefreshListView) findViewById(R.id.my_collect_news_lv);
		// The header is added as non-selectable, but it still takes a position in the list, which
		// the click handler below offsets.
		newsListView.addHeaderView(manageCollect, null, false);
		newsListView.setFadingEdgeLength(0);
		// The load starts only after every view is bound, because onPostExecute writes to the
		// header label and the progress view.
		new getCollectNewsListTask().execute();
	}

	/***
	 * 显示内容
	 */
	public void getDateToListView() {
		// With a null list nothing is built, and the progress view stays as it is.
		if (newslist != null) {
			myprogresView.setVisibility(View.GONE);
			// Starting from new lists keeps index i of arrayList and newsIcons matched to item i
			// of newslist, even after repeated loads.
			arrayList = null; // 每次按新列表重建，位置与列表一致
			if (arrayList == null) {
				arrayList = new ArrayList<String>();
				newsIcons = new ArrayList<String>();
			}

			for (int i = 0; i < newslist.size(); i++) {
				arrayList.add(newslist.get(i).getId() + "");
				newsIcons
						.add(newslist.get(i).getIcon());
			}
			// The adapter receives the refreshNews handler so it can ask this screen to reload.
			newsAdapter = new CollectNewsAdapter(this, newslist, refreshNews);
			newsListView.setAdapter(newsAdapter);
			newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 新闻在详情显示的监听

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(CollectNewsList.this,
							DetailNewsActivity.class);
					// Positions count the leading header rows. Subtracting 2 turns a position into
					// an index in arrayList, so position 2 opens the first saved item.
					intent.putExtra("location", position - 2);
					intent.putStringArrayListExtra("newslist", arrayList);
					intent.putStringArrayListExtra("newsIcons", newsIcons);

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Handles the four top buttons and the header's login button.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collect_topback:
				CollectNewsList.this.finish();
				break;

			case R.id.collect_delete:
				cleanCollectNewsDialog();
				return;

			case R.id.collect_refresh:
				arrayList = null;
				// Refresh does the same full rebuild as onResume.
				onCreate(null);
				break;

			case R.id.login_collect_server:
			case R.id.my_collect_login:
				Intent intent = new Intent(CollectNewsList.this,
						UserLoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}

	}

	/**
	* @Title: cleanCollectNewsDialog 
	* @Description: 弹出确认清空收藏的对话框
	* @return void    返回类型
	 */
	private void cleanCollectNewsDialog() {
		// Only the confirm button starts the clear task. Cancel just closes the dialog.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("清空收藏")
				.setMessage("您确认清空收藏吗？")
				.setPositiveButton("确 认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new cleanCollectNewsListTask().execute();

							}
						})
				.setNegativeButton("取 消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

	
	/**
	* @Title: SynchronousCollectNews 
	* @Description: 将本地待同步的收藏提交到服务器，成功后删除本地记录
	* @return void    返回类型 
	 */
	
	private void SynchronousCollectNews() {

		// Records with flag 1 are additions made offline. Each one is posted, and its local record
		// is deleted only when the reply is not the failure string, so failed records are tried
		// again next time.
		List<SynCollect> synCollects = NewsApplication.synCollectDBHelper
				.getCollectNews(this, 1);
		if (synCollects != null) {
			for (SynCollect synCollect : synCollects) {
				if (synCollect != null) {
					try {

						if (!CollectNewsHelper.PostCollectNews(this,
								String.valueOf(synCollect.getId()),
								synCollect.getTitle()).equals("失败"))
							NewsApplication.synCollectDBHelper.deleteById(this,
									String.valueOf(synCollect.getId()));
					} catch (Exception e) {
						// An exception skips only the current record, and the loop goes on to the
						// next one.
						e.printStackTrace();
					}
				}

			}
		}

		// Cancellations are sent after additions, in the same thread.
		SynchronousDelCollectNews();
	}
	
	/**
	* @Title: SynchronousDelCollectNews 
	* @Description: 将本地待取消的收藏同步到服务器，成功后删除本地记录
	* @return void    返回类型 
	 */
	
	private void SynchronousDelCollectNews() {

		// Records with flag 0 are pending cancellations. The clear task writes these for
		// logged-out users.
		List<SynCollect> synCollects = NewsApplication.synCollectDBHelper
				.getCollectNews(this, 0);
		if (synCollects != null) {
			for (SynCollect synCollect : synCollects) {
				if (synCollect != null) {
					try {

						if (!CollectNewsHelper.PostCancleCollectNews(this,
								String.valueOf(synCollect.getId())).equals("失败"))
							NewsApplication.synCollectDBHelper.deleteById(this,
									String.valueOf(synCollect.getId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	
	/**
	* @ClassName:getCollectNewsListTask 
	* @Description: 获取收藏新闻列表任务
	*
	 */
	
	class getCollectNewsListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// Only items marked with the IS_COLLECT flag are read.
				newslist = newsHelper.GetCollectDataList(NewsApplication.IS_COLLECT);

				// A null list yields a message. An empty but non-null list leaves the result
				// empty, so it counts as success and the header shows (0).
				if (newslist == null) {
					result = "没有收藏文章";
					if (newslist == null || newslist.size() < 1) {
						result = "没有收藏文章";
					}
				}
			} catch (Throwable e) {
				// Any failure while reading turns into a message shown as a toast.
				result = "请重新打开收藏";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			getNewsList = result;
			if (getNewsList.equals("")) {
				Users userstate = UserPreferences
						.getUserInfo(CollectNewsList.this);
				// && binds tighter than ||, so the test means that a user exists and has either a
				// non-empty password or a non-empty QQ/Sina flag.
				if (null != userstate
						&& !TextUtils.isEmpty(userstate.getUserPwd().toString()
								.trim())
						|| (null != userstate && !TextUtils.isEmpty(userstate
								.getQqSinaFlag().toString().trim()))) {

					// 同步本地收藏到服务器 (联网, 不在主线程)
					new Thread() {
						public void run() {
							try {
								SynchronousCollectNews();
								// The login state is saved as 1 and the download service is
								// started only after the sync returns. An exception skips both
								// steps and is only logged.
								UserPreferences.saveUserLogin(CollectNewsList.this, 1);
								Intent dcservice = new Intent(
										"com.telnevan.newsclient.services.DownloadCollectNews");
								startService(dcservice);
							} catch (Exception e) {
								Log.i("CollectNewsList:", "同步服务器失败！" + e.toString());
							}
						}
					}.start();

					if (newslist != null) {
						my_collect_mum.setText("当前收藏新闻(" + newslist.size()
								+ ")条");
					} else {
						my_collect_mum.setText("当前收藏新闻(0)条");
					}

				} else {

					// 本地可同步至云端的收藏条数
					try {
						// For a user who is not logged in, the header shows how many local records
						// could be sent to the cloud. If the count fails, it shows 0.
						int num = NewsApplication.synCollectDBHelper
								.getLocalCollectNewsNum();
						my_collect_mum.setText("您有(" + num + ")条新闻可永久收藏至云端");
					} catch (Exception e) {
						my_collect_mum.setText("您有(0)条新闻可永久收藏至云端");
					}
				}
				myprogresView.setVisibility(View.GONE);
				getDateToListView();
			} else {
				Toast.makeText(CollectNewsList.this, getNewsList,
						Toast.LENGTH_SHORT).show();
				myprogresView.setVisibility(View.GONE);
			}
		}

	}

	/**
	* @ClassName:cleanCollectNewsListTask 
	* @Description: 清空收藏新闻列表
	*
	 */
	
	class cleanCollectNewsListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				Users userstate = UserPreferences.getUserInfo(CollectNewsList.this);
				// The cloud path needs both a network connection and a logged-in user, which means
				// a password or a QQ/Sina flag.
				if ((DeviceInfoUtils.checkNet() && (null != userstate && !TextUtils
						.isEmpty(userstate.getUserPwd().toString().trim())))
						|| (DeviceInfoUtils.checkNet()
								&& null != userstate && !TextUtils
								.isEmpty(userstate.getQqSinaFlag().toString()
										.trim()))) {// 已经注册
					// Each item is marked DEL_COLLECT locally whether or not the server cancel
					// works. A failure only changes the result to the partial-clear message. A
					// null newslist throws here and is caught below.
					for (News news : newslist) {

						if (!CollectNewsHelper.PostCancleCollectNews(
								CollectNewsList.this,
								String.valueOf(news.getId())).equals("失败")) {
							newsHelper.UpdateIsCollect(news.getId(), NewsApplication.DEL_COLLECT, news);
						} else {
							newsHelper.UpdateIsCollect(news.getId(), NewsApplication.DEL_COLLECT, news);
							result = "已清除部分云收藏";
						}

					}
					// result still holds the initial empty literal only when no post failed.
					if (result == "") {
						result = "已清空收藏";
					}
				} else // 未注册
				{
					// 清掉的收藏也像单条删除那样记为取消, 登录时不再上传
					for (News news : newslist)
						NewsApplication.synCollectDBHelper.Insert(CollectNewsList.this, String.valueOf(news.getId()), news.getTitle(), 0);
					newsHelper.cleanCollect(NewsApplication.DEL_COLLECT, NewsApplication.IS_COLLECT);
					result = "已清空本机收藏";
				}
			} catch (Throwable e) {
				// An empty result tells onPostExecute that the clear failed.
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			getNewsList = result;
			// On failure the retry message is shown and the list is not reloaded. On success the
			// message is shown and the list is loaded again.
			if (getNewsList.equals("")) {
				getNewsList = "请重新清空";
				Toast.makeText(CollectNewsList.this, getNewsList,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CollectNewsList.this, getNewsList,
						Toast.LENGTH_SHORT).show();
	
				new getCollectNewsListTask().execute();
			}
		}

	}

	@SuppressLint("HandlerLeak")
	Handler refreshNews = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reload runs asynchronously. The adapter is handed newslist as it is now, before
			// the new task has replaced it.
			if (msg.what == 1) {
				try {
					new getCollectNewsListTask().execute();
					newsAdapter.refrenshCollect(newslist);
				} catch (Throwable e) {
					Log.i("CollectNewsList", e.toString());
				}
			}
		}
	};

}
