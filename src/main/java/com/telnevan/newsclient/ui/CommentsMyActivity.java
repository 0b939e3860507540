/*
 * Shows the user's own comments in a WebView page. onCreate reads stored user info: with no user
 * or a blank password it shows a not-logged-in panel whose icon opens the login screen; otherwise
 * init sets up the WebView and starts commMonthTask, which fetches page 1 through MyCommentsHelper
 * on a background thread. A non-empty result is kept in strComments and exposed with other
 * callbacks to page script as the "comments" object before a day or night asset page is loaded,
 * while an empty result falls back to the same not-logged-in panel. Every resume after the first
 * reruns onCreate, so login state is checked again.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.CommentsHelper;
import com.telnevan.newsclient.logic.MyCommentsHelper;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

@SuppressLint("HandlerLeak")
public class CommentsMyActivity extends BaseActivity {
	public String newsid;

	public WebView commentWebView;
	public View myprogresView;
	
	private LinearLayout not_login_bg;
	private ImageView not_login_flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.main_comments_hot);
		commentsHelper = new CommentsHelper(this);

		Users userstate = UserPreferences.getUserInfo(this);
		
		if (userstate==null||TextUtils.isEmpty(userstate.getUserPwd()
				.toString().trim())) {
			not_login_bg=(LinearLayout)findViewById(R.id.not_login_bg);
			not_login_bg.setVisibility(View.VISIBLE);
			
			myprogresView=findViewById(R.id.layout_myprogress);
			myprogresView.setVisibility(View.GONE);
			not_login_flag=(ImageView)findViewById(R.id.not_login_flag);
			not_login_flag.setVisibility(View.VISIBLE);
			MyClick click=new MyClick();
			not_login_flag.setOnClickListener(click);
			if (NewsApplication.IsNight()) {
				myprogresView.setBackgroundColor(Color
						.parseColor("#1f1f1f"));
				not_login_bg.setBackgroundColor(Color
						.parseColor("#1f1f1f"));
			}

		} else {
			init();
		}
		checkIsNight();
		newsApplication = (NewsApplication) getApplication();
		newsApplication.mainService.addActivity(this, "CommentsMyActivity");
	}
	
	public void checkIsNight(){
		if (NewsApplication.IsNight()) {
			myprogresView.setBackgroundColor(Color
					.parseColor("#1f1f1f"));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean resumed; // 第一次 onResume 紧跟着 onCreate, 不必再建一遍

	@Override
	protected void onResume() {
		// onCreate(null) inflates the layout again and repeats the user check and the activity
		// registration.
		if (resumed)
			onCreate(null); // 回到前台: 重新加载 (登录、注销后)
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// CookieManager is a process-wide singleton, so this clears cookies for every WebView in
		// the app, not just this one.
		if (commentWebView != null) {
			commentWebView.removeAllViews();
			CookieManager.getInstance().removeAllCookie();
		}
		super.onDestroy();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		myprogresView = findViewById(R.id.layout_myprogress);
		commentWebView = (WebView) findViewById(R.id.commentWebView);

		// JavaScript is needed because the asset page calls the "comments" bridge; network images
		// stay blocked until onPageFinished unblocks them, so the text renders first.
		commentWebView.getSettings().setJavaScriptEnabled(true);
		commentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		commentWebView.getSettings().setBlockNetworkImage(true);
		if (NewsApplication.IsNight()) {
			commentWebView.setBackgroundColor(Color
					.parseColor("#1f1f1f"));
		}else{
			commentWebView.setBackgroundColor(Color
					.parseColor("#f1f1f1"));
		}
		commentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Asset URLs without ".." load in this WebView, and any other non-null URL goes to
				// the system ACTION_VIEW handler; true is always returned, so the WebView never
				// navigates elsewhere itself, and if no app can handle the URL only a stack trace
				// is printed.
				if (url != null && url.startsWith("file:///android_asset/")
						&& !url.contains("..")) {
					view.loadUrl(url);
					return true;
				}
				if (url != null) {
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
				NewsApplication.SetTextSize(commentWebView);
				myprogresView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

		});
		commentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Hides the spinner once progress reaches 100 as well as in onPageFinished,
				// whichever happens first.
				if (progress >= 100) {
					myprogresView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
		
		commMonthTask monthTask =new commMonthTask();
		monthTask.execute();
		
		
	}
	
	
	//我的评论列表
	public String strComments;
	class commMonthTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			 // Starts as empty, so any exception during the fetch yields "", which onPostExecute
			 // treats the same as a signed-out user.
			 String strMyComments="";
			try {
				strMyComments = MyCommentsHelper.getMyComments(CommentsMyActivity.this, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strMyComments;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("")) {
				not_login_bg=(LinearLayout)findViewById(R.id.not_login_bg);
				not_login_bg.setVisibility(View.VISIBLE);
				myprogresView=findViewById(R.id.layout_myprogress);
				myprogresView.setVisibility(View.GONE);
				not_login_flag=(ImageView)findViewById(R.id.not_login_flag);
				not_login_flag.setVisibility(View.VISIBLE);
				MyClick click=new MyClick();
				not_login_flag.setOnClickListener(click);
				if (NewsApplication.IsNight()) {
					myprogresView.setBackgroundColor(Color
							.parseColor("#1f1f1f"));
					not_login_bg.setBackgroundColor(Color
							.parseColor("#1f1f1f"));
				}
			}else{
				strComments=result;
				myComments gc=new myComments();
				// The bridge is added before loadUrl so the page script can call it as soon as it
				// runs.
				commentWebView.addJavascriptInterface(gc, "comments");
				if (NewsApplication.IsNight()) {
					commentWebView.loadUrl("file:///android_asset/my_comment_night.html");
				}else{
					commentWebView.loadUrl("file:///android_asset/my_comment.html");
				}
			}
		}
	}
	
	
	
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.not_login_flag:
				Users userstate = UserPreferences.getUserInfo(CommentsMyActivity.this);
				// The login screen opens only while there is still no user or password; otherwise
				// the tap does nothing.
				if (userstate == null || TextUtils.isEmpty(userstate.getUserPwd().toString()
						.trim())) {
					Intent intent = new Intent(CommentsMyActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	NewsApplication newsApplication;
	CommentsHelper commentsHelper;
	
	/**
	 * Its methods are called from page script on the WebView's bridge thread, not on the UI
	 * thread.
	 */
	private class myComments{
		@JavascriptInterface
		public String gcs(){
			// Returns the page 1 text fetched by commMonthTask.
			return strComments;
		}
		@JavascriptInterface
		public String strTid() {
			return newsid;
		}
		@JavascriptInterface
		public void PostVote(int cmtid, int rid, String act) {
			try {
				// NumberFormatException and UnsupportedEncodingException from the vote request are
				// logged and otherwise ignored.
				commentsHelper.PostVote(CommentsMyActivity.this, cmtid, rid, act);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		@JavascriptInterface
		public void LookNewsSource(String newsid) {
			if (newsid != null) {
				Intent intent = new Intent(CommentsMyActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("news_id", newsid);
				startActivity(intent);
			}
		}
		@JavascriptInterface
		public void ShowInfo(final String info) {
			runOnUiThread(new Runnable() { // JavaBridge 线程上没有 Looper
				public void run() {
					Toast.makeText(CommentsMyActivity.this, info, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		
		@JavascriptInterface
		public String NextPageComments(String page) {
			 String strMyComments="";
			try {
				strMyComments = MyCommentsHelper.getMyComments(CommentsMyActivity.this, Integer.valueOf(page));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strMyComments;
		}

	}

}
