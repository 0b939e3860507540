/*
 * Shows one news article inside a custom WebView and handles the actions around it: comments,
 * sharing, collecting, text size, copying and swipe or back navigation. onCreate sizes the bottom
 * icons, then init reads "news_id" from the intent, adds the web view to the flipper, registers
 * with the main service and submits task 11 through newTask. refresh takes a list of News, keeps
 * the first one in the news field, adds the "news" JavaScript bridge and loads a bundled HTML page
 * whose script pulls title and content from myNews. getContent builds htmlImgParser, and
 * onPageFinished then uses it to start image downloads. iscollect is the collect state shared by
 * newTask, collectTask and the collect icon.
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
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.HttpUrls;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.DownloadWebImg;
import com.telnevan.newsclient.util.HtmlImgParser;
import com.telnevan.newsclient.util.MatcherObject;
import com.telnevan.newsclient.util.StringUtil;
import com.telnevan.newsclient.util.UMWXShareUtil;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.Utils;
import com.telnevan.newsclient.util.WindowWH;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新闻详情页面
 * 
 */
@SuppressLint("JavascriptInterface")
@SuppressWarnings("deprecation")
public class NewsDetailActivity extends Activity implements INewsActivity {
	/**
	 * Holds the single web view that init adds through addWebView.
	 */
	private ViewFlipper flipper;
	MyWebView myWebView;
	/**
	 * Filled by getNewsInContentTask; each entry keeps the "id=" prefix, because getNewsIdS cuts
	 * from the start of "id=" up to "&cid".
	 */
	ArrayList<String> newsInContent = new ArrayList<String>(); // 内容中包含的新闻id
	/**
	 * newsid comes from the "news_id" extra and must be a decimal integer string, since newTask
	 * and collectTask pass it to Integer.parseInt, which throws otherwise.
	 */
	private String newsid, data, strtitle, stricon;
	private ImageView toplogo, topback, topshare, comment_img, collect_img,
			detail_setting;
	private LinearLayout bottom_panel;
	private EditText commentstr;
	private FrameLayout comment_num;
	private GestureDetector gd;
	private LinearLayout comment_bg;
	/**
	 * Text of the last toast shown by collectTask.onPostExecute.
	 */
	private String isCollect = "";
	/**
	 * news is set by refresh and read by the bridge methods and by collectTask; newsCollect is the
	 * locally stored copy that newTask looks up.
	 */
	private News news, newsCollect;
	/**
	 * Set on a worker thread by getImgUrlsTask and handed to ImagesActivity by setImages; it stays
	 * null until that task has run.
	 */
	private List<String> imgUrls = null;
	/**
	 * Numeric id taken from a tapped article link; see shouldOverrideUrlLoading.
	 */
	private String news_Id = "";
	private ViewGroup.LayoutParams para;
	/**
	 * width and height are the icon sizes from getWH; setImageView reads them, so getWH must run
	 * first.
	 */
	private int width = 0, height = 0;

	// 全屏初始值 值为false
	private boolean isFullScreen;
	private View menuImgView = null, myprogresView, newsContentView;
	private PopupWindow menuPopupWindow;
	private TextView detail_refresh, detail_textsize, detail_textcopy,
			textcomment_num;

	/**
	 * Created inside myNews.getContent, so it exists only after the loaded page has asked for the
	 * content; onPageFinished reads its image list.
	 */
	HtmlImgParser htmlImgParser;
	DownloadWebImg downloadWebImg;
	private NewsHelper nhHelper;
	/**
	 * 0 means not collected and any other value means collected; it drives which branch
	 * collectTask takes.
	 */
	private int iscollect;
	NewsApplication newsApplication;

