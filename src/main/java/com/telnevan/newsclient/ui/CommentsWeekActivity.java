/*
 * Shows a week of hot comments inside a WebView. onCreate sets up the WebView, then commWeekTask
 * fetches the comment text in the background through NewsHelper. On success it stores the text in
 * strComments, registers the myComments bridge under the name "comments", and loads a bundled HTML
 * page, in a night or day variant. Page script can then read the data with gcs(), post votes, open
 * a news item, or show a toast. The progress view is hidden when the page finishes, when progress
 * reaches 100, or when the fetch returns an empty string.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.CommentsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

/**
 * 展示一周热评
 *
 */
@SuppressLint("HandlerLeak")
public class CommentsWeekActivity extends BaseActivity{
	CommentsHelper commentsHelper;
	NewsApplication neApplication;
	public WebView commentWebView;
	public View myprogresView;// 进度条
	public String strComments;// 热评数据
	public String newsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.main_comments_hot);// 页面布局主体
		commentsHelper = new CommentsHelper(this);// 加载评论数据的类
		neApplication = (NewsApplication) getApplication();
		init();

		// The string "7" is parsed back to an int in doInBackground and passed to GetCommentsHot
		// as the number of days.
		new commWeekTask().execute("7");

		// Only the progress view is recoloured here; init already set the WebView background for
		// the current mode.
		checkIsNight();
		neApplication.mainService.addActivity(this, "CommentsWeekActivity");
	}

	/*
	 * @Description 检查并加载主题
	 */
	public void checkIsNight() {
		if (NewsApplication.IsNight()) {//当前是夜间模式吗？
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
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
		// CookieManager is a process-wide singleton, so removeAllCookie drops cookies for every
		// WebView in the app, not just this one.
		commentWebView.removeAllViews();
		commentWebView.clearCache(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		super.onDestroy();
	}

	/*
	 * @Description 初始化视图
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {

		myprogresView = findViewById(R.id.layout_myprogress);
		commentWebView = (WebView) findViewById(R.id.commentWebView);
		commentWebView.getSettings().setJavaScriptEnabled(true);
		commentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Network images stay blocked until onPageFinished lifts the block, so the page text can
		// render before images load.
		commentWebView.getSettings().setBlockNetworkImage(true);

		if (NewsApplication.IsNight()) {//当前是夜间模式吗？
			commentWebView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		} else {
			commentWebView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}

		commentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Bundled asset URLs load in this WebView. Any other non-null URL is handed to an
				// external app through ACTION_VIEW, and if no app can handle it the error is only
				// logged. Returning true in every case stops the WebView from navigating on its
				// own.
				if (url != null && url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
				} else if (url != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				commentWebView.getSettings().setBlockNetworkImage(false);
				// Text size is applied after the page has loaded, once its content exists.
				NewsApplication.SetTextSize(commentWebView);
				myprogresView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		commentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// This is a second way to hide the progress view, alongside onPageFinished, so
				// whichever fires first removes it.
				if (newProgress >= 100) {
					myprogresView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

	}
	class commWeekTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			int day = Integer.parseInt(params[0]);
			NewsHelper nh = new NewsHelper(CommentsWeekActivity.this);
			return nh.GetCommentsHot(day);
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty result from GetCommentsHot counts as failure: the spinner is removed and a
			// retry toast is shown instead of loading the page.
			if (result.equals("")) {
				myprogresView.setVisibility(View.GONE);
				Toast.makeText(CommentsWeekActivity.this, "请稍后重试",
						Toast.LENGTH_SHORT).show();
			} else {
				// strComments must be set before loadUrl because gcs() returns it. The interface
				// is added before loading because a JavaScript interface only becomes visible to
				// pages loaded after it is added.
				strComments = result;
				myComments gc = new myComments();//调用JavaScript代码的引用对象gc
				commentWebView.addJavascriptInterface(gc, "comments");
				if (NewsApplication.IsNight()) {//当前是夜间模式吗？
					commentWebView.loadUrl("file:///android_asset/comments_hot_night.html");
				} else {
					commentWebView.loadUrl("file:///android_asset/comments_hot.html");
				}
				
			}
		}
	}

	/**
	 * 供javascript调用的对象类，在该类中编写要调用的方法，方法上加入注解@JavascriptInterface
	 * 
	 */
	private class myComments {
		/**
		 * 获取热评数据
		 */
		@JavascriptInterface
		public String gcs() {
			// Runs on the WebView's JavaBridge thread and returns the raw string received from
			// GetCommentsHot, or null if no fetch has succeeded.
			return strComments;
		}

		/**
		 * 点赞、踩
		 */
		@JavascriptInterface
		public void PostVote(int id, int rid, String act) {
			try {
				// Parsing and encoding exceptions from PostVote are printed and swallowed, so the
				// JavaScript call always returns normally.
				commentsHelper.PostVote(CommentsWeekActivity.this, id, rid, act);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// view source
		@JavascriptInterface
		public void LookNewsSource(String NewId) {
			// A null id from the page is ignored; otherwise the id is passed to NewsDetailActivity
			// as the "news_id" extra.
			if (NewId != null) {
				Intent it = new Intent(CommentsWeekActivity.this,
						NewsDetailActivity.class);
				it.putExtra("news_id", NewId);
				startActivity(it);
			}
		}

		@JavascriptInterface
		public void ShowInfo(final String info) {
			runOnUiThread(new Runnable() { // JavaBridge 线程上没有 Looper
				public void run() {
					Toast.makeText(CommentsWeekActivity.this, info, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}

}
