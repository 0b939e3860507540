/*
 * Shows one news story at a time in a WebView kept inside a ViewFlipper, stepping through the
 * parallel id and icon lists passed in the intent. newTask queues a load on the application's main
 * service and reads the collected flag from the local database; refresh receives the stories,
 * loads a local HTML page, and that page pulls title, content and dates back through the myNews
 * JavaScript interface. Swipes on MyWebView move location to the neighbouring story and add a
 * fresh page, while the bottom bar and popup menu handle comments, collecting, sharing, reloading,
 * text size and copying. Fields such as newsid, location, news and iscollect describe the story on
 * screen and are read by the touch handler, the async tasks and the JavaScript bridge.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.asynctask.CountPVTask;
import com.telnevan.newsclient.asynctask.Task;
import com.telnevan.newsclient.logic.CollectNewsHelper;
import com.telnevan.newsclient.logic.CommentsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.HttpUrls;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.DownloadWebImg;
import com.telnevan.newsclient.util.HtmlImgParser;
import com.telnevan.newsclient.util.MatcherObject;
import com.telnevan.newsclient.util.UMWXShareUtil;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.Utils;
import com.telnevan.newsclient.util.WindowWH;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailNewsActivity extends Activity implements INewsActivity {

	// variable list
	private int newsCount = 0;
	/**
	 * Stays null or empty until refresh delivers a story; share, comment and copy do nothing or
	 * warn until it is set.
	 */
	private String strtitle; // title of the story
	/**
	 * Icon for the current story, taken from newsIconList at the same index as newsid and handed
	 * to sharing.
	 */
	private String stricon = "";
	/**
	 * Cast of getApplication(); used to reach mainService.
	 */
	public NewsApplication newsApplication;
	/**
	 * Index into both newsIdList and newsIconList; a right swipe on the first story sets it to -1
	 * just before the activity finishes.
	 */
	private int location; // location of selected story

	// View list
	public MyWebView myWebView; // WebView
	/**
	 * Holds at most two pages: the one shown and the one being slid in.
	 */
	private ViewFlipper flipper; // Android ViewFlipper
	/**
	 * Anchor for the popup menu.
	 */
	private View newsContentView;
	/**
	 * Loading overlay, shown when a page is created or reloaded and hidden when loading ends or no
	 * story is found.
	 */
	private View myprogresView;
	/**
	 * Parallel to newsIconList: the same index gives the id and icon of one story.
	 */
	private ArrayList<String> newsIdList;
	private ArrayList<String> newsIconList;
	/**
	 * Built once in init; the settings button toggles it.
	 */
	private PopupWindow menuPopupWindow;

	// Button list
	private Button commentsubmit; // button to submit a comment
	private ImageView topback, toplogo; // button on the top of screen, used to
										// close this view
	private ImageView comment_img, collect_img, commentpicsubmit,
			detail_setting; // bottom bar for the screen
	private TextView textcomment_num, detail_refresh, detail_textsize,
			detail_textcopy; // number of comments and menu entries
	/**
	 * Share button; needs a network and a loaded title.
	 */
	private ImageView topshare;

	// other types
	private String newsid;
	/**
	 * Content of the story last passed to refresh; an empty value while offline means nothing can
	 * be shown.
	 */
	private String data;
	private EditText commentstr; // text in a comment
	private LinearLayout bottom_panel, comment_bg; // bottom bar of a comment
	private FrameLayout comment_num;
	/**
	 * The commconTask background step uses its own local of the same name; onPostExecute writes
	 * this field.
	 */
	private String postResult = "";
	/**
	 * 0 when the current story is not collected, any other value when it is; set by newTask from
	 * the database and flipped by collectTask.
	 */
	private int iscollect;
	/**
	 * Toast text chosen by collectTask.onPostExecute.
	 */
	private String isCollect = "";
	public CommentsHelper commentsHelper;
	/**
	 * Story last delivered to refresh; myNews and collectTask read its fields, so they fail until
	 * the first refresh.
	 */
	private News news;
	/**
	 * Database copy of the story, used only to read its collected flag.
	 */
	private News newsCollect;
	/**
	 * Local database helper; collectTask replaces it with a new instance on each run.
	 */
	private NewsHelper nhHelper;
	/**
	 * From the intent, -1 when absent; selects which list screen isReRefresh notifies, and a value
	 * matching no case notifies none.
	 */
	private int newsType;
	/**
	 * Rebuilt list for the screen given by newsType, sent back through isReRefresh.
	 */
	private List<News> newsList = null;
	/**
	 * Story id parsed from a tapped link.
	 */
	private String news_Id = "";
	/**
	 * Image sources of the current content, filled by getImgUrlsTask off the main thread; null
	 * until it first finishes.
	 */
	private List<String> imgUrls = null;
	/**
	 * Icon width and height computed by getWH and applied by setImageView.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Last layout params adjusted by setImageView.
	 */
	private ViewGroup.LayoutParams para;
	private View menuImgView = null;

	/**
	 * A new downloader is made for each finished page.
	 */
	private DownloadWebImg downloadWebImg;
	/**
	 * Built in myNews.getContent; onPageFinished reads its image list, so while it is null that
	 * read throws and is only logged.
	 */
	private HtmlImgParser htmlImgParser;
	/**
	 * Flips on every double tap; the window changes only while the full-screen setting is on.
	 */
	private boolean isFullScreen; // toggled by a double tap

	/**
	 * Receives every touch through dispatchTouchEvent.
	 */
	private GestureDetector gd;

	// entry point of the activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands the activity to the analytics SDK's error reporting.
		MobclickAgent.onError(this);
		setContentView(R.layout.newsdetail); // initialize UI

		// Must run before init, because setImageView in init sizes the icons from width and
		// height, which are 0 until then.
		getWH();
		commentsHelper = new CommentsHelper(this);
		newsApplication = (NewsApplication) getApplication();
		// Registers this activity with the application's main service under a fixed name.
		newsApplication.mainService.addActivity(this, "DetailNewsActivity");
		nhHelper = new NewsHelper(this);
		// Binds views, reads the intent, adds the first page and queues the first load.
		init();

		// Night styling comes after init, since every view touched here is bound there.
		if (NewsApplication.IsNight()) {
			toplogo.setBackgroundResource(R.drawable.topbg_night);
			comment_bg.setBackgroundResource(R.drawable.main_tabbar_bg_night);
			toplogo.setImageResource(R.drawable.toplogo_night);
			// ImageView alpha runs 0 to 255, so 100 dims each icon to about 39 percent opacity.
			topshare.setAlpha(100);
			topback.setAlpha(100);
			comment_img.setAlpha(100);
			collect_img.setAlpha(100);
			commentpicsubmit.setAlpha(100);
			detail_setting.setAlpha(100);
			textcomment_num.getBackground().setAlpha(100);
			textcomment_num.setTextColor(getResources().getColor(
					R.color.radiobg_night));
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}

		// Creates gd, which dispatchTouchEvent feeds every touch.
		regOnDoubleEvent();
	}

	// when the activity is destroyed
	@Override
	protected void onDestroy() {
		// Drops references to views, lists and helpers so they can be collected after the activity
		// ends.
		flipper = null;
		newsIdList = null;
		newsIconList = null;
		newsid = null;
		data = null;
		strtitle = null;
		stricon = null;
		toplogo = null;
		topback = null;
		topshare = null;
		commentpicsubmit = null;
		comment_img = null;
		collect_img = null;
		detail_setting = null;
		bottom_panel = null;
		commentstr = null;
		comment_num = null;
		commentsubmit = null;
		gd = null;
		comment_bg = null;
		postResult = null;
		isCollect = null;
		news = null;
		newsList = null;
		newsCollect = null;
		news_Id = null;
		imgUrls = null;
		para = null;
		menuImgView = null;
		menuPopupWindow = null;
		detail_refresh = null;
		detail_textsize = null;
		detail_textcopy = null;
		commentsHelper = null;
		newsApplication = null;
		htmlImgParser = null;
		downloadWebImg = null;

		// myWebView is kept until here so its child views and cache can be cleared.
		myWebView.removeAllViews();
		myWebView.clearCache(true);

		// CookieManager is a process-wide singleton, so this clears cookies for every WebView in
		// the app, not just this screen.
		CookieManager.getInstance().removeAllCookie();

		// Swaps in an empty layout so the old view tree is released before the platform teardown.
		setContentView(R.layout.yzb_view_null);
		System.gc();
		super.onDestroy();
	}

	// when the activity is paused
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics and push SDKs get pause and resume paired with onResume.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	// when the activity is resumed
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	// gets the width, height
	private void getWH() {

		// Icons are one fifth of the window wide; their height is a slice of window height chosen
		// by a 480 px threshold. Example: 800 gives 800/17 = 47, 480 gives 480/14 = 34, 320 gives
		// 320/10 = 32 (integer division).
		width = WindowWH.getWindowWidth(this) / 5;
		height = WindowWH.getWindowHeight(this);
		if (height > 480)
			height = WindowWH.getWindowHeight(this) / 17;
		else if (height == 480)
			height = WindowWH.getWindowHeight(this) / 14;
		else if (height < 480)
			height = WindowWH.getWindowHeight(this) / 10;
	}

	// task invoke
	private void newTask(int ForceRefresh) {

		// Task type 1 carries the numeric story id and the force flag: 0 for normal loads and
		// swipes, 1 from the menu reload.
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		// A non-numeric newsid throws here, outside the try below.
		params.put("id", Integer.parseInt(newsid));
		params.put("force", ForceRefresh);
		Task task = new Task(1, params);
		// Only queues the load; the story arrives later through refresh, so nothing here waits for
		// it.
		newsApplication.mainService.newTask(task);

		// Reads the collected state from the local database right away so the icon matches before
		// the story loads.
		try {
			newsCollect = nhHelper.GetNewsById(Integer.parseInt(newsid));
			// Only IS_COLLECT counts as collected; a missing row or any other value resets
			// iscollect to 0 and shows the empty icon.
			if ((newsCollect != null) && newsCollect.getCollect() == NewsApplication.IS_COLLECT) {
				iscollect = newsCollect.getCollect();
				collect_img
						.setImageResource(R.drawable.detial_buttom_collected);
			} else {
				iscollect = 0;
				collect_img.setImageResource(R.drawable.detial_buttom_collect);
			}
		} catch (Throwable e) {
			// On any failure the icon and iscollect keep whatever the previous story left.
			newsCollect = null;
		}
	}

	// add mywebview
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@TargetApi(7)
	private View addWebView() {
		if (flipper.getChildCount() > 1) { // 翻页: 只留正在显示的一页, 更早的那页移走并销毁
			// Trace: the first page gives one child; the first swipe adds a second; from then on
			// the older child at index 0 is dropped before each new page is added, so the count
			// never passes two.
			WebView old = (WebView) flipper.getChildAt(0);
			flipper.removeViewAt(0);
			// Destroyed only after it has left the flipper, releasing the old page's resources.
			old.destroy();
		}
		// Stays visible until onPageFinished or progress reaches 100, whichever comes first.
		myprogresView.setVisibility(View.VISIBLE);
		// The page gets the flipper so its swipe handler can add the next page to it.
		myWebView = new MyWebView(this, flipper);
		// Needed because the local HTML assets call back into the myNews interface.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Wrapped so that a failure here is only logged and the page is still built.
		try {
			myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (Exception e) {
			Log.i("NewApi", e.toString());
		}
		myWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		// on WAP networks enable platform notifications
		if (NewsApplication.apnManager.isWapNetwork()) {
			// A static WebView call, made only on WAP networks.
			MyWebView.enablePlatformNotifications();
		}

		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Lets the page load network images.
		myWebView.getSettings().setBlockNetworkImage(false);
		// Matches the background used for the night-mode progress overlay.
		if (NewsApplication.IsNight())
			myWebView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		else
			myWebView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link counts as an in-app story only when "id=" appears past index 0 and "&cid"
				// comes after it. Example: for "...?id=123&cid=4" the substring is "id=123", which
				// becomes "123".
				if (url.indexOf("id=") > 0 && url.indexOf("&cid") > url.indexOf("id=")) {
					news_Id = url.substring(url.indexOf("id="),
							url.indexOf("&cid")).replace("id=", "");
					// An empty or non-numeric id falls back to the external browser.
					if (news_Id.equals("")
							|| !MatcherObject.isNumeric1(news_Id)) {
						NewsApplication.openBrowser(view.getContext(), url);
					} else {
						// A numeric id opens NewsDetailActivity rather than another page of this
						// flipper.
						Intent intent = new Intent(DetailNewsActivity.this,
								NewsDetailActivity.class);
						intent.putExtra("news_id", news_Id);
						startActivity(intent);
					}
				} else {
					NewsApplication.openBrowser(view.getContext(), url);
				}
				// Returning true means the WebView never navigates itself; every tapped link
				// leaves this page.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Reapplies the stored text size after each load.
				NewsApplication.SetTextSize(view);
				myprogresView.setVisibility(View.GONE);
				// A new downloader bound to the view that just finished.
				downloadWebImg = new DownloadWebImg(view,
						DetailNewsActivity.this);
				try {
					List<String> urlStrs = htmlImgParser.getImgUrls();
					if (urlStrs.size() > 0) {
						// The array is one longer than the list, and toArray fills the first n
						// slots and sets slot n to null. Example: 3 URLs give a 4-slot array
						// ending in null.
						String[] urlStrArray = new String[urlStrs.size() + 1];
						urlStrs.toArray(urlStrArray);
						downloadWebImg.execute(urlStrArray);
					}
				} catch (Exception e) {
					Log.i("DetailNewsActivity:", e.toString());
				}
				super.onPageFinished(view, url);
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the overlay as soon as progress reports 100, even before onPageFinished.
				if (newProgress >= 100) {
					myprogresView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		return myWebView;
	}

	// MyWebView Class; extends WebView; overrides OnTouchEvent
	public class MyWebView extends WebView {
		/**
		 * Flipper that owns this page; swipes add sibling pages to it.
		 */
		private ViewFlipper flipper;
		/**
		 * Becomes true once the finger moves more than 10 px on either axis and is reset on every
		 * down.
		 */
		private boolean hasMoved = false;
		private float lastTouchX;
		private float lastTouchY;
		/**
		 * Start point and time of the gesture, compared on up to classify a swipe.
		 */
		float downXValue;
		float downYValue;
		long downTime;

		// Constructor
		// Sets background so it is transparent
		public MyWebView(Context context, ViewFlipper flipper) {
			super(context);
			this.flipper = flipper;

			// Fully transparent, so the page background shows through during slides.
			this.flipper.setBackgroundColor(Color.parseColor("#00000000"));
			this.flipper.getBackground().setAlpha(0);
		}

		// Override OnTouchEvent
		public boolean onTouchEvent(MotionEvent evt) {
			// The WebView handles scrolling and taps first; the swipe checks below run afterwards
			// on the same event.
			boolean consumed = super.onTouchEvent(evt);
			if (isClickable()) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchX = evt.getX();
					lastTouchY = evt.getY();
					downXValue = evt.getX();
					downYValue = evt.getY();
					downTime = evt.getEventTime();
					hasMoved = false;
					break;

				case MotionEvent.ACTION_MOVE:
					hasMoved = moved(evt);
					break;

				case MotionEvent.ACTION_CANCEL:
					break;

				case MotionEvent.ACTION_UP:
					float currentX = evt.getX();
					float currentY = evt.getY();
					long currentTime = evt.getEventTime();

					// Distances are absolute; the direction comes from comparing the down and up
					// coordinates.
					float differenceX = Math.abs(downXValue - currentX);
					float differenceY = Math.abs(downYValue - currentY);
					long time = currentTime - downTime;

					// Up
					if (downYValue > currentY && differenceX < 200
							&& differenceY > 50) {

					}

					// Down
					if (downYValue < currentY && differenceX < 200
							&& differenceY > 50) {

					}

					// Right
					if (downXValue < currentX && differenceX > 200
							&& differenceY < 150 && time < 500
							&& NewsApplication.IsLeftRightFy()) {

						// 设置切换效果
						flipper.setInAnimation(AnimationUtils.loadAnimation(
								this.getContext(), R.anim.slide_right_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(
								this.getContext(), R.anim.slide_right_out));
						// Example: down at x=100, up at x=400 within 300 ms with 40 px vertical
						// drift, and paging on, loads the previous story; from index 0 the index
						// becomes -1 and the activity finishes.
						location = location - 1;
						if (location >= 0) {
							newsid = newsIdList.get(location);
							stricon = newsIconList.get(location);
							newTask(0);
							flipper.addView(addWebView()); // 增加一个要切换的页面
							flipper.showNext();

						} else {
							DetailNewsActivity.this.finish();
						}
					}

					// Checked independently of the paging block above, so with both settings on
					// one right swipe loads the previous story and also finishes.
					if (NewsApplication.IsLeftRightBack()
							&& downXValue < currentX && differenceX > 200
							&& differenceY < 150 && time < 500) {
						DetailNewsActivity.this.finish();
					}

					// Left
					if (downXValue > currentX && differenceX > 150
							&& differenceY < 150 && time < 500
							&& NewsApplication.IsLeftRightFy()) {

						// 设置切换效果
						flipper.setInAnimation(AnimationUtils.loadAnimation(
								this.getContext(), R.anim.slide_left_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(
								this.getContext(), R.anim.slide_left_out));
						location = location + 1;
						if (location <= newsIdList.size() - 1) {
							newsid = newsIdList.get(location);
							stricon = newsIconList.get(location);
							newTask(0);
							flipper.addView(addWebView()); // 增加一个要切换的页面
							flipper.showNext();

						} else {
							// Past the last story the index is pinned to the last one and the page
							// stays.
							location = newsIdList.size() - 1;
						}
					}

					// With the swipe-back option on, a leftward swipe opens the comments of the
					// current story; this check allows 200 px of vertical drift.
					if (NewsApplication.IsLeftRightBack()
							&& downXValue > currentX && differenceX > 150
							&& differenceY < 200 && time < 500) {
						if (!DeviceInfoUtils.checkNet()) {
							Toast.makeText(DetailNewsActivity.this,
									R.string.net_err_desc, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (strtitle != null && !strtitle.equals("")) {
								Intent commentIntent = new Intent();
								commentIntent.setClass(DetailNewsActivity.this,
										CommentNewsActivity.class);
								commentIntent.putExtra("newsid", newsid);
								commentIntent.putExtra("newstitle", strtitle);
								commentIntent.putExtra("readComment", "0");
								startActivity(commentIntent);
							}
						}
					}

					break;
				}
			}
			// Returns true whenever the view is clickable, so the rest of the gesture keeps coming
			// here and the up event can be classified.
			return consumed ? true : isClickable();
		}

		private boolean moved(MotionEvent evt) {
			// Once true it stays true until the next down, because hasMoved is ORed in.
			return hasMoved || Math.abs(evt.getX() - lastTouchX) > 10
					|| Math.abs(evt.getY() - lastTouchY) > 10;
		}
	}

	// init; binds views and listeners and reads the intent extras
	@Override
	public void init() {
		// Anchor for the popup menu.
		newsContentView = findViewById(R.id.newsContentView);
		comment_bg = (LinearLayout) this
				.findViewById(R.id.bottom_con_panel_nouse);
		toplogo = (ImageView) this.findViewById(R.id.toplogo);
		// The logo is hidden by a setting but still gets its click handler.
		if (NewsApplication.IsDoneLogo())
			toplogo.setVisibility(View.GONE);
		toplogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailNewsActivity.this.finish();
			}
		});

		topback = (ImageView) this.findViewById(R.id.topback);
		// Sizes the icon from the values computed by getWH.
		setImageView(topback);
		topback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailNewsActivity.this.finish();
			}
		});

		topshare = (ImageView) this.findViewById(R.id.topshare);
		setImageView(topshare);
		topshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet())
					Toast.makeText(DetailNewsActivity.this,
							R.string.net_err_desc, Toast.LENGTH_SHORT).show();
				else {
					// A non-empty title means refresh has delivered the story.
					if (strtitle != null && !strtitle.equals("")) {
						UMWXShareUtil.WXShare(DetailNewsActivity.this,
								strtitle, newsid, stricon);
					}
				}
			}
		});

		bottom_panel = (LinearLayout) this.findViewById(R.id.bottom_panel);
		commentstr = (EditText) this.findViewById(R.id.commentstr);
		comment_num = (FrameLayout) this.findViewById(R.id.comment_num);
		textcomment_num = (TextView) this.findViewById(R.id.textcomment_num);
		comment_img = (ImageView) this.findViewById(R.id.comment_img);
		setImageView(comment_img);
		comment_img.setOnClickListener(new View.OnClickListener() // opens the comments
		{

			@Override
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet())
					Toast.makeText(DetailNewsActivity.this,
							R.string.net_err_desc, Toast.LENGTH_SHORT).show();
				else {
					// Blocked until refresh has set the title.
					if (strtitle != null && !strtitle.equals("")) {
						Intent commentIntent = new Intent();
						commentIntent.setClass(DetailNewsActivity.this,
								CommentNewsActivity.class);
						commentIntent.putExtra("newsid", newsid);
						commentIntent.putExtra("newstitle", strtitle);
						commentIntent.putExtra("readComment", "0");
						startActivity(commentIntent);
					}
				}
			}
		});

		commentsubmit = (Button) this.findViewById(R.id.commentsubmit);
		commentsubmit.setOnClickListener(new View.OnClickListener() { // when a
																	// comment
																	// is
																	// submitted
																	// to the
																	// server

			@Override
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet()) {
					Toast.makeText(DetailNewsActivity.this,
							R.string.net_err_desc, Toast.LENGTH_SHORT).show();
				} else {
					// Appending "" turns the Editable into a String.
					String commcontentString = commentstr.getText() + "";
					// Fewer than 5 characters is rejected: the box is cleared and closed before
					// the limit toast. Example: "hi" is rejected, "hello" is sent.
					if (commcontentString.length() < 5) {
						HideInput();
						Toast.makeText(DetailNewsActivity.this,
								R.string.comment_words_limit,
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							// The id and text are posted off the main thread by commconTask.
							new commconTask().execute(newsid,
									commcontentString);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		commentpicsubmit = (ImageView) this.findViewById(R.id.commentpicsubmit);
		commentpicsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DeviceInfoUtils.checkNet())
					Toast.makeText(DetailNewsActivity.this,
							R.string.net_err_desc, Toast.LENGTH_SHORT).show();
				else {
					// Swaps the bottom bar into compose mode; HideInput and the back key undo the
					// same four visibility changes.
					comment_num.setVisibility(View.GONE);
					commentpicsubmit.setVisibility(View.GONE);
					collect_img.setVisibility(View.GONE);
					bottom_panel.setVisibility(View.VISIBLE);
					commentstr.setFocusable(true);
					commentstr.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) commentstr
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Toggling shows the keyboard while it is hidden.
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		collect_img = (ImageView) this.findViewById(R.id.collect_img);
		setImageView(collect_img);
		collect_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No network check here; collectTask chooses an offline path itself.
				new collectTask().execute(newsid);
			}
		});

		detail_setting = (ImageView) this.findViewById(R.id.detial_setting);
		setImageView(detail_setting);
		detail_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuPopupWindow.isShowing()) {
					menuPopupWindow.dismiss();
				} else {
					// The negative offset equals the popup height set in init, so the menu sits
					// over the bottom of the content. Example: a window 720 wide and over 1000
					// high gives a 120 px popup shifted up 120 px.
					if (WindowWH.getWindowHeight(DetailNewsActivity.this) > 1000)
						menuPopupWindow.showAsDropDown(newsContentView, 0,
								-WindowWH.getWindowWidth(DetailNewsActivity.this) / 6);
					else
						menuPopupWindow.showAsDropDown(newsContentView, 0,
								-WindowWH.getWindowWidth(DetailNewsActivity.this) / 5);
					// With focus and outside touches on, a tap outside the menu dismisses it;
					// update applies the change to the shown window.
					menuPopupWindow.setFocusable(true);
					menuPopupWindow.setOutsideTouchable(true);
					menuPopupWindow.update();
				}
			}
		});

		// Inflated once; each of the three entries is a third of the window width.
		menuImgView = getLayoutInflater().inflate(R.layout.newsdetail_menu_more,
				null);
		detail_refresh = (TextView) menuImgView
				.findViewById(R.id.detail_menu_refresh);
		detail_refresh.setWidth(WindowWH.getWindowWidth(this) / 3);
		detail_textsize = (TextView) menuImgView
				.findViewById(R.id.detial_buttom_textsize);
		detail_textsize.setWidth(WindowWH.getWindowWidth(this) / 3);
		detail_textcopy = (TextView) menuImgView
				.findViewById(R.id.detial_buttom_textcopy);
		detail_textcopy.setWidth(WindowWH.getWindowWidth(this) / 3);
		// One listener serves all three entries and branches on the view id.
		MyClick myClick = new MyClick();
		detail_refresh.setOnClickListener(myClick);
		detail_textsize.setOnClickListener(myClick);
		detail_textcopy.setOnClickListener(myClick);

		if (WindowWH.getWindowHeight(this) > 1000)
			menuPopupWindow = new PopupWindow(menuImgView,
					WindowWH.getWindowWidth(this), WindowWH.getWindowWidth(this) / 6);
		else
			menuPopupWindow = new PopupWindow(menuImgView,
					WindowWH.getWindowWidth(this), WindowWH.getWindowWidth(this) / 5);
		// A non-null background is set so outside touches can dismiss the popup.
		menuPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		Intent intent = getIntent();
		newsType = intent.getIntExtra("newsType", -1);
		// Both lists must be present and as long as the index used, or size() and get() throw.
		newsIdList = intent.getExtras().getStringArrayList("newslist");
		newsIconList = intent.getExtras().getStringArrayList("newsIcons");
		newsCount = newsIdList.size();
		// Defaults to the first story when no index is given.
		location = intent.getIntExtra("location", 0);
		newsid = newsIdList.get(location);
		stricon = newsIconList.get(location);
		// Bound before addWebView, which shows it.
		myprogresView = findViewById(R.id.layout_myprogress);

		flipper = (ViewFlipper) this.findViewById(R.id.ViewFlipper);
		// The first page is added before newTask, which also sets collect_img, already bound
		// above.
		flipper.addView(addWebView());
		newTask(0);
	}

	// Subclass
	// Class overrides onClick
	class MyClick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			// Reload forces the load with flag 1.
			case R.id.detail_menu_refresh:
				menuPopupWindow.dismiss();
				myprogresView.setVisibility(View.VISIBLE);
				newTask(1);
				break;
			case R.id.detial_buttom_textsize:
				menuPopupWindow.dismiss();
				// The size is stored as "1" to "4" and the dialog index is one less. Example:
				// stored "3" preselects the third option.
				int size = Integer.parseInt(NewsApplication.GetTextSize());
				new AlertDialog.Builder(DetailNewsActivity.this)
						.setTitle("请选择")
						.setSingleChoiceItems(new String[] { "超大", "大", "中", "小" },
								size - 1, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Maps option index 0 to 3 to "1" to "4"; "3" is kept if
										// no case matches.
										String textsize = "3";
										switch (which) {
										case 0:
											textsize = "1";
											break;
										case 1:
											textsize = "2";
											break;
										case 2:
											textsize = "3";
											break;
										case 3:
											textsize = "4";
											break;
										}
										SharedPreferences settings = PreferenceManager
												.getDefaultSharedPreferences(DetailNewsActivity.this);
										SharedPreferences.Editor editor = settings.edit();
										// Saved under "textsize" in the default preferences, then
										// reapplied to the current page only.
										editor.putString("textsize", textsize);
										editor.commit();

										NewsApplication
												.SetTextSize(myWebView);
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.app_exit_btn_setno, null)
						.show();
				break;

			case R.id.detial_buttom_textcopy:
				menuPopupWindow.dismiss();
				// Copying waits for the title, then copies the title followed by the story's share
				// URL.
				if (strtitle == null || strtitle.equals("")) {
					Toast.makeText(DetailNewsActivity.this,
							R.string.textcopy_wait, Toast.LENGTH_SHORT).show();
				} else {
					Utils.copyText(DetailNewsActivity.this,
							strtitle + HttpUrls.getNewsShareUrl(newsid));
					Toast.makeText(DetailNewsActivity.this,
							R.string.textcopy_win, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}

	// setImageView
	// sets the width and height of the given ImageView
	private void setImageView(ImageView imageView) {
		// Changes the view's existing layout params in place, so the view must come from an
		// inflated layout that set them.
		para = imageView.getLayoutParams();
		para.height = height;
		para.width = width;
		imageView.setLayoutParams(para);
	}

	// HideInput
	// clears the comment field and hides the comment box
	private void HideInput() {
		// Clears the text and restores the bar swapped out by the compose button.
		Utils.hideSoftInput(DetailNewsActivity.this);

		commentstr.setText("");
		comment_num.setVisibility(View.VISIBLE);
		commentpicsubmit.setVisibility(View.VISIBLE);
		collect_img.setVisibility(View.VISIBLE);
		bottom_panel.setVisibility(View.GONE);
	}

	// checks for keyUp; if keyUp equals 4 (back button) then
	// it is considered to determine if the comment field is shown;
	// if it is, then it is hidden
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is always reported handled here, whether or not the panel was open; finishing
		// happens in onKeyDown.
		boolean handled;
		switch (keyCode) {
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (bottom_panel.getVisibility() == View.VISIBLE) {
				Utils.hideSoftInput(DetailNewsActivity.this);

				commentstr.setText("");
				commentpicsubmit.setVisibility(View.VISIBLE);
				collect_img.setVisibility(View.VISIBLE);
				comment_num.setVisibility(View.VISIBLE);
				bottom_panel.setVisibility(View.GONE);
			}
			handled = true;
			break;
		}
		return handled;
	}

	// refresh
	// sets news to the first element that exists; if none exist, then displays a toast message
	@Override
	public void refresh(Object... params) {
		// Expects a List of News as the first argument; only the first element is used.
		List<News> list = (List<News>) params[0];
		if (list != null && list.size() > 0) {
			news = list.get(0);
			data = news.getContent();

			// Offline with empty content there is nothing to render, so the overlay is hidden and
			// a toast is shown instead.
			if (!DeviceInfoUtils.checkNet() && data.equals("")) {
				myprogresView.setVisibility(View.GONE);
				Toast.makeText(DetailNewsActivity.this, R.string.nonews,
						Toast.LENGTH_SHORT).show();
			} else {
				// Registered before loadUrl so the page's scripts can reach the "news" object
				// while loading.
				myWebView.addJavascriptInterface(new myNews(), "news");
				if (NewsApplication.IsNight())
					myWebView.loadUrl("file:///android_asset/news_night.html");
				else
					myWebView.loadUrl("file:///android_asset/news.html");
				// Setting the title unlocks share, comment and copy for this story.
				strtitle = list.get(0).getTitle();
				if (list.get(0) != null)
					textcomment_num
							.setText(list.get(0).getReviewcount() + "");
				else
					textcomment_num.setText("0");
				// Online, or stored for offline reading: the story is marked read if it exists
				// locally, the list for newsType is rebuilt and sent back.
				if (DeviceInfoUtils.checkNet() || news.getIsRead() == NewsApplication.IS_OFFLINEREAD) {
					if (nhHelper.NewsIsExist(newsid))
						nhHelper.UpdateNewsIsRead(Integer.parseInt(newsid),
								NewsApplication.IS_READ);
					newsList = nhHelper.GetNewsList(newsType,
							String.valueOf(newsCount));
					isReRefresh();
				}
				// count the page view
				new CountPVTask(this).execute(String.valueOf(list.get(0).getId()));
			}
		} else {
			myprogresView.setVisibility(View.GONE);
			Toast.makeText(DetailNewsActivity.this, R.string.nonews,
					Toast.LENGTH_SHORT).show();
		}
	}

	// the back key finishes the activity (with the comment panel open, onKeyUp hides it instead); other keys are not handled
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity only when the comment panel is hidden; otherwise it returns
		// true without finishing, and onKeyUp closes the panel.
		boolean keyresult = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			keyresult = true;
			if (bottom_panel.getVisibility() == View.VISIBLE)
				break;
			DetailNewsActivity.this.finish();
			break;
		}
		return keyresult;
	}

	/**
	 * Toggles the collected state of the story passed as the id, using iscollect as the current
	 * state, and returns the toast text.
	 */
	class collectTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String collect = "";
			// A fresh helper for the background work; it also replaces the shared field.
			nhHelper = new NewsHelper(DetailNewsActivity.this);
			Users userstate = UserPreferences.getUserInfo(DetailNewsActivity.this);
			// A user counts as signed in when the stored password or the third-party login flag is
			// non-empty. Online and signed in goes to the server; every other case changes only
			// the local tables.
			if (DeviceInfoUtils.checkNet()) {
				if ((userstate != null && !TextUtils.isEmpty(userstate.getUserPwd().toString().trim())) ||
						(userstate != null && !TextUtils.isEmpty(userstate.getQqSinaFlag().toString().trim()))) {
					try {
						if (iscollect == 0) {
							if (!CollectNewsHelper.PostCollectNews(
									DetailNewsActivity.this, String.valueOf(news.getId()),
									news.getTitle()).equals("失败")) {
								collect = "已收藏";
								nhHelper.UpdateIsCollect(
										Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
								iscollect = 1;
							} else {
								iscollect = 0;
							}
						} else {
							if (!CollectNewsHelper.PostCancleCollectNews(
									DetailNewsActivity.this, String.valueOf(news.getId()))
									.equals("失败")) {
								nhHelper.UpdateIsCollect(
										Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
								iscollect = 0;
								collect = "已取消收藏";
							} else {
								iscollect = 1;
								// A failed cancel on the server keeps the story collected.
								collect = "请再次取消收藏";
							}
						}
					} catch (Throwable e) {
						// Any exception gives "", which onPostExecute turns into the retry
						// message.
						collect = "";
					}
				} else {
					try {
						if (iscollect == 0) {
							nhHelper.UpdateIsCollect(
									Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
							NewsApplication.synCollectDBHelper.Insert(
									DetailNewsActivity.this, String.valueOf(news.getId()),
									news.getTitle(), 1);
							iscollect = 1;
							collect = "已收藏";
						} else {
							nhHelper.UpdateIsCollect(
									Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
							NewsApplication.synCollectDBHelper.deleteById(
									DetailNewsActivity.this, String.valueOf(news.getId()));
							iscollect = 0;
							collect = "已取消收藏";
						}
					} catch (Throwable e) {
					}
				}
			} else {
				if ((userstate != null && !TextUtils.isEmpty(userstate.getUserPwd().toString().trim())) ||
						(userstate != null && !TextUtils.isEmpty(userstate.getQqSinaFlag().toString().trim()))) {
					try {
						if (iscollect == 0) {
							nhHelper.UpdateIsCollect(
									Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
							NewsApplication.synCollectDBHelper.Insert(
									DetailNewsActivity.this, String.valueOf(news.getId()),
									news.getTitle(), 1);
							iscollect = 1;
							collect = "已收藏";
						} else {
							nhHelper.UpdateIsCollect(
									Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
							// Offline and signed in, a cancel is written to the sync table with
							// flag 0 instead of deleting its row, unlike the other branches.
							NewsApplication.synCollectDBHelper.Insert(
									DetailNewsActivity.this, String.valueOf(news.getId()),
									news.getTitle(), 0);
							iscollect = 0;
							collect = "已取消收藏";
						}
					} catch (Throwable e) {
					}
				} else {
					try {
						if (iscollect == 0) {
							nhHelper.UpdateIsCollect(
									Integer.parseInt(params[0]), NewsApplication.IS_COLLECT, news);
							NewsApplication.synCollectDBHelper.Insert(
									DetailNewsActivity.this, String.valueOf(news.getId()),
									news.getTitle(), 1);
							iscollect = 1;
							collect = "已收藏";
						} else {
							nhHelper.UpdateIsCollect(
									Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT, news);
							NewsApplication.synCollectDBHelper.deleteById(
									DetailNewsActivity.this, String.valueOf(news.getId()));
							iscollect = 0;
							collect = "已取消收藏";
						}

					} catch (Throwable e) {
					}
				}
			}
			return collect;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result, or an icon already released by onDestroy, becomes the retry
			// message; whatever text remains is shown as a toast.
			isCollect = result;
			if (isCollect.equals("")) {
				isCollect = "请再次收藏";
			} else if (isCollect.equals("已收藏")) {
				if (collect_img != null) {
					collect_img
							.setImageResource(R.drawable.detial_buttom_collected);
				} else {
					isCollect = "请再次收藏";
				}
			} else if (isCollect.equals("已取消收藏")) {
				if (collect_img != null) {
					collect_img
							.setImageResource(R.drawable.detial_buttom_collect);
				} else {
					isCollect = "请再次收藏";
				}
			} else if (isCollect.equals("请再次取消收藏")) {
				isCollect = "请再次取消收藏";
			}
			Toast.makeText(DetailNewsActivity.this, isCollect,
					Toast.LENGTH_SHORT).show();
		}
	}

	// registers a double tap that toggles full screen
	private void regOnDoubleEvent() {
		gd = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent e) {

						// The flag flips even when the setting is off, so the next double tap may
						// be needed to change the window.
						isFullScreen = !isFullScreen;
						if (NewsApplication.IsFullScreen()) {
							if (!isFullScreen) {
								WindowManager.LayoutParams params = getWindow()
										.getAttributes();
								// Clears the fullscreen bit with AND NOT; the no-limits flag is
								// cleared alongside.
								params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
								getWindow().setAttributes(params);
								getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
							} else {

								WindowManager.LayoutParams params = getWindow()
										.getAttributes();
								// Sets the fullscreen bit with OR and adds the no-limits flag so
								// the layout can cover the status bar area.
								params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
								getWindow().setAttributes(params);
								getWindow()
										.addFlags(
												WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
							}
						}
						return true;
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every touch first; its result is ignored so normal dispatch to the
		// page and buttons goes on.
		gd.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	class getImgUrlsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; setImages passes imgUrls as it stands, which is null if
			// this has not finished yet.
			imgUrls = getImgURL(params[0]);
			return null;
		}
	}

	public static List<String> getImgURL(String newsContent) {
		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		// Case-insensitive; "." does not cross line breaks, so a tag split over lines is not
		// matched.
		String regEx_img = "<img.*src=(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		Matcher m1 = p_image.matcher(newsContent);
		while (m1.find()) {
			// only the current img tag, so earlier tags are not added again
			Matcher m2 = Pattern.compile("onclick=\"?(.*?)(\"|>|\\s+)")
					.matcher(m1.group());
			while (m2.find()) {
				// Group 1 runs up to a quote, ">" or whitespace; the setImages call wrapper is
				// then stripped. Example: onclick="javascript:window.news.setImages('a.jpg')"
				// yields "a.jpg". Tags without onclick add nothing.
				pics.add(m2.group(1)
						.replace("javascript:window.news.setImages('", "")
						.replace("')", ""));
			}
		}
		return pics;
	}

	class commconTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Local result; an exception while encoding or posting leaves it "".
			String postResult = "";
			try {
				// The comment is URL-encoded as UTF-8 before posting.
				postResult = commentsHelper.PostComments(DetailNewsActivity.this,
						Integer.parseInt(params[0]), 0,
						URLEncoder.encode(params[1], "UTF8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return postResult;
		}

		@Override
		protected void onPostExecute(String result) {
			postResult = result;
			if (postResult.equals("")) {
				// An empty result is shown as the failure text.
				postResult = "发表失败";
			}
			// The box is closed and the comments screen opened whatever the result.
			HideInput();
			Toast.makeText(DetailNewsActivity.this, postResult, Toast.LENGTH_SHORT)
					.show();
			Intent commentIntent = new Intent();
			commentIntent.setClass(DetailNewsActivity.this,
					CommentNewsActivity.class);
			commentIntent.putExtra("newsid", newsid);
			commentIntent.putExtra("newstitle", strtitle);
			startActivity(commentIntent);
		}
	}

	/**
	 * Registered under the name "news"; the local HTML pages call these methods, as do onclick
	 * handlers in the content through window.news.setImages.
	 */
	private class myNews {
		@JavascriptInterface
		public String getTitle() {
			return news.getTitle();
		}

		@JavascriptInterface
		public String getEditor() {
			return news.getEditor();
		}

		@JavascriptInterface
		public String getPostdate() {
			return news.getPostdate();
		}

		@JavascriptInterface
		public String getContent() {
			String newscontentString = news.getContent();
			// Images are stripped when on mobile data with auto-download forbidden, or offline
			// when the story's read flag is 0. Example: "<p>x</p><img src='a'>" becomes
			// "<p>x</p>".
			if (DeviceInfoUtils.checkNet()) {
				if (!DeviceInfoUtils.IsWifi() && NewsApplication.IsForbidAutoDownPic()) {
					newscontentString = news.getContent().replaceAll(
							"<\\s*img\\s+([^>]*)\\s*>", "");
				}
			} else {
				if (news.getIsRead() == 0) {
					newscontentString = news.getContent().replaceAll(
							"<\\s*img\\s+([^>]*)\\s*>", "");
				}
			}
			// Image URLs are taken from the content after stripping, so stripped content yields an
			// empty list.
			new getImgUrlsTask().execute(newscontentString);
			// Stored for onPageFinished, which reads its image list.
			htmlImgParser = new HtmlImgParser(DetailNewsActivity.this,
					newscontentString);
			return htmlImgParser.ResultContent();
		}

		@JavascriptInterface
		public void setImages(String src) {
			Intent intent = new Intent(DetailNewsActivity.this,
					ImagesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("src", src);
			// Opens the image viewer at the tapped source with all image sources of the story.
			bundle.putStringArrayList("imgUrls", (ArrayList<String>) imgUrls);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void isReRefresh() {
		// Sends newsList under "reNewsList" to the static handler of the list screen matching
		// newsType; the cast needs the list to be Serializable at runtime.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("reNewsList", (Serializable) newsList);
		msg.setData(bundle);
		switch (newsType) {
		case NewsApplication.NEW_NEWS:
			NewsListActivity.readRefresh_new.sendMessage(msg);
			break;
		case NewsApplication.HARD_NEWS:
			NewsListHardware.readRefresh_hard.sendMessage(msg);
			break;
		case NewsApplication.SOFT_NEWS:
			NewsListSoftware.readRefresh_soft.sendMessage(msg);
			break;
		case NewsApplication.PHONE_NEWS:
			NewsListPhone.readRefresh_phone.sendMessage(msg);
			break;
		case NewsApplication.TECH_NEWS:
			NewsListTech.readRefresh_tech.sendMessage(msg);
			break;
		case NewsApplication.IMG_NEWS:
			MainAtlasActivity.readRefresh_imgnews.sendMessage(msg);
			break;
		case NewsApplication.REVIEW_NEWS:
			MainReviewActivity.readRefresh_reviewnews.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands the result to the social SDK's single sign-on handler for requestCode, when one is
		// registered, so its login flow can complete.
		UMSocialService controller = UMServiceFactory.getUMSocialService(
				NewsApplication.class.getName(), RequestType.SOCIAL);
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
