/*
 * Shows a pull-to-refresh news list with a three-slot image gallery as its header and a "more"
 * button as its footer. onCreate registers with the application's main service and calls init,
 * which builds the gallery and footer and queues two list requests through mainService.newTask.
 * refresh takes a news list as its first argument and either rebuilds the adapter or extends it,
 * keeping the id and icon lists that item clicks pass to DetailNewsActivity. myTopPicNewsTask
 * fills the gallery slots, and a selection that stays put for one second queues image downloads
 * through mHandler and LoadImageTask.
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
import com.telnevan.newsclient.adapter.ImageAdapter;
import com.telnevan.newsclient.adapter.NewsAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.FileUtils;
import com.telnevan.newsclient.util.MatcherObject;
import com.telnevan.newsclient.util.Net;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.ImageGallery;
import com.telnevan.newsclient.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新 闻 列 表 Tag:NewsListActivity
 * 
 */
@SuppressLint("HandlerLeak")
public class NewsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, INewsActivity {

	/**
	 * Id of the last item in the latest non-empty list, sent with every request and reset to 0 by
	 * LoadNew; a list ending in id 1520 makes the next load-more request carry minId 1520.
	 */
	private int minId = 0;
	/**
	 * Decides in refresh whether the adapter is replaced (MODE_NEW) or extended; LoadMore sets
	 * MODE_MORE and it stays so until LoadNew sets MODE_NEW.
	 */
	private int mode = NewsApplication.MODE_NEW;
	public static NewsListActivity newsListActivity = null;
	public static ImageAdapter imageAdapter;
	public ImageView focusPointImage;
	private TextView titleText;
	private View myprogresView;
	private View noNetView;
	public static Button btnMorebg = null;
	private Button btnMore;
	/**
	 * True when the next non-empty result should append to arrayList and newsIconList rather than
	 * start them afresh; set by the more button and footer refresh, cleared by LoadNew.
	 */
	private Boolean isNext = false;

	public PullToRefreshListView listView;
	public static PullToRefreshListView listViewbg = null;
	static NewsAdapter newsAdapter;
	public static NewsAdapter newsAdapterbg = null;

	ArrayList<String> arrayList = null; // 还没有列表时为 null, 无网络页据此显示
	/**
	 * Kept parallel to arrayList: entry i of both comes from the same News.
	 */
	ArrayList<String> newsIconList = new ArrayList<String>();

	private ImageGallery images_ga;
	private ViewGroup.LayoutParams para;
	private View loadMoreView;
	/**
	 * Sent with every request; only IsFirst0 is changed here, set true between the two requests in
	 * init, and being static it stays true for later instances.
	 */
	private static boolean IsFirst0 = false;
	private static boolean IsFirst1 = false;
	private static boolean IsFirst2 = false;
	private static boolean IsFirst3 = false;
	private static boolean IsFirst4 = false;

	View galleryView;
	List<News> newstoppic;
	/**
	 * urls, titles and ids hold the gallery's three slots; url is a download queue filled on a
	 * worker thread and drained by mHandler on the main thread.
	 */
	List<String> urls = new ArrayList<String>();
	List<String> url = new ArrayList<String>();
	List<String> titles = new ArrayList<String>();
	List<String> ids = new ArrayList<String>();
	SharedPreferences settings;
	FileUtils files;
	NewsApplication newsApplication;

