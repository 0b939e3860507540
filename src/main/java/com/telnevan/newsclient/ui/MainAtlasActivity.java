/*
 * Shows a pull-to-refresh list of image news, loads it through background tasks, and opens a
 * detail screen for a tapped row. newTask sends minId, mode, typeId and isfirst to mainService.
 * refresh gets a News list as its first argument and either replaces or extends the adapter and
 * the parallel id and icon lists. Pull-down, the footer button and footer refresh all go through
 * LoadNew or LoadMore, which set mode and minId before newTask reads them.
 */
package com.telnevan.newsclient.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.ImgNewsAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.MatcherObject;
import com.telnevan.newsclient.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainAtlasActivity extends BaseActivity implements INewsActivity {
	private TextView imgTitle;
	private RelativeLayout topbg;
	public PullToRefreshListView listView;
	private View loadMoreView;
	SharedPreferences settings;
	private int minId = 0;// 本地内容中最小的ID
	private int typeId = NewsApplication.IMG_NEWS;
	private int mode = NewsApplication.MODE_NEW;// 0刷新，1加载更多
	/**
	 * Tells refresh to append to arrayList and newsIcons when true (set by the load-more paths),
	 * or to start them over when false (set by pull-down).
	 */
	private Boolean isNext = false;
	ArrayList<String> arrayList = null; // 还没有列表时为 null, 无网络页据此显示
	ArrayList<String> newsIcons = new ArrayList<String>();
	/**
	 * Static, so it is shared across instances and reachable from the static handler below.
	 */
	static ImgNewsAdapter imgNewsAdapte;
	private Button btnMore;
	private View noNetView;
	private View myprogresView;
	private boolean IsFirst = false;

	/**
	 * Passes a News list found under "reNewsList" to the adapter's refrenshRead and ignores a null
	 * list. Any exception, such as a missing adapter or a payload of another type, is caught and
	 * logged.
	 */
	static Handler readRefresh_imgnews = new Handler() {
		public void handleMessage(Message msg) {
			try {
				List<News> newsReadList = (List<News>) msg.getData()
						.getSerializable("reNewsList");
				if (newsReadList != null)
					imgNewsAdapte.refrenshRead(newsReadList);
			} catch (Exception e) {
				Log.i("MainAtlasActivity:", e.toString());
			}
		}

	};
	NewsApplication newsApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		super.setContentView(R.layout.main_atlas);
		newsApplication = (NewsApplication) getApplication();

		init();
		checkIsNight();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onDestroy() {
		// Detaches the adapter from the list on teardown; the static adapter field keeps its
		// value.
		listView.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Only switches to night colors and never restores day colors, while the list background is
	 * set in either case.
	 */
	public void checkIsNight() {
		if (NewsApplication.IsNight()) {
			topbg.setBackgroundResource(R.drawable.topbg_night);
			imgTitle.setTextColor(Color.parseColor("#B0B0B0"));
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
			noNetView.setBackgroundColor(Color.parseColor("#1f1f1f"));
			btnMore.setBackgroundResource(R.drawable.big_button_night);

		}
		NewsApplication.setListViewBg(this, listView);
	}

	// 用MAP封装请求参数并提交后台任务
	private void newTask() {
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("minId", minId);
		params.put("mode", mode);
		params.put("typeId", typeId);
		params.put("isfirst", IsFirst);
		// The ints and flag are boxed into the map as they are now, so later field changes do not
		// alter a request already submitted.
		Task task = new Task(8, params);
		newsApplication.mainService.newTask(task);
	}

	@Override
	public void init() {
		topbg = (RelativeLayout) findViewById(R.id.main_atlas_top);
		imgTitle = (TextView) findViewById(R.id.main_atlas_title);
		imgTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 列表滚动到顶部
				listView.setSelection(0);
			}
		});
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		loadMoreView = View.inflate(this, R.layout.more_layout_10, null);
		btnMore = (Button) loadMoreView.findViewById(R.id.show_more_button);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceInfoUtils.checkNet()) {
					if (!MatcherObject.MatcherStringChar(btnMore.getText()
							.toString())) {
						isNext = true;
						LoadMore();
					}
				} else {
					Toast.makeText(MainAtlasActivity.this, R.string.net_err,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		myprogresView = findViewById(R.id.layout_myprogress);
		noNetView = this.findViewById(R.id.layout_nonet);
		noNetView.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.listview_atlas);
		listView.addFooterView(loadMoreView, null, false);
		listView.setFadingEdgeLength(0);

		newsApplication.mainService.addActivity(this, "MainAtlasActivity");
		// Two tasks go out with the same minId, mode and typeId, the first with isfirst false and
		// the second true; IsFirst stays true for every later request.
		newTask();
		IsFirst = true;
		newTask();

	}

	/**
	 * 根据TASK——TYPE 返回集合，作更新
	 */
	@Override
	public void refresh(Object... params) {
		// The footer text is reset on every callback, even an empty one, and the load-more paths
		// test this text before loading.
		if (btnMore != null)
			btnMore.setText(R.string.get_more10);

		List<News> list = (List<News>) params[0];
		if (list != null && list.size() > 0) {
			myprogresView.setVisibility(View.GONE);
			if (noNetView.getVisibility() == View.VISIBLE) { // 有数据了: 收起无网络页, 不重新取
				noNetView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// The first load or a pull-down discards the old id and icon lists; a load-more keeps
			// them, so the detail screen gets every row shown.
			if (!isNext) {
				arrayList = null;
				newsIcons = null;
			}
			if (arrayList == null) {
				arrayList = new ArrayList<String>();
				newsIcons = new ArrayList<String>();
			}
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				News news = (News) iterator.next();
				arrayList.add(news.getId() + "");
				newsIcons.add(news.getIcon());
			}
			// The last item's id becomes the paging cursor: if that id is 120, the next load-more
			// sends minId 120, while LoadNew resets it to 0.
			minId = list.get(list.size() - 1).getId();
			// MODE_NEW installs a fresh adapter holding only this page; otherwise the page is
			// appended through refrensh, or builds the adapter if none exists.
			if (mode == NewsApplication.MODE_NEW) {
				imgNewsAdapte = new ImgNewsAdapter(MainAtlasActivity.this, list);
				listView.setAdapter(imgNewsAdapte);
			} else {
				if (imgNewsAdapte == null) {
					imgNewsAdapte = new ImgNewsAdapter(this, list);
					listView.setAdapter(imgNewsAdapte);
				} else
					imgNewsAdapte.refrensh(list);
			}
			// Listeners are set again on each non-empty result and read the current arrayList and
			// newsIcons fields when fired.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions run one ahead of the data, so position 1 maps to index 0 of
					// arrayList and newsIcons.
					int location = position - 1;
					Intent intent = new Intent(MainAtlasActivity.this,
							DetailNewsActivity.class);
					intent.putExtra("newsType", NewsApplication.IMG_NEWS);
					intent.putExtra("location", location);
					intent.putStringArrayListExtra("newslist", arrayList);
					intent.putStringArrayListExtra("newsIcons", newsIcons);
					startActivity(intent);
				}
			});

			listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					isNext = false;
					LoadNew(false);
				}
			});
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
		} else {
			// An empty or null result shows the no-network page only when no list was ever built
			// and checkNet reports no connection; otherwise the screen stays as it is.
			if (arrayList == null && !DeviceInfoUtils.checkNet()) {
				myprogresView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				noNetView.setVisibility(View.VISIBLE);
				noNetView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						noNetView.setVisibility(View.GONE); // 重试: 不重跑 onCreate, 重新取列表
						listView.setVisibility(View.VISIBLE);
						LoadNew(true);
					}
				});
			}

		}
	}

	private void LoadMore() {
		btnMore.setText(R.string.loading10);
		// The footer paths call LoadMore only when MatcherStringChar returns false for the
		// button's current text, which changes here and is reset in refresh.
		mode = NewsApplication.MODE_MORE;
		newTask();
	}

	private void LoadNew(boolean showprogress) {
		if (showprogress) {
			myprogresView.setVisibility(View.VISIBLE);// 图标出现
		}
		// minId 0 with MODE_NEW requests from the start and makes refresh replace the adapter.
		minId = 0;
		mode = NewsApplication.MODE_NEW;
		newTask();

	}

}
