/*
 * Shows one day's hot comments in a WebView. A background task fetches the comments as a string,
 * stores it, registers a JavaScript bridge named "comments" and loads a bundled day or night HTML
 * page whose scripts read that string and call back to vote, open a news item or show a toast. The
 * progress view is hidden when the page finishes, when progress reaches 100, or when the fetch
 * returns an empty string.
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

@SuppressLint("HandlerLeak")
public class CommentsDayActivity extends BaseActivity {

	public WebView commentWebView;
	public String strComments;
	public String newsid;
	public View myprogresView;
	CommentsHelper commentsHelper;
	NewsApplication newsApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.main_comments_hot);
		commentsHelper = new CommentsHelper(this);
		newsApplication = (NewsApplication) getApplication();
		// init must run first so the WebView and progress view exist when the task finishes; "1"
		// is parsed into the day number passed to GetCommentsHot.
		init();
		new commDayTask().execute("1");
		checkIsNight();
		newsApplication.mainService.addActivity(this, "CommentsDayActivity");
	}

	public void checkIsNight() {
		if (NewsApplication.IsNight()) {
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
		commentWebView.removeAllViews();
		commentWebView.clearCache(true);
		// The cookie manager is shared across the app, so this clears cookies for every WebView,
		// not only this one.
		CookieManager.getInstance().removeAllCookie();
		commentWebView.destroy(); // 释放 WebView 和它绑着的桥
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {

		myprogresView = findViewById(R.id.layout_myprogress);

		commentWebView = (WebView) findViewById(R.id.commentWebView);
		commentWebView.getSettings().setJavaScriptEnabled(true);
		commentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Network images stay blocked until onPageFinished lifts the block and applies the text
		// size.
		commentWebView.getSettings().setBlockNetworkImage(true);

		if (NewsApplication.IsNight()) {
			commentWebView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		} else {
			commentWebView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		commentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Bundled asset pages load inside the WebView; any other URL is handed to the
				// system as a view intent, and a missing handler is only printed. Returning true
				// in both cases keeps the WebView from navigating on its own.
				if (url != null && url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
				} else if (url != null) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				commentWebView.getSettings().setBlockNetworkImage(false);
				NewsApplication.SetTextSize(commentWebView);
				myprogresView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		commentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress >= 100) {
					myprogresView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	class commDayTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			int day = Integer.parseInt(params[0]);
			NewsHelper helper = new NewsHelper(CommentsDayActivity.this);
			return helper.GetCommentsHot(day);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result only hides the progress view and shows a retry toast; no page is
			// loaded.
			if (result.equals("")) {
				myprogresView.setVisibility(View.GONE);
				Toast.makeText(CommentsDayActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				strComments = result;
				myComments gc = new myComments();
				// The bridge is registered before the page loads so its script can reach it as
				// "comments" from the start.
				commentWebView.addJavascriptInterface(gc, "comments");
				if (NewsApplication.IsNight()) {
					commentWebView.loadUrl("file:///android_asset/comments_hot_night.html");
				} else {
					commentWebView.loadUrl("file:///android_asset/comments_hot.html");
				}
			}
		}
	}

	private class myComments {

		@JavascriptInterface
		public String gcs() {
			// Returns the string stored in onPostExecute, which is set before the page is loaded.
			return strComments;
		}

		@JavascriptInterface
		public void PostVote(int id, int rid, String act) {

			try {
				// Forwards the vote to CommentsHelper; number format and encoding errors are
				// printed and not passed back to the page.
				commentsHelper.PostVote(CommentsDayActivity.this, id, rid, act);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void LookNewsSource(String nid) {
			// Opens the news detail screen with the id under the "news_id" extra; a null id does
			// nothing.
			if (nid != null) {
				Intent intent = new Intent(CommentsDayActivity.this, NewsDetailActivity.class);
				intent.putExtra("news_id", nid);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void ShowInfo(final String info) {
			runOnUiThread(new Runnable() { // JavaBridge 线程上没有 Looper
				public void run() {
					Toast.makeText(CommentsDayActivity.this, info, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
