/*
 * Shows the hot comments for one news item in a WebView and lets the user post, vote on and report
 * comments from that page. init reads the news id from the launching Intent, sets up the WebView
 * and the reply panel, registers the activity with mainService and queues a task carrying the news
 * id and the hot flag. refresh takes the resulting comment string, exposes a myComments object to
 * page scripts as "comments" and loads a local HTML asset. The page reads the data back through
 * gcs and strTid and calls the other bridge methods for user actions. Comment text typed natively
 * reaches the page by injecting a javascript:Post(...) call.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.asynctask.UserReportTask;
import com.telnevan.newsclient.logic.CommentsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * The static commentHotActivity field points at the most recently created instance, so other
 * classes can reach it without a reference.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommentHotActivity extends Activity implements INewsActivity {
	NewsApplication newsApplication;
	CommentsHelper commentsHelper;
	private WebView commentWebView;
	private String newsid; // 新闻id
	private LinearLayout bottom_panel;
	private EditText commentstr; // 评论内容
	private Button commentsubmit; // 评论提交按钮
	public static CommentHotActivity commentHotActivity = null;
	private String readComment;
	private String strComments;
	/**
	 * Sent with every task as the "hot" parameter; nothing in this class changes it from 1.
	 */
	private int hot = 1;
	private View myprogresView;
	private LinearLayout comment_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.newscomment_hot);
		newsApplication = (NewsApplication) getApplication();
		commentsHelper = new CommentsHelper(this);
		init();
		// The night-mode check runs after init because init is what finds comment_bg and
		// myprogresView.
		if (NewsApplication.IsNight()) {
			// 夜间模式颜色背景
			comment_bg.setBackgroundResource(R.drawable.bottom_bar_content_night);
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}
		
		commentHotActivity = this;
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
		// CookieManager is process-wide, so removeAllCookie clears every WebView cookie in the
		// app, not only this page's.
		commentWebView.removeAllViews();
		commentWebView.clearCache(true);
		CookieManager.getInstance().removeAllCookie();
		System.gc();
		super.onDestroy();
	}

	// 开始执行任务
	public void newTask() {
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		// newsid must be a decimal integer string; parseInt throws NumberFormatException for null
		// or non-numeric extras.
		params.put("newsid", Integer.parseInt(newsid));
		params.put("hot", hot);
		Task task = new Task(12, params);
		newsApplication.mainService.newTask(task);
	}

	@Override
	public void init() {
		comment_bg = (LinearLayout) findViewById(R.id.bottom_con_panel_nouse);
		myprogresView = findViewById(R.id.layout_myprogress);
		Intent intent = getIntent();
		newsid = intent.getStringExtra("newsid");
		readComment = intent.getStringExtra("readComment");
		if (readComment == null) {
			readComment = "0";
		}
		// 初始化
		commentWebView = (WebView) findViewById(R.id.commentWebView);
		commentWebView.getSettings().setJavaScriptEnabled(true);
		commentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Network images stay blocked until onPageFinished unblocks them, so the text appears
		// before any images load.
		commentWebView.getSettings().setBlockNetworkImage(true);
		if(NewsApplication.IsNight()){
			commentWebView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}else{
			commentWebView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		
		commentWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs containing a colon (scheme:...) go to the browser; returning true
				// stops the WebView from loading any link, handed off or not.
				if(url.contains(":")){ // 有协议的才交给浏览器
					NewsApplication.openBrowser(view.getContext(), url);
				}
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				// Unblocking images here lets any images blocked during the load start loading
				// once the page has finished.
				commentWebView.getSettings().setBlockNetworkImage(false);
				NewsApplication.SetTextSize(commentWebView);
				myprogresView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		commentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress can reach 100 before onPageFinished fires, so the spinner is also
				// hidden here.
				if (newProgress >= 100) {
					myprogresView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		bottom_panel = (LinearLayout) findViewById(R.id.bottom_panel);
		commentstr = (EditText) findViewById(R.id.commentstr);
		commentsubmit = (Button) findViewById(R.id.commentsubmit);
		commentsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input shorter than 5 characters (e.g. "good", 4) is rejected and cleared by
				// HideInput. Otherwise the text is escaped with backslashes handled first, so the
				// ones added later are not doubled: it's → Post('it\'s'), and a newline becomes \n
				// inside the literal.
				if (commentstr.getText().length() < 5) {
					HideInput();
					Toast.makeText(CommentHotActivity.this,
							R.string.comment_words_limit, Toast.LENGTH_SHORT)
							.show();
				} else {
					// 转义后作为JS字符串字面量传入
					commentWebView.loadUrl("javascript:Post('"
							+ commentstr.getText().toString().replace("\\", "\\\\")
									.replace("'", "\\'").replace("\n", "\\n")
									.replace("\r", "\\r") + "')");
					// The text has already been copied into the script URL, so clearing the field
					// here does not affect what Post receives.
					HideInput();
					// Also refreshes the CommentNewsActivity instance held in that class's static
					// field.
					CommentNewsActivity.commentNewsActivity.refresh();
				}
			}
		});

		// 添加Activity
		newsApplication.mainService.addActivity(this, "CommentHotActivity");
		// 开始执行任务
		newTask();
	}

	// 显示输入评论窗口
	private void ShowCommentButton() {
		// Shows the reply panel and focuses the edit box; toggleSoftInput flips the keyboard state
		// rather than forcing it open.
		bottom_panel.setVisibility(View.VISIBLE);
		// 取得焦点
		commentstr.setFocusable(true);
		commentstr.requestFocus();
		InputMethodManager imm = (InputMethodManager) commentstr.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always returns true, so it is consumed whether or not the panel was open.
			if (bottom_panel.getVisibility() == LinearLayout.VISIBLE) {
				HideInput();
				commentWebView.loadUrl("javascript:()");
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void HideInput() {
		// Besides hiding the keyboard and panel, this empties the edit box, so any text not yet
		// sent is dropped.
		Utils.hideSoftInput(this);
		commentstr.setText("");
		bottom_panel.setVisibility(View.GONE);
	}

	@Override
	public void refresh(Object... param) {
		// param[0] must be a String; an empty string means no data, so only the spinner is hidden
		// and no page is loaded.
		strComments = (String)param[0];
		
		if(strComments.equals("")){
			// 隐藏进度条
			myprogresView.setVisibility(View.GONE);
			Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
		}
		else{
			myComments gc = new myComments();
			if (gc != null) {
				// Registered before loadUrl so that the newly loaded page can find the "comments"
				// object.
				commentWebView.addJavascriptInterface(gc, "comments");
			}
			if(NewsApplication.IsNight()){
				//夜间模式
				commentWebView.loadUrl("file:///android_asset/comment_hot_night.html");
			}else{
			commentWebView.loadUrl("file:///android_asset/comment_hot.html");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back-press finishes both this activity and the CommentNewsActivity held in its
			// static field, if one is set.
			finish();
			if (CommentNewsActivity.commentNewsActivity != null) {
				CommentNewsActivity.commentNewsActivity.finish();
			}
		}
		return false;
	}

	/**
	 * Bridge object whose methods page scripts call as comments.xxx(); they run off the UI thread,
	 * so UI work is posted back to it.
	 */
	private class myComments {
		@JavascriptInterface
		public String gcs() {
			// Returns the comment string stored by the latest refresh call.
			return strComments;
		}

		@JavascriptInterface
		public String strTid() {
			return newsid;
		}

		@JavascriptInterface
		public void UpdateCommentsCount(int rc) {
			NewsHelper nhHelper = new NewsHelper(CommentHotActivity.this);
			// Stores the review count rc that the page reports for this news id.
			nhHelper.UpdateNewsReviewCount(rc, Integer.parseInt(newsid));
		}

		@JavascriptInterface
		public void Post(int rid, String content) {
			try {
				// Sends the reply synchronously on the bridge thread; on the UI thread the
				// server's message is shown and newTask reloads the list.
				final String postResult = commentsHelper.PostComments(
						CommentHotActivity.this, Integer.parseInt(newsid), rid,
						content);
				runOnUiThread(new Runnable() { // 桥在 JavaBridge 线程上调用, 提示回主线程
					public void run() {
						Toast.makeText(CommentHotActivity.this, postResult, Toast.LENGTH_SHORT)
								.show();
						newTask();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void PostVote(int rid, String act) {
			try {
				commentsHelper.PostVote(CommentHotActivity.this,
						Integer.parseInt(newsid), rid, act);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// 举报
		@JavascriptInterface
		public void PostReport(int rid) {
			new UserReportTask(CommentHotActivity.this).execute(String
					.valueOf(newsid), String.valueOf(rid));
		}

		@JavascriptInterface
		public void ShowCommentButton() { // 显示发送评论按钮
			// The worker thread only posts mUpdateResults to updateUIHandler, so the outer
			// ShowCommentButton still runs on the handler's thread.
			Thread t = new Thread() {
				@Override
				public void run() {
					updateUIHandler.post(mUpdateResults);
				}
			};
			t.start();
		}

		// 弹出信息
		@JavascriptInterface
		public void ShowInfo(final String info) {
			runOnUiThread(new Runnable() { // JavaBridge 线程上没有 Looper
				public void run() {
					Toast.makeText(CommentHotActivity.this, info, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Built during field initialisation, which happens when the activity object is constructed, so
	 * it posts to the looper of the thread that created the activity.
	 */
	final Handler updateUIHandler = new Handler();
	/**
	 * Inside this outer-class Runnable, ShowCommentButton() resolves to the activity's private
	 * method, not to the bridge method of the same name.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			ShowCommentButton();
		}
	};
}
