/*
 * Shows the paged comment list for one news item in a WebView, with a compose panel and per-news
 * draft saving. init reads the news id and a read-only flag from the Intent, configures the
 * WebView and the buttons, registers with mainService and queues a task carrying the news id and
 * page number. refresh takes the returned comment string, exposes a myComments bridge as
 * "comments" and loads a local HTML asset, which reads data back through gcs, strTid and
 * getNextComments and calls back to post, vote or report. isPostCommStringSuccess tells
 * saveCommentContent whether to store the edit box as a draft or clear the stored draft.
 * ShowCommentButton restores that draft when the panel opens.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.asynctask.UserReportTask;
import com.telnevan.newsclient.logic.CommentsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.CommentNews;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * The static commentNewActivity field points at the most recently created instance, set at the end
 * of onCreate.
 */
@SuppressLint({"SetJavaScriptEnabled","NewApi"})
public class CommentNewActivity extends Activity implements INewsActivity {
	NewsApplication newsApplication;
	CommentsHelper commentsHelper;
	private WebView commentWebView;
	private String newsid; // 新闻id
	private LinearLayout bottom_panel;
	private EditText commentstr; // 评论内容
	private Button commentsubmit; // 评论提交按钮
	private ImageButton commentpicsubmit; // 评论图片按钮
	private ImageButton comment_img; // 返回按钮
	public static CommentNewActivity commentNewActivity = null;
	// Sent as the "page" parameter; nothing in this class changes it, so every request asks for
	// page 1.
	private int page = 1;
	private String readComment;
	private String strComments;
	private View myprogresView;
	private RelativeLayout comment_click;

	// Set only in Post's UI callback; saveCommentContent reads it to choose between saving and
	// clearing, then resets it to false.
	private boolean isPostCommStringSuccess = false;
	