	/**
	 * True when the intent carries a non-empty "from_flag"; leaving the page then starts
	 * TelneVanActivity before finishing.
	 */
	private boolean isFormNotification = false;
	private String formNotificationFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.newsdetail);

		newsApplication = (NewsApplication) this.getApplication();
		nhHelper = new NewsHelper(this);

		// Must come before init, because init passes the icons to setImageView, which uses width
		// and height.
		getWH();
		// init assigns every view that the night-mode block below dereferences, so it has to run
		// first.
		init();
		if (NewsApplication.IsNight()) {
			comment_bg.setBackgroundResource(R.drawable.bottom_bar_content_night);
			toplogo.setImageResource(R.drawable.toplogo_night);
			toplogo.setBackgroundResource(R.drawable.topbg_night);
			topshare.setAlpha(100);
			topback.setAlpha(100);
			comment_img.setAlpha(100);
			collect_img.setAlpha(100);
			detail_setting.setAlpha(100);
			textcomment_num.getBackground().setAlpha(100);
			textcomment_num
					.setTextColor(getResources().getColor(R.color.radiobg_night));
			myprogresView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		}
		// Creates gd, which dispatchTouchEvent calls on every touch.
		regOnDoubleEvent();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
		JPushInterface.onPause(this);// JPush
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
		JPushInterface.onResume(this);// JPush
	}

	@Override
	protected void onDestroy() {
		// Drops references to views and data; myWebView is kept and cleared below instead.
		flipper = null;
		newsid = null;
		data = null;
		strtitle = null;
		stricon = null;
		toplogo = null;
		topback = null;
		topshare = null;
		comment_img = null;
		collect_img = null;
		detail_setting = null;
		bottom_panel = null;
		commentstr = null;
		comment_num = null;
		gd = null;
		comment_bg = null;
		isCollect = null;
		news = null;
		newsCollect = null;
		news_Id = null;
		imgUrls = null;
		para = null;
		menuImgView = null;
		menuPopupWindow = null;
		detail_refresh = null;
		detail_textsize = null;
		detail_textcopy = null;
		newsApplication = null;
		htmlImgParser = null;
		downloadWebImg = null;

		myWebView.removeAllViews();
		myWebView.clearCache(true);
		// Clears every cookie in the app's WebView cookie store, not only those of this article.
		CookieManager.getInstance().removeAllCookie();

		// Swaps in an empty layout so the old view tree is no longer attached to the window.
		setContentView(R.layout.yzb_view_null);

		System.gc();
		super.onDestroy();
	}

	/**
	 * 获取窗口的宽度和高度
	 */
	private void getWH() {

		// Icons get a fifth of the window width. The height is bucketed: an 800 px window gives
		// 800/17 = 47, exactly 480 gives 480/14 = 34, and 320 gives 320/10 = 32.
		width = WindowWH.getWindowWidth(this) / 5;
		height = WindowWH.getWindowHeight(this);

		// 图标的高以窗口的17分之1为准，也根据不同的分辨率进行调整
		if (height > 480) {
			height = WindowWH.getWindowHeight(this) / 17;
		} else if (height == 480) {
			height = WindowWH.getWindowHeight(this) / 14;
		} else if (height < 480) {
			height = WindowWH.getWindowHeight(this) / 10;
		}
	}

	/**
	 * 发起获取新闻数据异步请求
	 * 
	 * @param ForceRefresh
	 *            0缓存1重新获取
	 */
	private void newTask(int ForceRefresh) {

		// "force" is 0 to allow cached data and 1 to fetch again. The id is sent as an Integer, so
		// a non-numeric newsid throws before the task is queued.
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("id", Integer.parseInt(newsid));
		params.put("force", ForceRefresh);

		// 11: 获取新闻详情任务
		Task task = new Task(11, params);
		this.newsApplication.mainService.newTask(task);

		// 判断这条新闻是否收藏了
		try {
			// If the lookup throws, iscollect and the collect icon keep whatever they were before,
			// and only newsCollect is reset.
			newsCollect = nhHelper.GetNewsById(Integer.parseInt(newsid));

			if (newsCollect != null) {
				if (newsCollect.getCollect() == NewsApplication.IS_COLLECT) {
					iscollect = newsCollect.getCollect();
					collect_img.setImageResource(R.drawable.detial_buttom_collected);
				} else {
					iscollect = 0;
					collect_img.setImageResource(R.drawable.detial_buttom_collect);
				}
			} else {
				iscollect = 0;
				collect_img.setImageResource(R.drawable.detial_buttom_collect);
			}
		} catch (Throwable e) {
			newsCollect = null;
		}

	}

	/**
	 * 添加WebView 并控制显示，自定制wevview
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@TargetApi(7)
	private View addWebView() {
		// The progress view stays visible until onPageFinished or onProgressChanged at 100 hides
		// it.
		myprogresView.setVisibility(View.VISIBLE);

		myWebView = new MyWebView(this);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.getSettings().setBlockNetworkImage(false);
		if (NewsApplication.apnManager.isWapNetwork()) {
			MyWebView.enablePlatformNotifications();
		}
		if (NewsApplication.IsNight()) {
			myWebView.setBackgroundColor(Color.parseColor("#1f1f1f"));
		} else {
			myWebView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		myWebView.setWebViewClient(new WebViewClient() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Article links are opened in a new detail page. For "…?id=123&cid=5" the
				// substring is "id=123", which becomes "123"; it is numeric, so NewsDetailActivity
				// starts with news_id "123". Other URLs go to the browser. Returning true keeps
				// this web view on the article page.
				if (url.indexOf("id=") > 0 && url.indexOf("&cid") > url.indexOf("id=")) {
					news_Id = url.substring(url.indexOf("id="),
							url.indexOf("&cid")).replace("id=", "");
					if (!news_Id.equals("") && MatcherObject.isNumeric1(news_Id)) {
						Intent intent = new Intent(NewsDetailActivity.this,
								NewsDetailActivity.class);
						intent.putExtra("news_id", news_Id);
						startActivity(intent);
					} else
						NewsApplication.openBrowser(view.getContext(), url);
				} else {
					NewsApplication.openBrowser(view.getContext(), url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Reapplies the stored text size every time a page finishes loading.
				NewsApplication.SetTextSize(myWebView);
				myprogresView.setVisibility(View.GONE);

				// A new DownloadWebImg is built on each finish because an AsyncTask instance can
				// execute only once.
				downloadWebImg = new DownloadWebImg(myWebView,
						NewsDetailActivity.this);
				try {
					// If the page never called getContent, htmlImgParser is null; the resulting
					// exception is caught and logged, and no images are downloaded.
					List<String> urlStrs = htmlImgParser.getImgUrls();

					if (urlStrs.size() > 0) {
						// The array is one slot longer than the list. List.toArray sets the
						// element right after the copied items to null, so execute receives the
						// URLs followed by one null.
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
			public void onProgressChanged(WebView view, int newProgress) {
				// Second path to hide the progress view, in case onPageFinished comes late.
				if (newProgress >= 100) {
					myprogresView.setVisibility(View.GONE);

				}
				super.onProgressChanged(view, newProgress);
			}

		});
		return myWebView;
	}

	/**
	 * 资源初始化
	 */

	public void init() {

		newsContentView = findViewById(R.id.newsContentView);

		comment_bg = (LinearLayout) findViewById(R.id.bottom_con_panel_nouse);
		toplogo = (ImageView) findViewById(R.id.toplogo);
		// The top logo is hidden when the app setting IsDoneLogo is on; its click handler is still
		// attached.
		if (NewsApplication.IsDoneLogo()) {
			toplogo.setVisibility(View.GONE);
		}
		toplogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From a notification, the main activity is started first so it is open once this
				// page finishes.
				if (isFormNotification) {
					Intent it = new Intent(NewsDetailActivity.this,
							TelneVanActivity.class);
					startActivity(it);
				}
				finish();
				// finish only schedules destruction, so the web view can still be cleared right
				// after it.
				myWebView.removeAllViews();
				myWebView.clearCache(true);
				CookieManager.getInstance().removeAllCookie();
			}
		});

		topback = (ImageView) findViewById(R.id.topback);
		topback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFormNotification) {
					Intent it = new Intent(NewsDetailActivity.this,
							TelneVanActivity.class);
					startActivity(it);
				}
				finish();
				myWebView.removeAllViews();
				myWebView.clearCache(true);
				CookieManager.getInstance().removeAllCookie();

			}
		});
		topshare = (ImageView) findViewById(R.id.topshare);

		topshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing until refresh has set the title.
				if (strtitle != null && !strtitle.equals(""))
					UMWXShareUtil.WXShare(NewsDetailActivity.this, strtitle,
							newsid, stricon);

			}
		});

		bottom_panel = (LinearLayout) findViewById(R.id.bottom_panel);
		commentstr = (EditText) findViewById(R.id.commentstr);

		comment_num = (FrameLayout) findViewById(R.id.comment_num);
		textcomment_num = (TextView) findViewById(R.id.textcomment_num);

		comment_img = (ImageView) findViewById(R.id.comment_img);
		setImageView(comment_img);
		comment_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opening comments needs a network connection; readComment "0" is the same flag
				// the right-to-left swipe in MyWebView sends.
				if (!DeviceInfoUtils.checkNet()) {
					Toast.makeText(NewsDetailActivity.this,
							R.string.net_err_desc, Toast.LENGTH_SHORT).show();
				} else {
					Intent commentIntent = new Intent();
					commentIntent.setClass(NewsDetailActivity.this,
							CommentNewsActivity.class);
					commentIntent.putExtra("newsid", newsid);
					commentIntent.putExtra("newstitle", strtitle);
					commentIntent.putExtra("readComment", "0");
					startActivity(commentIntent);
				}

			}
		});

		collect_img = (ImageView) findViewById(R.id.collect_img);
		setImageView(collect_img);
		collect_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The collect toggle runs off the UI thread; the toast and icon change happen in
				// onPostExecute.
				new collectTask().execute(newsid);
			}

		});

		detail_setting = (ImageView) findViewById(R.id.detial_setting);
		setImageView(detail_setting);
		detail_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The y offset is minus the popup height, so the menu is drawn over the bottom of
				// newsContentView. For example, a 1080-wide window taller than 1000 px gives a 180
				// px popup at offset -180.
				if (menuPopupWindow.isShowing()) {
					menuPopupWindow.dismiss();
				} else {
					if (WindowWH.getWindowHeight(NewsDetailActivity.this) > 1000) {
						menuPopupWindow.showAsDropDown(newsContentView, 0,
								-WindowWH.getWindowWidth(NewsDetailActivity.this) / 6);
					} else {
						menuPopupWindow.showAsDropDown(newsContentView, 0,
								-WindowWH.getWindowWidth(NewsDetailActivity.this) / 5);
					}
					menuPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
					menuPopupWindow.setOutsideTouchable(true);
					menuPopupWindow.update(); // 刷新状态

				}
			}
		});

		// The menu is inflated once, and each of its three items is a third of the window width.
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

		MyClick myClick = new MyClick();
		detail_refresh.setOnClickListener(myClick);
		detail_textsize.setOnClickListener(myClick);
		detail_textcopy.setOnClickListener(myClick);

		// The popup height uses the same width/6 or width/5 split as the offset used when it is
		// shown.
		if (WindowWH.getWindowHeight(this) > 1000) {
			menuPopupWindow = new PopupWindow(menuImgView,
					WindowWH.getWindowWidth(this),
					WindowWH.getWindowWidth(NewsDetailActivity.this) / 6);
		} else {
			menuPopupWindow = new PopupWindow(menuImgView,
					WindowWH.getWindowWidth(this),
					WindowWH.getWindowWidth(NewsDetailActivity.this) / 5);
		}

		menuPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Intent intent = getIntent();
		// newsid must be read before newTask(0) at the end of init parses it.
		newsid = intent.getStringExtra("news_id");
		try {
			formNotificationFlag = intent.getStringExtra("from_flag");
		} catch (Exception e) {
			formNotificationFlag = "";
		}
		if (!StringUtil.isEmpty(formNotificationFlag)) {
			isFormNotification = true;
		} else {
			isFormNotification = false;
		}

		// myprogresView must be found before addWebView, which makes it visible as its first step.
		myprogresView = findViewById(R.id.layout_myprogress);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		flipper.addView(addWebView());

		// Registers with the main service under this name before the data request is submitted.
		newsApplication.mainService.addActivity(this, "NewsDetailActivity");
		newTask(0);
	}

	/**
	 * 设置组件的宽度和高度
	 * 
	 * @param imageView
	 */
	private void setImageView(ImageView imageView) {
		// Applies the getWH size to the icon; the para field is simply reused for each icon.
		para = imageView.getLayoutParams();
		para.height = height;
		para.width = width;
		imageView.setLayoutParams(para);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back release collapses an open comment panel: it hides the keyboard, clears the text and
		// restores the collect and count icons. Both branches return true, so back is always
		// consumed here; leaving the page is done in onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bottom_panel.getVisibility() == View.VISIBLE) {
				Utils.hideSoftInput(this);
				commentstr.setText("");
				collect_img.setVisibility(View.VISIBLE);
				comment_num.setVisibility(View.VISIBLE);
				bottom_panel.setVisibility(View.GONE);
				return true;
			} else {
				return true;
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * 刷新界面信息
	 */
	public void refresh(Object... param) {
		// param[0] must be a List<News>; the cast is unchecked, so any other type fails only when
		// an element is read.
		@SuppressWarnings("unchecked")
		List<News> list = (List<News>) param[0];

		if (list != null && list.size() > 0) {
			news = list.get(0);
			data = news.getContent();

			// When offline and the stored content is empty, only a message is shown and no page is
			// loaded.
			if (!DeviceInfoUtils.checkNet() && data.equals("")) {
				myprogresView.setVisibility(View.GONE);;
				Toast.makeText(NewsDetailActivity.this, R.string.nonews,
						Toast.LENGTH_SHORT).show();
			} else {
				// The "news" bridge is added before the page loads, so the page script can call
				// getTitle, getContent and the other bridge methods.
				myWebView.addJavascriptInterface(new myNews(), "news");
				if(NewsApplication.IsNight()){
					myWebView.loadUrl("file:///android_asset/news_night.html");
				}else{
					myWebView.loadUrl("file:///android_asset/news.html");
				}
				
				strtitle = list.get(0).getTitle();

				if (list.get(0) != null)
					textcomment_num.setText(list.get(0).getReviewcount() + "");
				else
					textcomment_num.setText("0");
				 // Sends the article id as a string to CountPVTask once the page load has been
				 // started.
				 new CountPVTask(this).execute(list.get(0).getId()+"");

			}
		} else {
			myprogresView.setVisibility(View.GONE);;
			Toast.makeText(NewsDetailActivity.this, R.string.nonews,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 注册双击事件
	 */
	private void regOnDoubleEvent() {
		gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The field flips on every double tap, but the window flags change only while the
				// app's IsFullScreen setting is on.
				isFullScreen = !isFullScreen;
				if (NewsApplication.IsFullScreen()) {
					if (!isFullScreen) {
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						// Clearing FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS brings the status bar
						// back; the other branch sets both flags.
						params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().setAttributes(params);
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					} else {
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						getWindow().setAttributes(params);
						getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					}
				}

				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before normal dispatch, and its result is ignored, so
		// double taps never stop the web view from getting the events.
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// With the comment panel open, flag stays true and the key-down is consumed, so only the
		// onKeyUp handling runs. Keys other than back return false and are not passed to super.
		case KeyEvent.KEYCODE_BACK:
			if (bottom_panel.getVisibility() == View.VISIBLE)
				break; // 评论框开着: 由 onKeyUp 收起它
			if (isFormNotification) {
				Intent it = new Intent(NewsDetailActivity.this,
						TelneVanActivity.class);
				startActivity(it);
			}
			finish();
			myWebView.removeAllViews();
			myWebView.clearCache(true);
			CookieManager.getInstance().removeAllCookie();
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	/**
	 * 获取文件中的图片链接地址
	 * 
	 * @param newsContent
	 */
	public static List<String> getImgURL(String newsContent) {

		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		// The greedy ".*" makes one match run from the first "<img" on a line to the tag closing
		// after the last "src=". For "<img src=\"a.jpg\"><img src=\"b.jpg\">" there is one outer
		// match, and the inner loop adds "a.jpg" and then "b.jpg".
		String regEx_img = "<img.*src=(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(newsContent);
		while (m_image.find()) {
			// 只看这一个 img 标签, 前面的不再重复加入
			Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(m_image.group());
			while (m.find()) {
				pics.add(m.group(1));
			}
		}
		return pics;

	}

	/**
	 * 获取内容中链接所带的id=...&cid之间的新闻id
	 * 
	 * @param newsContent
	 */
	private ArrayList<String> getNewsIdS(String newsContent) {

		ArrayList<String> newsIdList = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		// For href "show?id=42&cid=3" the entry is "id=42". An href without "id=" or "&cid" gives
		// an index of -1, and substring then throws.
		String regEx_img = "<a\\s.*?href=\"([^\"]+)\"[^>]*>(.*?)</a>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(newsContent);
		while (m_image.find()) {
			newsIdList.add(m_image.group(1).substring(
					m_image.group(1).indexOf("id="), m_image.group(1).indexOf("&cid")));
		}
		return newsIdList;

	}

	/**
	 * 收藏单击异步任务
	 */

	class collectTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			// Replaces the shared helper with a new one on each run.
			nhHelper = new NewsHelper(NewsDetailActivity.this);
			Users userstate = UserPreferences.getUserInfo(NewsDetailActivity.this);
			String collect;
			if (DeviceInfoUtils.checkNet()) {
				// Counts as logged in when user info exists and has a non-empty password or a
				// non-empty QqSinaFlag; && binds tighter than ||, so each side checks for null on
				// its own.
				if ((userstate != null
						&& !TextUtils.isEmpty(userstate.getUserPwd().toString()
								.trim())) || userstate != null
						&& !TextUtils.isEmpty(userstate.getQqSinaFlag().toString()
								.trim())) {
					try {
						// Online and logged in: the server is asked first, and the local row
						// changes only if the reply is not "失败". A failed cancel keeps iscollect
						// at 1 and returns a message asking to cancel again.
						if (iscollect == 0) {
							if (!CollectNewsHelper.PostCollectNews(
									NewsDetailActivity.this, news.getId() + "",
									news.getTitle()).equals("失败")) {

								collect = "已收藏";
								nhHelper.UpdateIsCollect(Integer.parseInt(params[0]),
										NewsApplication.IS_COLLECT, news);
								iscollect = 1;
							} else {
								collect = "";
								iscollect = 0;
							}
						} else {
							if (!CollectNewsHelper
									.PostCancleCollectNews(NewsDetailActivity.this,
											news.getId() + "").equals("失败")) {
								nhHelper.UpdateIsCollect(Integer.parseInt(params[0]),
										NewsApplication.DEL_COLLECT, news);
								iscollect = 0;
								collect = "已取消收藏";
							} else {
								iscollect = 1;
								collect = "请再次取消收藏";
							}
						}

					} catch (Throwable e) {
						// Any exception leaves an empty result, which onPostExecute turns into the
						// collect-again message.
						collect = "";
					}
				} else {
					// Online but not logged in: only local storage changes. Collecting also
					// inserts a row into synCollectDBHelper with flag 1, and uncollecting deletes
					// that row.
					collect = "";
					try {
						if (iscollect == 0) {
							nhHelper.UpdateIsCollect(Integer.parseInt(params[0]),
									NewsApplication.IS_COLLECT, news);
							NewsApplication.synCollectDBHelper.Insert(NewsDetailActivity.this, news.getId() + "", news.getTitle(), 1);
							iscollect = 1;
							collect = "已收藏";
						} else {
							nhHelper.UpdateIsCollect(Integer.parseInt(params[0]),
									NewsApplication.DEL_COLLECT, news);
							NewsApplication.synCollectDBHelper.deleteById(
									NewsDetailActivity.this, news.getId() + "");
							iscollect = 0;
							collect = "已取消收藏";
						}
					} catch (Throwable e) {
					}
				}
			} else if ((userstate != null
					&& !TextUtils.isEmpty(userstate.getUserPwd().toString().trim()))
					|| userstate != null
					&& !TextUtils.isEmpty(userstate.getQqSinaFlag().toString().trim())) {
				collect = "";
				try {
					if (iscollect == 0) {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.IS_COLLECT,
								news);
						NewsApplication.synCollectDBHelper.Insert(NewsDetailActivity.this, news.getId() + "", news.getTitle(), 1);
						iscollect = 1;
						collect = "已收藏";
					} else {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT,
								news);
						NewsApplication.synCollectDBHelper.Insert(NewsDetailActivity.this, news.getId() + "", news.getTitle(), 0);
						iscollect = 0;
						collect = "已取消收藏";
					}

				} catch (Throwable e) {
				}
			} else {
				collect = "";
				try {
					if (iscollect == 0) {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.IS_COLLECT,
								news);
						NewsApplication.synCollectDBHelper.Insert(NewsDetailActivity.this, news.getId() + "", news.getTitle(), 1);
						iscollect = 1;
						collect = "已收藏";
					} else {
						nhHelper.UpdateIsCollect(Integer.parseInt(params[0]), NewsApplication.DEL_COLLECT,
								news);
						NewsApplication.synCollectDBHelper.deleteById(
								NewsDetailActivity.this, news.getId() + "");
						iscollect = 0;
						collect = "已取消收藏";
					}

				} catch (Throwable e) {
				}
			}

			return collect;
		}

		@Override
		protected void onPostExecute(String result) {
			// The icon changes only for the two success strings; an empty result becomes the
			// collect-again message, and every result is shown as a toast.
			isCollect = result;
			if (isCollect.equals("")) {
				isCollect = "请再次收藏";
			} else if (isCollect.equals("已收藏")) {
				collect_img.setImageResource(R.drawable.detial_buttom_collected);
			} else if (isCollect.equals("已取消收藏")) {
				collect_img.setImageResource(R.drawable.detial_buttom_collect);
			} else if (isCollect.equals("请再次取消收藏")) {
				isCollect = "请再次取消收藏";
			}

			Toast.makeText(NewsDetailActivity.this, NewsDetailActivity.this.isCollect,
					Toast.LENGTH_SHORT).show();
		}
	}

	class getImgUrlsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The stripped content from getContent arrives here, so when images were removed the
			// list is empty.
			imgUrls = NewsDetailActivity.getImgURL(params[0]);
			return null;
		}
	}

	class getNewsInContentTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			newsInContent = getNewsIdS(params[0]);
			return null;
		}
	}

	private class myNews {
		@JavascriptInterface
		public String getTitle() {
			// Bridge methods run on a WebView worker thread rather than the UI thread, and they
			// read the news set by refresh.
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

			// Whole <img> tags are removed when offline, or when not on Wi-Fi and
			// IsForbidAutoDownPic is set.
			if (DeviceInfoUtils.checkNet()) {
				NewsApplication newsApplication = (NewsApplication) NewsDetailActivity.this
						.getApplication();
				if (!DeviceInfoUtils.IsWifi()
						&& NewsApplication.IsForbidAutoDownPic()) {
					newscontentString = news.getContent().replaceAll(
							"<\\s*img\\s+([^>]*)\\s*>", "");
				}
			} else {
				newscontentString = news.getContent().replaceAll(
						"<\\s*img\\s+([^>]*)\\s*>", "");
			}

			// The same content feeds both the image-URL task and the parser; the page receives the
			// parser's rewritten result.
			new getImgUrlsTask().execute(newscontentString);

			htmlImgParser = new HtmlImgParser(NewsDetailActivity.this,
					newscontentString);

			return htmlImgParser.ResultContent();
		}

		/**
		 * 设置图片的显示列表页
		 * 
		 * @param src
		 */
		@JavascriptInterface
		public void setImages(String src) {
			// Called by the page script with the tapped image's src; the cast holds because
			// getImgURL builds an ArrayList.
			Intent intent = new Intent(NewsDetailActivity.this, ImagesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("src", src);
			bundle.putStringArrayList("imgUrls", (ArrayList<String>) imgUrls);

			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Web view that reads horizontal swipes when the finger lifts: a fast swipe right closes the
	 * page, and a fast long swipe left opens the comments.
	 */
	public class MyWebView extends WebView {

		private float lastTouchX;
		private float lastTouchY;
		private boolean hasMoved = false;

		float downXValue;
		float downYValue;
		long downTime;

		public MyWebView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			// super handles the event first, so scrolling and links still work and gestures are
			// only read afterwards.
			boolean consumed = super.onTouchEvent(evt);

			if (isClickable()) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					lastTouchX = evt.getX();
					lastTouchY = evt.getY();

					downXValue = evt.getX();
					downYValue = evt.getY();
					downTime = evt.getEventTime();

					hasMoved = false;
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					// Once set, hasMoved stays true until the next ACTION_DOWN resets it.
					hasMoved = moved(evt);
					break;
				}

				case MotionEvent.ACTION_UP: {
					float currentX = evt.getX();
					float currentY = evt.getY();
					long currentTime = evt.getEventTime();

					float differenceX = Math.abs(downXValue - currentX);
					float differenceY = Math.abs(downYValue - currentY);
					long time = currentTime - downTime;

					if (downYValue > currentY && differenceX < 200
							&& differenceY > 50) {
						// bottom top

					}

					if (downYValue < currentY && differenceX < 200
							&& differenceY > 50) {
						// top bottom

					}
					// Down at x=100 and up at x=300 within 180 ms, with 40 px vertical drift,
					// gives dx 200 > 150, dy < 200 and time < 220, so the page finishes.
					if (NewsApplication.IsLeftRightBack() && (downXValue < currentX)
							&& differenceX > 150 && differenceY < 200 && time < 220) {
						// left right
						NewsDetailActivity.this.finish();

						myWebView.removeAllViews();
						myWebView.clearCache(true);
						CookieManager.getInstance().removeAllCookie();

					}
					// Right-to-left swipes have no vertical limit but need more than 300 px within
					// 220 ms.
					if (NewsApplication.IsLeftRightBack() && (downXValue > currentX)
							&& differenceX > 300 && time < 220) {
						// right left
						Intent commentIntent = new Intent();
						commentIntent.setClass(NewsDetailActivity.this,
								CommentNewsActivity.class);
						commentIntent.putExtra("newsid", newsid);
						commentIntent.putExtra("newstitle", strtitle);
						commentIntent.putExtra("readComment", "0");
						startActivity(commentIntent);
					}
					break;
				}

				}
			}

			// Returns true whenever the view is clickable, so it claims every touch sequence.
			return consumed || isClickable();
		}

		private boolean moved(MotionEvent evt) {
			// A move counts once either axis drifts more than 10 px from the down point.
			return hasMoved
					|| Math.abs(evt.getX() - lastTouchX) > 10
					|| Math.abs(evt.getY() - lastTouchY) > 10;
		}

	}

	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_menu_refresh:

				menuPopupWindow.dismiss();
				myprogresView.setVisibility(View.VISIBLE);;
				// Forces a new fetch (force 1) and shows the progress view again until the reload
				// finishes.
				newTask(1);
				break;
			case R.id.detial_buttom_textsize:
				menuPopupWindow.dismiss();
				// Stored sizes "1" to "4" match dialog rows 0 to 3, so a stored "3" preselects row
				// 2 ("中"). A non-numeric stored value makes parseInt throw.
				int size = Integer.parseInt(NewsApplication.GetTextSize());

				new AlertDialog.Builder(NewsDetailActivity.this)
						.setTitle("请选择")
						.setSingleChoiceItems(new String[] { "超大", "大", "中", "小" },
								size - 1, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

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
												.getDefaultSharedPreferences(NewsDetailActivity.this);
										SharedPreferences.Editor editor = settings
												.edit();
										// commit writes synchronously, so the new value is stored
										// before SetTextSize is applied to the web view.
										editor.putString("textsize", textsize);
										editor.commit();
										NewsApplication.SetTextSize(myWebView);
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.app_exit_btn_setno, null)
						.show();
				break;
			case R.id.detial_buttom_textcopy:
				menuPopupWindow.dismiss();
				if (strtitle == null || strtitle.equals("")) {
					Toast.makeText(NewsDetailActivity.this, R.string.textcopy_wait,
							Toast.LENGTH_SHORT).show();
				} else {
					// Copies the title followed directly by the share URL for newsid, with no
					// separator.
					Utils.copyText(NewsDetailActivity.this,
							strtitle + HttpUrls.getNewsShareUrl(newsid));
					Toast.makeText(NewsDetailActivity.this, R.string.textcopy_win,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Passes the activity result to the social library's SSO handler registered for this request
	 * code, if there is one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** SSO授权回调处理 */
		super.onActivityResult(requestCode, resultCode, data);
		UMSocialService controller = UMServiceFactory.getUMSocialService(
				NewsApplication.class.getName(), RequestType.SOCIAL);
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
