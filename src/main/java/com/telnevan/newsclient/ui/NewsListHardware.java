/*
 * An Android activity that shows the hardware news list: a large top image header, a
 * pull-to-refresh list of news, and a "more" footer button. Each load builds a parameter map in
 * newTask and queues a Task on the application's mainService. Results come back through refresh,
 * which rebuilds or extends the adapter and keeps parallel id and icon lists for
 * DetailNewsActivity. The view setup in onCreate runs only after reLoadNewsListHardware sets
 * refreshHardware. A separate AsyncTask fetches the top-image news and fills the header.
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
public class NewsListHardware extends BaseActivity implements INewsActivity {

	/**
	 * Points at the most recently created instance, assigned in onCreate, so other code can reach
	 * this activity statically.
	 */
	public static NewsListHardware newsListHardware = null;

	static SharedPreferences settings = null;

	NewsApplication newsApplication = null;

	private PullToRefreshListView listView = null;// 新闻列表

	private Button btnMore = null;// 更多按钮

	/**
	 * Id of the last item in the most recent non-empty result, sent as "minId" so the next "more"
	 * request continues after it; LoadNew resets it to 0.
	 */
	private int minId = 0;

	/**
	 * MODE_NEW makes refresh replace the adapter; MODE_MORE makes it extend the existing one.
	 */
	private int mode = NewsApplication.MODE_NEW;

	/**
	 * When false, refresh discards the collected ids and icons before adding the new batch;
	 * LoadMore paths set it true so batches accumulate.
	 */
	private Boolean isNext = false;

	private View loadMoreView = null;

	private View myprogresView = null;

	private View noNetView = null;

	/**
	 * Ids, as strings, of every listed item, kept index-aligned with newsIconList and passed to
	 * DetailNewsActivity on item click.
	 */
	ArrayList<String> arrayList = null;

	ArrayList<String> newsIconList = new ArrayList<String>();

	private TextView titleText;
	
	private ViewGroup.LayoutParams para;

	public static ImageView topBigImg=null;

	public static PullToRefreshListView listViewbg = null;

	public static Button btnMorebg = null;

	public static NewsAdapter newsAdapterbg = null;

	public static View myprogresViewbg = null;

	public static View noNetViewbg = null;

	public static TextView galleryTitlebg = null;

	public boolean refreshHardware = false;

	List<News> newstoppic;

	/**
	 * Parallel lists for the top-image header; initGallery seeds each with one placeholder entry,
	 * and myTopPicNewsTask replaces them.
	 */
	List<String> urls = new ArrayList<String>();

	List<String> titles = new ArrayList<String>();

	List<String> ids = new ArrayList<String>();

	View topImgView;

	/**
	 * Static, so it keeps its value across instances; init sends false on the first request and
	 * true on the second.
	 */
	private static boolean IsFirst1 = false;

	/**
	 * Static so the static readRefresh_hard handler can reach the current adapter.
	 */
	static NewsAdapter newsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.newslist);

		newsApplication = (NewsApplication) this.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		newsApplication.mainService.addActivity(this, "NewsListHardware");

		myprogresView = this.findViewById(R.id.layout_myprogress);
		if(NewsApplication.IsNight()){
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}

		myprogresViewbg = myprogresView;

		newsListHardware = this;

		// False on a normal launch, so the list, header and top-image fetch are set up only when
		// reLoadNewsListHardware calls onCreate again.
		if (refreshHardware) {

			init();

			listViewbg = listView;

			btnMorebg = btnMore;
			
			if(NewsApplication.IsNight()){
				myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
				btnMore.setBackgroundResource(R.drawable.big_button_night);
				titleText.setTextColor(getResources().getColor(
						R.color.gallery_text_night));
				topBigImg.setAlpha(100);
			}
			
			NewsApplication.setListViewBg(NewsListHardware.this, listView);
			
			myTopPicNewsTask mNewsTask = new myTopPicNewsTask();
			mNewsTask.execute();
		}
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
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Sets the flag before re-running onCreate directly with a null bundle, so init, night styling
	 * and the top-image fetch all run.
	 */
	public void reLoadNewsListHardware() {

		refreshHardware = true;
		onCreate(null);
	}

	private void initGallery() {
		topImgView = LayoutInflater.from(this).inflate(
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
				// The header always opens the first top-image item, and does nothing while ids
				// still holds the "0" placeholder from initGallery.
				int location = 0;

				if (!ids.get(location).equals("0")) {
					Intent intent = new Intent(NewsListHardware.this,
							DetailNewsActivity.class);
					intent.putExtra("location", location);
					intent.putStringArrayListExtra("newslist", toparrayList);
					intent.putStringArrayListExtra("newsIcons", topnewsIcons);
					startActivity(intent);
				}

			}
		});

		topBigImg = (ImageView) topImgView.findViewById(R.id.news_top_img);
		para = topBigImg.getLayoutParams();
		// The header is a quarter of the window height plus 40, for example a 1920-pixel-high
		// window gives 520.
		para.height = WindowWH.getWindowHeight(this)/4+40;
		para.width = WindowWH.getWindowWidth(this);
		titleText = (TextView) topImgView.findViewById(R.id.titleText);

		// Placeholders keep index 0 valid for the header click before any top-image data has
		// arrived.
		urls.add("");

		titles.add("");

		ids.add("0");

		galleryTitlebg = titleText;
	}

	/**
	 * 初始化Task
	 */
	private void newTask() {
		// isfirst1 carries the static IsFirst1 flag; minId and mode select which page is
		// requested.
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("minId", minId);
		params.put("typeId", NewsApplication.HARD_NEWS);
		params.put("isfirst0", false);
		params.put("isfirst1", IsFirst1);
		params.put("isfirst2", false);
		params.put("isfirst3", false);
		params.put("isfirst4", false);
		params.put("mode", mode);
		Task task = new Task(4, params);
		newsApplication.mainService.newTask(task);
		if(NewsApplication.IsNight()){
			topBigImg.setAlpha(100);
		}
	}

	@Override
	public void init() {

		loadMoreView = View.inflate(this, R.layout.more_layout, null);

		initGallery();

		btnMore = (Button) loadMoreView.findViewById(R.id.show_more_button);

		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet()) {
					Toast.makeText(NewsListHardware.this, R.string.net_err,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!MatcherObject.MatcherStringChar(btnMore.getText()
							.toString())) {
						isNext = true;
						LoadMore();
					}
				}
			}
		});

		noNetView = this.findViewById(R.id.layout_nonet);

		noNetViewbg = noNetView;

		noNetView.setVisibility(View.GONE);

		listView = (PullToRefreshListView) this
				.findViewById(R.id.listview_news);

		// The top image is added as a list header, which is why item positions are offset by 2 in
		// the click handler below.
		listView.addHeaderView(topImgView, null, false);
		listView.addFooterView(loadMoreView, null, false);

		listView.setFadingEdgeLength(0);
		// Queues two requests, the first with isfirst1 false and the second with it true.
		newTask();
		IsFirst1 = true;
		newTask();

	}

	@Override
	public void refresh(Object... param) {

		// Restores the button label that LoadMore changed to the loading text.
		if (btnMore != null)
			btnMore.setText(R.string.get_more);

		@SuppressWarnings("unchecked")
		List<News> newsList = (List<News>) param[0];

		if (newsList != null && newsList.size() > 0) {

			myprogresView.setVisibility(View.GONE);

			if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
				noNetView.setVisibility(View.GONE); // 有数据了: 收起无网络页, 不重新取
				listView.setVisibility(View.VISIBLE);
			}

			if (!isNext) {
				arrayList = null;
				newsIconList = null;
			}

			if (arrayList == null) {
				arrayList = new ArrayList<String>();
				newsIconList = new ArrayList<String>();
			}

			for (News news : newsList) {

				arrayList.add(news.getId() + "");
				newsIconList.add(news.getIcon() + "");
			}

			// For example, a batch with ids 120, 118, 115 sets minId to 115 for the next "more"
			// request.
			minId = newsList.get(newsList.size() - 1).getId();

			// A fresh adapter is built on each new load; a "more" load reuses the adapter and
			// passes the batch to refrensh.
			if (mode == NewsApplication.MODE_NEW) {
				if (newsAdapter != null) {
					newsAdapter = null;
				}

				newsAdapter = new NewsAdapter(this, newsList);

				if (listView != null)
					listView.setAdapter(newsAdapter);

				newsAdapterbg = newsAdapter;
			} else {
				if (newsAdapter == null) {
					newsAdapter = new NewsAdapter(this, newsList);

					listView.setAdapter(newsAdapter);
				} else {
					newsAdapter.refrensh(newsList);
				}

				newsAdapterbg = newsAdapter;
			}

			// The click, pull and footer listeners are attached again on every non-empty result;
			// the click handler reads arrayList and newsIconList when it fires, so it sees later
			// batches.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The first position is the pull-to-refresh header and
					// the second is the top image header, so news items
					// start at 2
					int location = position - 2;

					Intent intent = new Intent(NewsListHardware.this,
							DetailNewsActivity.class);
					intent.putExtra("newsType", NewsApplication.HARD_NEWS);
					intent.putExtra("location", location);
					intent.putStringArrayListExtra("newslist", arrayList);
					intent.putStringArrayListExtra("newsIcons", newsIconList);
					NewsListHardware.this.startActivity(intent);
				}
			});

			listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				public void onRefresh() {
					LoadNew(false);
					newsAdapter.notifyDataSetChanged();
				}
			});

			listView.onRefreshComplete();

			listView.setonFooterRefreshListener(new PullToRefreshListView.OnFooterRefreshListener() {
						public void onFooterRefresh() {
							if (!MatcherObject.MatcherStringChar(btnMore
									.getText().toString())) {
								isNext = true;
								LoadMore();
							}
						}
					});

		}else if(arrayList==null && !DeviceInfoUtils.checkNet()){
			// The offline page is shown only when nothing has ever been listed and
			// DeviceInfoUtils.checkNet reports no network.
			myprogresView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noNetView.setVisibility(View.VISIBLE);
			noNetView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noNetView.setVisibility(View.GONE); // 重试: 不重跑 onCreate, 重新取列表和头图
					listView.setVisibility(View.VISIBLE);
					LoadNew(true);
					new myTopPicNewsTask().execute();
				}
			});
		} else {
			listView.onRefreshComplete(); // 没取到新的也收起下拉头
		}
	}

	/**
	 * The button click and the footer pull call this only when MatcherObject.MatcherStringChar
	 * rejects the button's current text.
	 */
	private void LoadMore() {
		btnMore.setText(R.string.loading);
		mode = NewsApplication.MODE_MORE;
		newTask();
	}

	/**
	 * Resets paging state so refresh replaces the list; showprogress brings back the progress
	 * overlay.
	 */
	void LoadNew(boolean showprogress) {
		isNext = false;
		if (showprogress && myprogresView != null) {
			myprogresView.setVisibility(View.VISIBLE);
		}
		minId = 0;
		mode = NewsApplication.MODE_NEW;
		newTask();
		if (newsAdapter != null) {
			newsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads a serialized news list under "reNewsList" and passes it to the static adapter's
	 * refrenshRead; any exception, including a still-null adapter, is caught and logged.
	 */
	static Handler readRefresh_hard = new Handler() {
		public void handleMessage(Message message) {
			try {
				Serializable str = message.getData().getSerializable(
						"reNewsList");
				if (str != null) {
					List<News> newsReadList = (List<News>) str;
					if (newsReadList != null)
						newsAdapter.refrenshRead(newsReadList);
				}
			} catch (Exception e) {
				Log.i("NewsListHardware:", e.toString());
			}
		}
	};

	/**
	 * Loads top-image news off the UI thread, using NewsApplication.HARDWARE_TOP_IMG as the
	 * argument, and fills the header with the result.
	 */
	private class myTopPicNewsTask extends
			AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... p) {
			
			return   new NewsHelper(NewsListHardware.this).GetNewsTopPic(NewsApplication.HARDWARE_TOP_IMG);
		}

		@Override
		protected void onPostExecute(Object result) {
			newstoppic = (List<News>) result;

			// On a null or empty result the placeholder entries stay in place, so the header click
			// keeps doing nothing.
			if (newstoppic != null && newstoppic.size() > 0) {

				titles.clear();
				urls.clear();
				ids.clear();

				for (News news : newstoppic) {
					titles.add(news.getTitle());
					urls.add(news.getIcon());
					ids.add(news.getId() + "");
				}
				// Only the first top-image item's title and image are shown.
				titleText.setText(titles.get(0));
				ImageManager2.from(NewsListHardware.this).displayImage(
						topBigImg, urls.get(0), R.drawable.focus_default);
			} else {
				return;
			}
		}
	}
}
