/*
 * Shows a list of software-category news with a large top image header and a "more" footer. It
 * requests pages by handing Task objects to the application's mainService, and list results come
 * in through refresh. onCreate builds the list only when refreshSoftware is true, which
 * reLoadNewsListSoftware sets before calling onCreate again. init then wires up the header, footer
 * and list and submits two requests, while myTopPicNewsTask fills the header in the background.
 * minId, mode and isNext are shared by LoadNew, LoadMore, newTask and refresh: a new load resets
 * to the first page and replaces the id lists, and a "more" load continues after the last returned
 * id and appends to them.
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
public class NewsListSoftware extends BaseActivity implements INewsActivity{

	/** 最小的ID */
	private int minId=0;
	/** 0 刷新 1 下一页 */
	private int mode=NewsApplication.MODE_NEW;
	private View loadMoreView;
	private Button btnMore;
	/**
	 * True after a load-more request, so refresh appends to arrayList and newsIconList; LoadNew
	 * sets it back to false so the next result replaces them.
	 */
	private Boolean isNext = false;
	public static NewsListSoftware newsListSoftware =null;
	public static PullToRefreshListView listViewbg = null;
	public static Button btnMorebg=null;
	public static NewsAdapter newsAdapterbg = null;
	public static View myprogresViewbg=null;
	public static View noNetViewbg=null;
	public static TextView galleryTitlebg = null;
	/**
	 * Sent as "isfirst2" in every request: false only for the first newTask in init, true from
	 * then on, and static, so it stays true for later instances.
	 */
	private static boolean IsFirst2 = false;
	private View noNetView=null;
	private View myprogresView=null;
	private PullToRefreshListView listView;
	//重用的Adapter
	static NewsAdapter newsAdapter;

	SharedPreferences settings;
	//获取NewsApplication实例
	NewsApplication newsApplication;
	private ViewGroup.LayoutParams para;
	/**
	 * News ids as strings, in list order, passed to DetailNewsActivity with the tapped index; it
	 * stays null until the first non-empty result, and refresh uses that null to decide whether to
	 * show the no-network view.
	 */
	ArrayList<String> arrayList=null;
	ArrayList<String> newsIconList=new ArrayList<String>();
	private TextView titleText;
	/**回调更新新闻是否已读 软件*/
	static Handler readRefresh_soft=new Handler(){
		public void handleMessage(Message msg) {
			try {
				List<News> newsReadList = (List<News>)msg.getData().getSerializable("reNewsList");
				if(newsReadList !=null){
					if(newsReadList!=null){
						newsAdapter.refrenshRead(newsReadList);
					}
				}
			} catch (Exception e) {
				Log.i("NewsListSoftware:", e.toString());
			}
		};
	};
	/**刷新标识，为封装刷新列表函数，提供条件 */
	public boolean refreshSoftware=false;
	/** 顶部图片 */
	public static ImageView topBigImg;
	View topImgView;
	List<News> newstoppic ;
	/**
	 * urls, titles and ids are parallel lists for the header; initGallery seeds each with one
	 * placeholder, and the placeholder id "0" keeps the header click inert until myTopPicNewsTask
	 * replaces them.
	 */
	List<String> urls = new ArrayList<String>();
	List<String> titles = new ArrayList<String>();
	List<String> ids = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.newslist);
		newsApplication = (NewsApplication) getApplication();
		myprogresView=findViewById(R.id.layout_myprogress);
		if (NewsApplication.IsNight()) {
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}
		myprogresViewbg=myprogresView;
		newsListSoftware=this;
		// On the framework's own call refreshSoftware is still false, so only the progress view is
		// set up and the activity is registered; the list is built on the call made by
		// reLoadNewsListSoftware.
		if(refreshSoftware){
			init();
			listViewbg=listView;
			btnMorebg=btnMore;

			if (NewsApplication.IsNight()) {
				noNetView.setBackgroundColor(Color.parseColor("#1f1f1f"));
				btnMore.setBackgroundResource(R.drawable.big_button_night);
				titleText.setTextColor(getResources().getColor(
						R.color.gallery_text_night));
				// setAlpha takes 0 to 255, so 100 dims the header image in night mode.
				topBigImg.setAlpha(100);
			}

			NewsApplication.setListViewBg(this, listView);
			myTopPicNewsTask mNewsTask=new myTopPicNewsTask();
			mNewsTask.execute();
		}
		// Registers under the name "NewsListSoftware"; this runs on every onCreate call, including
		// the one from reLoadNewsListSoftware.
		newsApplication.mainService.addActivity(this,"NewsListSoftware");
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
		super.onDestroy();
	}

	public void reLoadNewsListSoftware(){
		refreshSoftware = true;
		// onCreate is called directly with a null bundle, so super.onCreate and setContentView run
		// again on this same instance.
		onCreate(null);
	}
	private void initGallery(){
		LayoutInflater mInflater = LayoutInflater.from(this);
		topImgView = mInflater.inflate(R.layout.news_top_bigimg, null);
		topImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> toparrayList=new ArrayList<String>();
				ArrayList<String> topnewsIcons=new ArrayList<String>();

				if (newstoppic!=null) {
					for (News news : newstoppic) {
						toparrayList.add(news.getId()+"");
						topnewsIcons.add(news.getIcon());
					}
				}
				// The header always opens index 0 of the top-picture list, and the click is
				// skipped while ids still holds the placeholder "0".
				int location = 0;
				if (!ids.get(location).equals("0")) {
					Intent intent=new Intent(NewsListSoftware.this, DetailNewsActivity.class);
					intent.putExtra("location", location);
					intent.putStringArrayListExtra("newslist", toparrayList);
					intent.putStringArrayListExtra("newsIcons", topnewsIcons);//贴图
					startActivity(intent);
				}

			}
		});
		topBigImg = (ImageView) topImgView
				.findViewById(R.id.news_top_img);
		para = topBigImg.getLayoutParams();
		// Example: on a 1280-pixel-tall window the header is 1280/4+40 = 360 pixels high and spans
		// the full window width.
		para.height = WindowWH.getWindowHeight(this)/4+40;
		para.width = WindowWH.getWindowWidth(this);
		titleText = (TextView) topImgView.findViewById(R.id.titleText);
		//初始化图片地址
		urls.add("");
		titles.add("");
		ids.add("0");
		galleryTitlebg = titleText;
	}

	private void newTask(){
		// Only minId, isfirst2 and mode change between calls; typeId is always SOFT_NEWS and the
		// other isfirst flags are always false.
		HashMap<String,Object> params=new HashMap<String, Object>(1);
		params.put("minId", minId);
		//新闻分类
		params.put("typeId", NewsApplication.SOFT_NEWS);
		params.put("isfirst0", false);
		params.put("isfirst1", false);
		params.put("isfirst2", IsFirst2);
		params.put("isfirst3", false);
		params.put("isfirst4", false);
		params.put("mode", mode);
		Task task=new Task(5, params);
		newsApplication.mainService.newTask(task);
	}

	public void init(){
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		initGallery();
		//设置更多按钮
		loadMoreView = View.inflate(this, R.layout.more_layout, null);
		btnMore = (Button) loadMoreView.findViewById(R.id.show_more_button);
		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!DeviceInfoUtils.checkNet()){
					Toast.makeText(NewsListSoftware.this, R.string.net_err,  Toast.LENGTH_SHORT).show();
				}
				else if(!MatcherObject.MatcherStringChar(btnMore.getText().toString())){
					isNext = true;
					LoadMore();
				}
			}
		});
		//下载失败显示
		noNetView = findViewById(R.id.layout_nonet);
		noNetViewbg = noNetView;
		noNetView.setVisibility(View.GONE);
		//初始化
		listView = (PullToRefreshListView) findViewById(R.id.listview_news);
		//给listView添加顶部图片头部
		listView.addHeaderView(topImgView, null, false);
		listView.addFooterView(loadMoreView, null, false);
		listView.setFadingEdgeLength(0);//去除黑边
		// Two requests are submitted with the current minId and mode: the first with isfirst2
		// false, the second with it true.
		newTask();
		IsFirst2 = true;
		newTask();
	}

	/** 根据返回的新闻数据刷新列表 */
	public void refresh(Object... param)
	{
		if(btnMore!=null){
			// The footer label is restored on every result, empty or not, so the button reads
			// get_more again after any reply.
			btnMore.setText(R.string.get_more);
		}
		// The first argument must be a list of News; a null or empty list skips the whole update
		// branch.
		List<News> list = (List<News>)param[0];
		if(list!=null && list.size()>0)
		{
			myprogresView.setVisibility(View.GONE);//进度条不显示
			//从网络不通情况，加载数据则 没网络的界面不显示
			if(noNetView!=null && noNetView.getVisibility()==View.VISIBLE)
			{
				noNetView.setVisibility(View.GONE); // 有数据了: 收起无网络页, 不重新取
				listView.setVisibility(View.VISIBLE);
			}
			// Without a pending load-more the id lists are dropped, so they match the new first
			// page; with isNext true the new ids are added after the existing ones.
			if(!isNext){
				//刷新重置数据
				arrayList=null;
				newsIconList=null;
			}
			//检测ArrayList是否初始化
			if(arrayList==null){
				arrayList=new ArrayList<String>();
				newsIconList=new ArrayList<String>();
			}
			//news实体集合
			for (News news : list)
			{
				arrayList.add(news.getId()+"");//id集合
				newsIconList.add(news.getIcon()+"");
			}
			// Example: if a page ends with the item whose id is 812, the next MODE_MORE request
			// sends minId 812.
			minId = list.get(list.size()-1).getId();
			// MODE_NEW always builds a fresh adapter; otherwise the list goes to the existing
			// adapter's refrensh, and a new adapter is created only if none exists yet.
			if(mode==NewsApplication.MODE_NEW)
			{
				newsAdapter = new NewsAdapter(this, list);
				listView.setAdapter(newsAdapter);
				newsAdapterbg = newsAdapter;
			}
			else
			{
				if(newsAdapter==null)
				{
					newsAdapter=new NewsAdapter(this, list);
					listView.setAdapter(newsAdapter);
				}
				else
				{
					newsAdapter.refrensh(list);
				}
				newsAdapterbg = newsAdapter;
			}
			//点击
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Two leading rows are skipped to map a row to its index in arrayList; for
					// example, position 2 opens location 0.
					int location=position-2;
					Intent intent = new Intent(NewsListSoftware.this,	DetailNewsActivity.class);
					intent.putExtra("newsType", NewsApplication.SOFT_NEWS);
					intent.putExtra("location", location);
					intent.putStringArrayListExtra("newslist", arrayList);
					intent.putStringArrayListExtra("newsIcons", newsIconList);//贴图
					startActivity(intent);
				}
			});

			listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					// Pull-down reloads the first page without showing the progress view.
					LoadNew(false);
					newsAdapter.notifyDataSetChanged();
				}
			});
			listView.onRefreshComplete();
			//FooterView加载更多按钮
			listView.setonFooterRefreshListener(new PullToRefreshListView.OnFooterRefreshListener() {
						@Override
						public void onFooterRefresh() {
							if(!MatcherObject.MatcherStringChar(btnMore.getText().toString())){
								isNext = true;
								LoadMore();
							}
						}
			});
			return;
		}
		// Collapses the pull-down header even when no news came back.
		listView.onRefreshComplete(); // 没取到新的也收起下拉头
		// 无网络加载数据 显示
		if(arrayList==null && !DeviceInfoUtils.checkNet())
		{
			listView.setVisibility(View.GONE);
			myprogresView.setVisibility(View.GONE);
			noNetView.setVisibility(View.VISIBLE);
			//重新加载数据并显示进度条，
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

	private void LoadMore(){
		//设置更多按钮
		btnMore.setText(R.string.loading);
		// MODE_MORE makes refresh pass the page to the existing adapter; the caller sets isNext so
		// the ids are appended.
		mode = NewsApplication.MODE_MORE;
		newTask();
	}
	void LoadNew(boolean showprogress){
		isNext = false;
		if(showprogress && myprogresView!=null)
			myprogresView.setVisibility(View.VISIBLE);
		// A minId of 0 with MODE_NEW asks for the first page, and isNext false makes refresh
		// replace the id lists.
		minId = 0;
		mode = NewsApplication.MODE_NEW;
		newTask();
		if (newsAdapter!=null) {
			newsAdapter.notifyDataSetChanged();
		}
	}
	private class myTopPicNewsTask extends AsyncTask<Object, Void, Object> {

		protected Object doInBackground(Object... params) {
			NewsHelper newsHelper = new NewsHelper(NewsListSoftware.this);
			// Fetches the header news for SOFTWARE_TOP_IMG off the UI thread; onPostExecute then
			// applies it on the UI thread.
			return newsHelper.GetNewsTopPic(NewsApplication.SOFTWARE_TOP_IMG);
		}
		protected void onPostExecute(Object result) {
			newstoppic  = (List<News>) result;
			// The placeholder lists are replaced only for a non-empty result; the header shows
			// just the first item's title and image, with focus_default as the fallback drawable.
			if (newstoppic!=null&&newstoppic.size()>0) {
				titles.clear();
				urls.clear();
				ids.clear();
				for (News news : newstoppic) {
					titles.add(news.getTitle());
					urls.add(news.getIcon());
					ids.add(news.getId()+"");
				}
				//Gallery提示text
				titleText.setText(titles.get(0));
				ImageManager2.from(NewsListSoftware.this).displayImage(topBigImg, urls.get(0), R.drawable.focus_default);
				if (NewsApplication.IsNight()) {
					topBigImg.setAlpha(100);
				}
			}
		}
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

}
