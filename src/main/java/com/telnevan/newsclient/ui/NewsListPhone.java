/*
 * Shows the phone news category as a pull-to-refresh list with a top image header and a "more"
 * footer. A plain onCreate does not build the list; the views are built and loading starts only
 * when refreshPhone is set, which reLoadNewsListSoftware does before calling onCreate again. Each
 * list request goes through newTask, which hands a Task to the application's mainService. refresh
 * then takes the resulting news list and either replaces or appends to the adapter, depending on
 * isNext and mode. The minId, mode and isNext fields are state shared by LoadNew, LoadMore,
 * newTask and refresh, and the static fields ending in bg expose the current views and adapter.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.NewsAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.imgscache.ImageManager2;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.MatcherObject;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NewsListPhone extends BaseActivity implements INewsActivity {
	public static NewsListPhone newsListPhone = null;
	public static PullToRefreshListView listViewbg = null;
	public static Button btnMorebg = null;
	static NewsAdapter newsAdapter;
	public static NewsAdapter newsAdapterbg = null;
	private com.telnevan.newsclient.view.PullToRefreshListView listView;
	private Button btnMore;
	private View loadMoreView;
	/**
	 * Id of the last news item in the most recent batch; LoadMore sends it so the next page
	 * follows it, and LoadNew resets it to 0.
	 */
	private int minId = 0;
	private int mode = NewsApplication.MODE_NEW;
	/**
	 * True while appending a "more" page, so refresh keeps the existing id and icon lists instead
	 * of clearing them.
	 */
	private Boolean isNext = false;
	private View noNetView;
	public static View myprogresViewbg = null;
	public static View noNetViewbg = null;
	private View myprogresView;
	/**
	 * Ids, as strings, of every listed item in display order, passed to the detail screen together
	 * with newsIconList.
	 */
	ArrayList<String> arrayList = null;
	ArrayList<String> newsIconList = new ArrayList<String>();
	private ViewGroup.LayoutParams para;
	public boolean refreshPhone = false;
	public static TextView galleryTitlebg = null;
	NewsApplication newsApplication;
	SharedPreferences settings;
	View topImgView;
	List<News> newstoppic;
	/**
	 * Parallel lists for the top image, where urls, titles and ids at the same index describe one
	 * item; initGallery seeds each with one placeholder whose id is "0".
	 */
	List<String> urls = new ArrayList<String>();
	List<String> titles = new ArrayList<String>();
	List<String> ids = new ArrayList<String>();
	private TextView titleText;
	public static ImageView topBigImg;
	/**
	 * Static, so once init sets it to true it stays true for every later newTask call, including
	 * calls from other instances.
	 */
	private static boolean IsFirst3 = false;

	/**
	 * Reads a serialized list stored under "reNewsList" in the message bundle and passes it to the
	 * shared adapter's refrenshRead; any exception is only logged.
	 */
	static Handler readRefresh_phone = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();

				List<News> newsReadList = (List<News>) bundle
						.getSerializable("reNewsList");

				if (newsReadList != null) {
					newsAdapter.refrenshRead(newsReadList);
				}
			} catch (Exception e) {
				Log.i("NewsListPhone:", e.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.setContentView(R.layout.newslist);

		newsApplication = (NewsApplication) getApplication();

		myprogresView = findViewById(R.id.layout_myprogress);

		// Night mode darkens the progress overlay even when this call does not build the list.
		if (NewsApplication.IsNight()) {
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}
		myprogresViewbg = myprogresView;

		newsListPhone = this;

		// False on a plain launch, so the list, header and top image are built only after
		// reLoadNewsListSoftware sets it and reruns onCreate.
		if (refreshPhone) {

			init();
			listViewbg = listView;
			btnMorebg = btnMore;

			if (NewsApplication.IsNight()) {
				myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
				noNetView.setBackgroundColor(Color.parseColor("#1f1f1f"));
				btnMore.setBackgroundResource(R.drawable.big_button_night);
				titleText.setTextColor(getResources().getColor(
						R.color.gallery_text_night));
				topBigImg.setAlpha(100);
			}

			NewsApplication.setListViewBg(this, listView);

			myTopPicNewsTask mNewsTask = new myTopPicNewsTask();
			mNewsTask.execute();
		}

		// Runs on every onCreate call, including reruns, registering under the same name each
		// time.
		newsApplication.mainService.addActivity(this, "NewsListPhone");

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	/**
	 * Sets the flag first so that the re-entered onCreate goes through init and starts the top
	 * image task.
	 */
	public void reLoadNewsListSoftware() {
		refreshPhone = true;
		this.onCreate(null);

	}

	// 实例化topImgsView
	private void initGallery() {
		topImgView = LayoutInflater.from(NewsListPhone.this).inflate(
				R.layout.news_top_bigimg, null);
		topImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> toparrayList = new ArrayList<String>();
				ArrayList<String> topnewsIcons = new ArrayList<String>();

				if (newstoppic != null) {
					for (News news : newstoppic) {
						toparrayList.add(news.getId() + "");
						topnewsIcons.add(news.getIcon());
					}
				}

				int location = 0;

				// Only index 0 is opened; while just the placeholder id "0" exists, because top
				// images are not loaded or came back empty, a click does nothing.
				if (!ids.get(location).equals("0")) {
					Intent intent = new Intent(NewsListPhone.this,
							DetailNewsActivity.class);
					intent.putExtra("location", location);
					intent.putStringArrayListExtra("newslist", toparrayList);
					intent.putStringArrayListExtra("newsIcons", topnewsIcons);
					startActivity(intent);
				}
			}
		});
		topBigImg = (ImageView) (topImgView.findViewById(R.id.news_top_img));

		para = topBigImg.getLayoutParams();
		// The header takes a quarter of the window height plus 40; for an 800 px tall window that
		// is 200 + 40 = 240.
		para.height = WindowWH.getWindowHeight(this) / 4 + 40;
		para.width = WindowWH.getWindowWidth(this);
		titleText = (TextView) (topImgView.findViewById(R.id.titleText));

		urls.add("");
		titles.add("");
		ids.add("0");

		galleryTitlebg = titleText;
	}

	private class myTopPicNewsTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread; onPostExecute casts the returned object to a news list.
			return new NewsHelper(NewsListPhone.this).GetNewsTopPic(NewsApplication.PHONE_TOP_IMG);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			newstoppic = (List<News>) result;
			// On a null or empty result the placeholders stay, so the header keeps its blank title
			// and its click stays disabled.
			if (newstoppic != null && newstoppic.size() > 0) {
				titles.clear();
				urls.clear();
				ids.clear();

				for (News news : newstoppic) {
					titles.add(news.getTitle());
					urls.add(news.getIcon());
					ids.add(news.getId() + "");
				}

				titleText.setText(titles.get(0));

				// imgLoad
				ImageManager2.from(NewsListPhone.this).displayImage(
						topBigImg, urls.get(0),
						R.drawable.focus_default);
			}
		}
	}

	// 开新线程加载新闻标题
	private void newTask() {
		// minId selects the page and mode tells a new load from a "more" load; among the isfirst
		// flags only the phone slot, isfirst3, varies.
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("minId", minId);

		params.put("typeId", NewsApplication.PHONE_NEWS);

		params.put("isfirst0", false);
		params.put("isfirst1", false);
		params.put("isfirst2", false);
		params.put("isfirst3", IsFirst3);
		params.put("isfirst4", false);

		params.put("mode", mode);

		// Task type 6 is queued on mainService, and refresh expects the resulting list as its
		// first argument.
		Task task = new Task(6, params);

		newsApplication.mainService.newTask(task);

		if (NewsApplication.IsNight()) {
			topBigImg.setAlpha(100);
		}
	}

	@Override
	public void init() {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		initGallery();

		loadMoreView = View.inflate(this, R.layout.more_layout, null);

		// bottom
		btnMore = (Button) (loadMoreView.findViewById(R.id.show_more_button));
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet()) {
					Toast.makeText(NewsListPhone.this, R.string.net_err,
							Toast.LENGTH_SHORT).show();
				} else {
					// Taps are ignored while MatcherStringChar is true for the current label;
					// LoadMore sets the label to loading and refresh sets it back to get_more.
					if (!MatcherObject
							.MatcherStringChar(btnMore.getText().toString())) {
						isNext = true;
						LoadMore();
					}
				}
			}
		});

		noNetView = findViewById(R.id.layout_nonet);
		noNetViewbg = noNetView;
		noNetView.setVisibility(View.GONE);

		listView = (PullToRefreshListView) this
				.findViewById(R.id.listview_news);

		// Header and footer are added before refresh sets any adapter.
		listView.addHeaderView(topImgView, null, false);
		listView.addFooterView(loadMoreView, null, false);

		listView.setFadingEdgeLength(0);// 周围不显示阴影

		// Two requests are sent, the first with IsFirst3 as it currently stands and the second
		// with it true.
		newTask();

		IsFirst3 = true;
		newTask();

	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {

		if (btnMore != null) {
			btnMore.setText(R.string.get_more);
		}

		// param[0] must be a news list or null; any other type fails this cast.
		List<News> list = (List<News>) param[0];
		// 刷新或点击获取更多
		if (list != null && list.size() > 0) {

			myprogresView.setVisibility(View.GONE);

			// 显示着无网络页时收起它
			if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
				noNetView.setVisibility(View.GONE); // 有数据了: 收起无网络页, 不重新取
				listView.setVisibility(View.VISIBLE);
			}
			// 点击更多加载时保留以前列表
			if (!isNext) {
				arrayList = null;
				newsIconList = null;
			}

			{
				if (arrayList == null) {
					arrayList = new ArrayList<String>();
					newsIconList = new ArrayList<String>();
				}

				for (News news : list) {
					arrayList.add(news.getId() + "");
					newsIconList.add(news.getIcon() + "");
				}

				// The last item's id becomes the page cursor; for a batch ending with id 1200, the
				// next LoadMore asks from minId 1200.
				minId = list.get(list.size() - 1).getId();

				// MODE_NEW builds a fresh adapter over just this batch; MODE_MORE appends through
				// refrensh and creates an adapter only if none exists.
				if (mode == NewsApplication.MODE_NEW) {// 新闻列表
					newsAdapter = new NewsAdapter(this, list);
					listView.setAdapter(newsAdapter);
					newsAdapterbg = newsAdapter;
				} else {// 新闻列表更多
					if (newsAdapter == null) {
						newsAdapter = new NewsAdapter(this, list);
						listView.setAdapter(newsAdapter);
					} else {
						newsAdapter.refrensh(list);
					}
					newsAdapterbg = newsAdapter;
				}

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts 2 so that list position 2 maps to index 0 of arrayList and
						// newsIconList.
						int location = position - 2;

						Intent intent = new Intent(NewsListPhone.this,
								DetailNewsActivity.class);
						intent.putExtra("newsType", NewsApplication.PHONE_NEWS);
						intent.putExtra("location", location);
						intent.putStringArrayListExtra("newslist", arrayList);
						intent.putStringArrayListExtra("newsIcons", newsIconList);
						startActivity(intent);
					}
				});

				listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 下拉刷新
						LoadNew(false);
						newsAdapter.notifyDataSetChanged();
					}
				});
				// Closes the pull-down header after each load that returned items.
				listView.onRefreshComplete();

				listView.setonFooterRefreshListener(new PullToRefreshListView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh() {
						if (!MatcherObject.MatcherStringChar(btnMore.getText()
								.toString())) {
							isNext = true;
							LoadMore();
						}
					}
				});

			}

		} else {
			listView.onRefreshComplete(); // 没取到新的也收起下拉头
			// The no-network page appears only when nothing has been listed yet and there is no
			// connection; an empty result while data is shown leaves the list as it is.
			if (arrayList == null && !DeviceInfoUtils.checkNet()) {
				listView.setVisibility(View.GONE);
				myprogresView.setVisibility(View.GONE);
				noNetView.setVisibility(View.VISIBLE);

				noNetView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						noNetView.setVisibility(View.GONE); // 重试: 不重跑 onCreate, 重新取列表和头图
						listView.setVisibility(View.VISIBLE);
						// Retry reloads the first page with the progress overlay and also fetches
						// the top images again.
						LoadNew(true);
						new myTopPicNewsTask().execute();

					}
				});
			}
		}

	}

	/**
	 * Asks for the page after minId; mode stays MODE_MORE until LoadNew resets it.
	 */
	private void LoadMore() {
		btnMore.setText(R.string.loading);
		mode = NewsApplication.MODE_MORE;// 只要不是0（第一次加载）都是加载更多标识
		newTask();
	}

	/**
	 * Resets to the first page: isNext false makes refresh replace the lists, while minId 0 and
	 * MODE_NEW make it build a new adapter.
	 */
	void LoadNew(boolean showprogress) {
		isNext = false;
		if (showprogress && myprogresView != null) {
			myprogresView.setVisibility(View.VISIBLE);
		}
		minId = 0;
		mode = NewsApplication.MODE_NEW;
		newTask();
		if (newsAdapter != null)
			newsAdapter.notifyDataSetChanged();
	}
}