	private FrameLayout comment_bg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.newscomment);

		newsApplication = (NewsApplication) getApplication();
		commentsHelper = new CommentsHelper(this);
		init();
		
		// Runs after init because comment_img, commentpicsubmit, comment_bg and myprogresView are
		// found there.
		if(NewsApplication.IsNight()){
			comment_img.setBackgroundResource(R.drawable.content_bak_night);
			commentpicsubmit.setBackgroundResource(R.drawable.write_short_night);
			comment_bg.setBackgroundResource(R.drawable.bottom_bar_content_night);
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}
		
		commentNewActivity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		commentWebView.removeAllViews();
		commentWebView.clearCache(true);
		// CookieManager is process-wide, so this clears every WebView cookie in the app, not only
		// this page's.
		CookieManager.getInstance().removeAllCookie();
		System.gc();
		super.onDestroy();
	}

	// 开始执行任务
	public void newTask() {
		// With no "newsid" extra, no task is queued and the spinner stays until something else
		// hides it.
		if (newsid != null) {
			HashMap<String, Object> params = new HashMap<String, Object>(1);
			// A non-null newsid must still be numeric, or parseInt throws NumberFormatException.
			params.put("newsid", Integer.parseInt(newsid));
			params.put("page", page); // 页码
			Task task = new Task(2, params);
			newsApplication.mainService.newTask(task);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void init() {
		comment_bg = (FrameLayout) findViewById(R.id.bottom_con_panel_nouse);
		myprogresView = findViewById(R.id.layout_myprogress);
		Intent intent = getIntent();
		newsid = intent.getStringExtra("newsid");
		readComment = intent.getStringExtra("readComment");
		if (readComment == null) {
			readComment = "0";
		}

		// 初始化
		commentWebView = (WebView) findViewById(R.id.commentWebView);
		commentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		commentWebView.getSettings().setBlockNetworkImage(true);
		commentWebView.getSettings().setJavaScriptEnabled(true);
		commentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Any exception from enabling plugins is logged, and the rest of the setup continues.
		try{
			commentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch(Exception e1) {
			Log.i("NewApi", e1.toString());;
		}
		
		commentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		if(NewsApplication.IsNight()){
			commentWebView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}else{
			commentWebView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		
		commentWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs containing a colon go to the browser; returning true keeps the WebView
				// from loading any link itself.
				if(url.contains(":")){ // 有协议的才交给浏览器
					NewsApplication.openBrowser(view.getContext(), url);
				}
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				// Network images were blocked in init; unblocking them here lets them load after
				// the page has finished.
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
		comment_click = (RelativeLayout) findViewById(R.id.comment_click);
		comment_img = (ImageButton) findViewById(R.id.comment_img);
		// readComment defaults to "0" above; only the exact value "1" hides the back button.
		if (readComment.equals("1")) {// 是否为只读模式：
			// 是否显示返回图标
			comment_img.setVisibility(View.GONE);
		}
		comment_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this activity and, if set, the CommentNewsActivity held in its static
				// field.
				finish();
				if (CommentNewsActivity.commentNewsActivity != null) {
					CommentNewsActivity.commentNewsActivity.finish();
				}
			}
		});
		commentsubmit = (Button) findViewById(R.id.commentsubmit);
		commentsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text under 5 characters (e.g. "nice", 4) only shows the limit toast; HideInput
				// here does not clear the box, so the text stays. Longer text is escaped with
				// backslashes done first: a'b → Post('a\'b').
				if (commentstr.getText().length() < 5) {
					HideInput();
					Toast.makeText(CommentNewActivity.this,
							R.string.comment_words_limit, Toast.LENGTH_SHORT)
							.show();
				} else {
					// 转义后作为JS字符串字面量传入
					commentWebView.loadUrl("javascript:Post('"
							+ commentstr.getText().toString().replace("\\", "\\\\")
									.replace("'", "\\'").replace("\n", "\\n")
									.replace("\r", "\\r") + "')");
					// The text stays in commentstr after the panel hides, so Post's callback can
					// save it as a draft if sending fails.
					HideInput();
				}
			}
		});

		commentpicsubmit = (ImageButton) findViewById(R.id.commentpicsubmit);
		commentpicsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowCommentButton();
			}
		});
		
		// 添加Activity
		newsApplication.mainService.addActivity(this, "CommentNewActivity");
		// 开始执行任务
		newTask();
	}

	// 显示输入评论窗口
	private void ShowCommentButton() {
		// Swaps the compact bar (comment_click, commentpicsubmit) for the full input panel;
		// HideInput reverses this.
		comment_click.setVisibility(View.GONE);
		commentpicsubmit.setVisibility(View.GONE);
		bottom_panel.setVisibility(View.VISIBLE);
		// 取得焦点
		commentstr.setFocusable(true);
		commentstr.requestFocus();
		InputMethodManager imm = (InputMethodManager) commentstr.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		CommentNews commentNews = UserPreferences.getCommentContent(this, newsid);
		// The stored draft is restored only when its recorded news id equals this newsid, so
		// drafts of other items are ignored.
		if (null != commentNews && commentNews.getCommentNewsId().equals(newsid)) {
			commentstr.setText(commentNews.getCommentContent());
		}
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
		Utils.hideSoftInput(this);
		commentpicsubmit.setVisibility(View.VISIBLE);
		comment_click.setVisibility(View.VISIBLE);
		bottom_panel.setVisibility(View.GONE);
	}

	@Override
	public void refresh(Object... param) {
		// param[0] must be a String; an empty one means no data, so only the spinner is hidden and
		// no page is loaded.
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
				commentWebView.loadUrl("file:///android_asset/comment_night.html");
			}else
				{
				commentWebView.loadUrl("file:///android_asset/comment.html");
				}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The draft is saved before finishing, so text typed but not sent is kept for this
			// news id.
			saveCommentContent();
			finish();
			if (CommentNewsActivity.commentNewsActivity != null) {
				CommentNewsActivity.commentNewsActivity.finish();
			}
		}
		return false;
	}
	
	// Not after a send: stores the current box text under newsid, even when empty. After a send:
	// deletes that news id's stored draft and empties the box.
	private void saveCommentContent() {
		if (!isPostCommStringSuccess) {
			CommentNews commentNews = new CommentNews();
			commentNews.setCommentContent(commentstr.getText().toString());
			commentNews.setCommentNewsId(newsid);
			UserPreferences.saveCommentContent(CommentNewActivity.this, commentNews);
		} else {
			UserPreferences.clearCommentContent(CommentNewActivity.this, newsid);
			commentstr.setText("");
			isPostCommStringSuccess = false; // 已发的清掉了, 之后写的是新草稿
		}
	}

	private class myComments {
		/**
		 * Bridge methods called from page script as comments.xxx(); they run off the UI thread, so
		 * UI work is posted back to it.
		 */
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
			NewsHelper nhHelper = new NewsHelper(CommentNewActivity.this);
			// Stores the review count rc that the page reports for this news id.
			nhHelper.UpdateNewsReviewCount(rc, Integer.parseInt(newsid));
		}

		@JavascriptInterface
		public void Post(int rid, String content) {
			try {
				// Sends the reply synchronously on the bridge thread; the outcome is handled on
				// the UI thread.
				final String postResult = commentsHelper.PostComments(CommentNewActivity.this,
						Integer.parseInt(newsid), rid, content);
				runOnUiThread(new Runnable() { // 桥在 JavaBridge 线程上调用, 提示和输入框回主线程
					public void run() {
						// Success is detected only by an exact match with the success text. Any
						// other message keeps the box text as a draft; a match clears the draft
						// and newTask reloads the list.
						if (!postResult.equals("发表成功！")) {
							isPostCommStringSuccess = false;
							saveCommentContent();
							Toast.makeText(CommentNewActivity.this, postResult,
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(CommentNewActivity.this, postResult,
									Toast.LENGTH_SHORT).show();
							isPostCommStringSuccess = true;
							saveCommentContent();
							newTask();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void PostVote(int rid, String act) {
			try {
				// A non-numeric newsid is caught as NumberFormatException here and only printed.
				commentsHelper.PostVote(CommentNewActivity.this,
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
			// Hands the news id and comment id to UserReportTask as two strings.
			new UserReportTask(CommentNewActivity.this).execute(String
					.valueOf(newsid), String.valueOf(rid));
		}

		@JavascriptInterface
		public void ShowCommentButton() { // 显示发送评论按钮
			// The worker thread only posts mUpdateResults, so the outer ShowCommentButton runs on
			// updateUIHandler's thread.
			Thread t = new Thread() {
				@Override
				public void run() {
					updateUIHandler.post(mUpdateResults);
				}
			};
			t.start();
		}

		@JavascriptInterface
		public String getNextComments(String tid, String minrid) { // 获取新评论
			// Returns synchronously to the calling script, so the page waits on the bridge thread
			// while the next batch is fetched.
			return commentsHelper.GetNextComments(tid, minrid);
		}

		// 弹出信息
		@JavascriptInterface
		public void ShowInfo(final String info) {
			runOnUiThread(new Runnable() { // JavaBridge 线程上没有 Looper
				public void run() {
					Toast.makeText(CommentNewActivity.this, info, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}	
		
		// 打印信息
		@JavascriptInterface
		public void PrintInfo(String info) {
			// Writes page-supplied text to the info log.
			Log.i("------->myinfo",info);
		}		
	}

	// Built during field initialisation, so it posts to the looper of the thread that constructed
	// the activity.
	final Handler updateUIHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		// In this outer-class Runnable, ShowCommentButton() is the activity's private method,
		// which touches views and so needs the handler's thread.
		public void run() {
			ShowCommentButton();
		}
	};
}