	public static View myprogresViewbg = null;
	public static View noNetViewbg = null;
	public static TextView galleryTitlebg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.newslist);

		newsApplication = (NewsApplication) this.getApplication();
		newsApplication.mainService.addActivity(this, "NewsListActivity");

		init();

		// Static copies are taken after init, because init creates the list and the button.
		listViewbg = this.listView;
		btnMorebg = this.btnMore;
		checkIsNight();

		// The top-picture fetch runs while the list requests queued by init are pending.
		myTopPicNewsTask mNewsTask = new myTopPicNewsTask();
		mNewsTask.execute();

		newsListActivity = this;

	}

	/**
	 * Uses views created in init, so it must run after it; night colours are applied only in night
	 * mode, but the list background is always set.
	 */
	public void checkIsNight() {
		if (NewsApplication.IsNight()) {
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
			noNetView.setBackgroundColor(Color.parseColor("#1f1f1f"));
			btnMore.setBackgroundResource(R.drawable.big_button_night);

			titleText.setTextColor(getResources().getColor(R.color.gallery_text_night));
		}

		NewsApplication.setListViewBg(this, listView);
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
	 * Last gallery position selected; GalleryWhetherStop threads compare against it to tell
	 * whether the gallery has settled.
	 */
	private static int num = 0;

	private void initGallery() {

		files = new FileUtils(this);
		galleryView = LayoutInflater.from(this).inflate(R.layout.gallery_focus, null);
		images_ga = (ImageGallery) galleryView.findViewById(R.id.focusGallery);
		para = images_ga.getLayoutParams();
		// A quarter of the window height plus 40, so a 1280-pixel-high window gives a 360-pixel
		// gallery.
		para.height = WindowWH.getWindowHeight(this) / 4 + 40;
		para.width = WindowWH.getWindowWidth(this);
		images_ga.setFadingEdgeLength(0);

		// Three placeholders let the gallery and onItemClick index positions 0 to 2 before the top
		// news arrives; id "0" marks a slot that ignores clicks.
		urls.add("");
		urls.add("");
		urls.add("");
		titles.add("");
		titles.add("");
		titles.add("");
		ids.add("0");
		ids.add("0");
		ids.add("0");

		titleText = (TextView) galleryView.findViewById(R.id.titleText);
		galleryTitlebg = titleText;
		focusPointImage = (ImageView) galleryView.findViewById(R.id.focusPointImage);

		imageAdapter = new ImageAdapter(urls, this);
		images_ga.setAdapter(imageAdapter);
		images_ga.setOnItemClickListener(this);
		images_ga.setmPager(NewsMainActivity.mViewPager);
		images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				num = position;

				titleText.setText(titles.get(position));
				switch (position) {
				case 0:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_1);
					break;
				case 1:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_2);
					break;
				case 2:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_3);
					break;
				default:
					break;
				}

				// Every selection starts its own one-second check.
				GalleryWhetherStop();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 判断是否滑动停止
	 * 
	 */
	private void GalleryWhetherStop() {
		// Each thread captures num, sleeps one second and acts only if num is unchanged; selecting
		// 1 then 2 within a second makes the first thread see 2 and do nothing, leaving the work
		// to the second.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					int x = num;
					Thread.sleep(1000);

					if (x == num) {// 判断是否滑动停止

						// Queues the selected image and its neighbours: num 0 gives urls 0 and 1,
						// num 1 gives 1, 0 and 2, num 2 gives 2 and 1.
						url.add(urls.get(num));

						if ((num != 0) && (urls.get(num - 1) != null)) {
							url.add(urls.get(num - 1));
						}
						if ((num != (urls.size() - 1)) && (urls.get(num + 1) != null)) {
							url.add(urls.get(num + 1));
						}

						// what 1 hands the queue to mHandler on the main thread.
						Message m = new Message();
						m.what = 1;
						mHandler.sendMessage(m);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		new Thread(runnable).start();

	}

	private void newTask() {
		// The capacity of 1 is only a hint; the map grows to hold all eight entries.
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("minId", minId);
		params.put("typeId", NewsApplication.NEW_NEWS);
		params.put("isfirst0", IsFirst0);
		params.put("isfirst1", IsFirst1);
		params.put("isfirst2", IsFirst2);
		params.put("isfirst3", IsFirst3);
		params.put("isfirst4", IsFirst4);
		params.put("mode", mode);
		Task task = new Task(3, params);
		newsApplication.mainService.newTask(task);
	}

	/**
	 * Expects a serializable List<News> under "reNewsList" in the message bundle and passes it to
	 * the current newsAdapter; any exception, including one from a still-null adapter, is logged.
	 */
	static Handler readRefresh_new = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				Serializable mSerializable = msg.getData().getSerializable("reNewsList");
				if (mSerializable == null) {
					return;
				}

				@SuppressWarnings("unchecked")
				List<News> newsReadList = (List<News>) mSerializable;
				if (newsReadList != null) {
					newsAdapter.refrenshRead(newsReadList);
				}

			} catch (Exception e) {
				Log.i("NewsListActivity:", e.toString());
			}
		}

	};

	@Override
	public void init() {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The gallery is built first because its view is added as the list header below.
		initGallery();

		loadMoreView = View.inflate(this, R.layout.more_layout, null);
		btnMore = (Button) loadMoreView.findViewById(R.id.show_more_button);

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet()) {
					Toast.makeText(NewsListActivity.this, R.string.net_err, Toast.LENGTH_SHORT).show();
				} else {
					// Loads more only when MatcherStringChar is false for the button label, which
					// LoadMore sets to the loading text and refresh sets back to get_more.
					if (!MatcherObject.MatcherStringChar(btnMore.getText().toString())) {
						isNext = true;
						LoadMore();
					}
				}

			}
		});

		myprogresView = findViewById(R.id.layout_myprogress);
		myprogresViewbg = myprogresView;
		noNetView = findViewById(R.id.layout_nonet);
		noNetViewbg = noNetView;
		noNetView.setVisibility(View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.listview_news);
		// Header and footer are added as non-selectable views.
		listView.addHeaderView(galleryView, null, false);
		listView.addFooterView(loadMoreView, null, false);
		listView.setFadingEdgeLength(0);
		// Two requests are queued, both with minId 0 in MODE_NEW, the first with IsFirst0 false
		// and the second with it true.
		newTask();
		IsFirst0 = true;
		newTask();
	}

	@Override
	public void refresh(Object... params) {
		if (btnMore != null) {
			btnMore.setText(R.string.get_more);
		}
		// A null or empty list skips the block below, ends the pull header and may show the
		// no-network page.
		final List<News> list = (List<News>) params[0];
		// 如果返回的信息不为空
		if (list != null && list.size() > 0) {
			myprogresView.setVisibility(View.GONE);

			if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
				noNetView.setVisibility(View.GONE); // 有数据了: 收起无网络页, 不重新取
				listView.setVisibility(View.VISIBLE);
			}

			// Outside load-more, the id and icon lists start again, so they match only the list
			// just received.
			if (!isNext) {
				arrayList = null;
				newsIconList = null;
			}

			if (arrayList == null) {
				arrayList = new ArrayList<String>();
				newsIconList = new ArrayList<String>();
			}
			for (News news : list) {
				arrayList.add("" + news.getId());
				newsIconList.add("" + news.getIcon());
			}
			minId = list.get(list.size() - 1).getId();
			// mode == 0 重新加载 1 加载更多
			if (mode == NewsApplication.MODE_NEW) {
				newsAdapter = new NewsAdapter(this, list);
				listView.setAdapter(newsAdapter);
				newsAdapterbg = newsAdapter;
			} else {
				if (newsAdapter == null) {
					newsAdapter = new NewsAdapter(this, list);
					listView.setAdapter(newsAdapter);
				} else {
					newsAdapter.refrensh(list);
				}
				newsAdapterbg = newsAdapter;
			}

			// Listeners are set again on each non-empty result and read arrayList and newsIconList
			// when clicked, so they see the latest lists.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Subtracts 2 so that list position 2 becomes index 0 of arrayList.
					position = position - 2;
					Intent intent = new Intent(NewsListActivity.this, DetailNewsActivity.class);
					intent.putExtra("newsType", NewsApplication.NEW_NEWS);
					intent.putExtra("location", position);
					intent.putStringArrayListExtra("newslist", arrayList);
					intent.putStringArrayListExtra("newsIcons", newsIconList);
					startActivity(intent);
				}
			});

			// A pull-down reloads from minId 0 without the progress view.
			listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					LoadNew(false);
					newsAdapter.notifyDataSetChanged();
				}
			});
			listView.onRefreshComplete();

			listView.setonFooterRefreshListener(new PullToRefreshListView.OnFooterRefreshListener() {
				@Override
				public void onFooterRefresh() {
					if (!MatcherObject.MatcherStringChar(btnMore.getText().toString())) {
						isNext = true;
						LoadMore();
						newsAdapter.notifyDataSetChanged();
					}
				}
			});
			return;
		}
		listView.onRefreshComplete(); // 没取到新的也收起下拉头

		// The no-network page appears only when no list has been received yet and the network
		// check fails.
		if (arrayList == null && !DeviceInfoUtils.checkNet()) {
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
		}
	}

	/**
	 * Requests the page after the current minId; the label change also blocks repeat requests
	 * until refresh restores it.
	 */
	private void LoadMore() {
		btnMore.setText(R.string.loading);
		mode = NewsApplication.MODE_MORE;
		newTask();
	}

	/**
	 * Starts over from minId 0 in MODE_NEW and drops append mode, optionally showing the progress
	 * view.
	 */
	void LoadNew(boolean showprogress) {
		isNext = false;
		if (showprogress && myprogresView != null) {
			myprogresView.setVisibility(View.VISIBLE);
		}
		minId = 0;
		mode = NewsApplication.MODE_NEW;
		newTask();
		if (null != newsAdapter) {
			newsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles gallery clicks, building id and icon lists from newstoppic and passing the slot
	 * position as the location; a slot whose id is still "0" does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ArrayList<String> toparrayList = new ArrayList<String>();
		ArrayList<String> topnewsIcons = new ArrayList<String>();
		if (null != newstoppic) {
			for (News news : newstoppic) {
				toparrayList.add("" + news.getId());
				topnewsIcons.add(news.getIcon());
			}
		}
		int location = position;
		if (!ids.get(location).equals("0")) {
			Intent intent = new Intent(this, DetailNewsActivity.class);
			intent.putExtra("location", location);
			intent.putStringArrayListExtra("newslist", toparrayList);
			intent.putStringArrayListExtra("newsIcons", topnewsIcons);
			startActivity(intent);
		}
	}

	/**
	 * Case 0 arrives from each finished LoadImageTask; case 1 starts one task per queued url and
	 * then empties the queue.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0: // 刷新界面图片，有一个下载完成就刷新
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:
					for (int i = 0; i < url.size(); i++) {
						LoadImageTask task = new LoadImageTask();
						task.execute(url.get(i));
					}

					url.clear();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	/**
	 * Downloads and saves an image only when files.compare reports it absent, then sends what 0
	 * either way so the gallery redraws; urls not starting with "http" are only logged.
	 */
	class LoadImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				String url = params[0];
				if (url != null && url.startsWith("http")) {

					boolean isExists = files.compare(url);
					if (!isExists) {
						Net net = new Net();
						byte[] data = net.downloadResource(NewsListActivity.this, url);
						files.saveImage(url, data);
					}
					Message m = new Message();
					m.what = 0;
					mHandler.sendMessage(m);

				} else {
					Log.i("NewsListActivity", "url为空值！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Replaces the gallery slots only when exactly three items arrive; any other result leaves the
	 * current slots in place.
	 */
	private class myTopPicNewsTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			NewsHelper nHelper = new NewsHelper(NewsListActivity.this);
			return nHelper.GetNewsTopPic();
		}

		@Override
		protected void onPostExecute(Object result) {
			newstoppic = (List<News>) result;

			if (null != newstoppic && newstoppic.size() == 3) {
				titles.clear();
				urls.clear();
				ids.clear();
				for (News news : newstoppic) {
					titles.add(news.getTitle());
					urls.add(news.getIcon());
					ids.add("" + news.getId());
				}
				// Shows the first title, since the selection listener sets the title only when a
				// selection is made.
				titleText.setText(titles.get(0));
				imageAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
