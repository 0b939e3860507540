/*
 * Searches news by keyword. Tapping the search icon with a non-empty key clears the previous
 * results, shows a progress view and runs an AsyncTask. The task calls SearchNewsHelper off the UI
 * thread and stores the results in newslist. When it finishes, the screen shows either an error
 * view or the result list. Building the list also fills parallel lists of news ids and icons, and
 * a tap passes these to DetailNewsActivity together with the tapped index. Night mode restyles the
 * header, background and text colours.
 */
package com.telnevan.newsclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.SearchNewsAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.SearchNewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 搜索新闻界面
 */
public class SearchNewsActivity extends Activity{
	
	/**
	 * newslist is written by the background task and read on the UI thread in onPostExecute.
	 * arrayList (ids as strings) and newsIcons run in the same order as newslist.
	 */
	List<News> newslist=null;
	ArrayList<String> arrayList=null;
	ArrayList<String> newsIcons=null;
	
	private EditText searchKey;
	private ImageView startSearch;
	private ImageView topback;
	private View myprogresView;
	private TextView searchError;//搜索新闻出错的话要显示这个字段
	
	private PullToRefreshListView newsListView;
	SearchNewsAdapter searchNewsAdapter;
	
	NewsApplication newsApplication;
    private RelativeLayout searchbg;
    private RelativeLayout topbg;
    private TextView searchTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.news_search); 
		init();
		// checkIsNight() styles views that init() looks up, so it must run after init().
		checkIsNight();
		newsApplication = (NewsApplication) getApplication();
		newsApplication.mainService.addActivity(this,"CollectNewsList");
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
		newslist=null;
		newsListView.setAdapter(null);
	}
	
	public void init(){
		searchbg = (RelativeLayout) this.findViewById(R.id.search_news_bg);
		topbg = (RelativeLayout) this.findViewById(R.id.search_toprelativelayout);
		topback = (ImageView) this.findViewById(R.id.search_topback);
		searchTitle = (TextView) this.findViewById(R.id.search_title);
		searchKey=(EditText) this.findViewById(R.id.search_news_key);
		startSearch=(ImageView) this.findViewById(R.id.img_search_news);
		myprogresView=this.findViewById(R.id.layout_myprogress);
		myprogresView.setVisibility(View.GONE);
		searchError=(TextView) this.findViewById(R.id.news_search_error);
		
		MyClick click = new MyClick();
		topback.setOnClickListener(click);
		startSearch.setOnClickListener(click);
		
		newsListView=(PullToRefreshListView) this.findViewById(R.id.searchnews_lv);
		newsListView.setFadingEdgeLength(0);
	}
	public void checkIsNight() {
			
		if (NewsApplication.IsNight()) {
			topbg.setBackgroundResource(R.drawable.topbg_night);
			// ImageView.setAlpha(int) takes 0 to 255, so 100 dims the back arrow to about 40%
			// opacity.
			topback.setAlpha(100);
			searchTitle.setTextColor(getResources().getColor(R.color.radiobg_night));
			searchbg.setBackgroundColor(getResources().getColor(R.color.night_bg));
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
			searchKey.setTextColor(getResources().getColor(R.color.night_listview_title_color));
		}
		NewsApplication.setListViewBg(this, newsListView);
	}
	
	// for update data to listview
	public void getDateToListView() {
		// Stays null when the search failed or was never run, so nothing is shown.
		if(newslist==null){
			return;
		}
		myprogresView.setVisibility(View.GONE);
		searchError.setVisibility(View.GONE);
		newsListView.setVisibility(View.VISIBLE);
		
		// The lists are created only when null. The search click nulls them first, so each search
		// starts with empty lists instead of appending to the last one.
		if(arrayList==null){
			arrayList=new ArrayList<String>();
			newsIcons=new ArrayList<String>();
		}
		for (News news : newslist) {
			arrayList.add(news.getId()+"");
			newsIcons.add(news.getIcon());
		}
		searchNewsAdapter=new SearchNewsAdapter(this, newslist);
		newsListView.setAdapter(searchNewsAdapter);
		
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?>parent, View view,
					int position, long id) {

				/*
				 * 列表多了下拉刷新的headview,所以需要传递"position-1"而不是"position"
				 */
				Intent detailIntent = new Intent(SearchNewsActivity.this,DetailNewsActivity.class);
				// The detail screen receives the whole id and icon lists plus an index; tapping
				// the first news row gives position 1, so location is 0.
				detailIntent.putExtra("location", position - 1);
				detailIntent.putStringArrayListExtra("newslist", arrayList);
				detailIntent.putStringArrayListExtra("newsIcons", newsIcons);			
				startActivity(detailIntent);
			}
		});
		
	}///展示新闻list
	class MyClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_search_news:
				if(!searchKey.getText().toString().equals("")){
					//这里是为了显示软键盘
					searchKey.setFocusable(true);
					searchKey.requestFocus();
					InputMethodManager m = (InputMethodManager)searchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

					if(newslist!=null)//防止上次查询的结果残留在newslist中
						newslist=null;
					if(arrayList!=null){//同上，搜索完之后的ID集合也需要置空
						arrayList=null;
						newsIcons=null;
					}
					new startSearchNewsByKey().execute(searchKey.getText().toString());
					myprogresView.setVisibility(View.VISIBLE);
					newsListView.setVisibility(View.GONE);
				}else {
					Toast.makeText(SearchNewsActivity.this, "请输入新闻关键字", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.search_topback:
				// finish() then falls through to the default break, which does nothing more.
				finish();
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns an empty string on success and a non-empty message for no results or any error;
	 * onPostExecute only tests for emptiness, and searchError shows the text its layout gives it.
	 */
	class startSearchNewsByKey extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// If the helper returns null, size() throws a NullPointerException, and the catch
				// turns it into the no-results message.
				newslist=SearchNewsHelper.getSearchNews(SearchNewsActivity.this, params[0]);
				
				if(newslist.size()< 1){
					return result = "驱家还没有相关新闻";
				}
				
				
			} catch (Throwable e) {
				return result = "驱家还没有相关新闻";
			}
			return result;
		}
		
		protected void onPostExecute(String result) {
			if (!result.equals("")) {
				myprogresView.setVisibility(View.GONE);
				newsListView.setVisibility(View.GONE);
				searchError.setVisibility(View.VISIBLE);
			} else {
				// getDateToListView() hides these views again itself and then shows the list.
				myprogresView.setVisibility(View.GONE);
				searchError.setVisibility(View.GONE);
				getDateToListView();
			}
			
		}
	}//搜索新闻，并且更新到列表
	
}
