/*
 * Hosts two embedded comment screens, newest and hottest, as the two pages of a ViewPager under a
 * two-button tab bar, for the news item named in the launching intent. onCreate sizes the tabs
 * from the window, init reads the intent extras and wires the views, and viewPagerInit then starts
 * both child activities through the LocalActivityManager and uses their decor views as pages 0 and
 * 1. Tab clicks move the pager and page changes click the matching tab, so the two stay in step
 * while an underline image slides with the scroll. The static instance field lets other code reach
 * the live screen.
 */
package com.telnevan.newsclient.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.CommentPagerAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.StringUtil;
import com.telnevan.newsclient.util.WindowWH;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommentNewsActivity extends ActivityGroup {

	/**
	 * Set at the end of onCreate and reset to null in onDestroy, so it is null before creation
	 * finishes and after destruction.
	 */
	public static CommentNewsActivity commentNewsActivity;

	/**
	 * Counts consecutive onPageScrolled callbacks that report page 0 with no offset; any other
	 * callback resets it to zero.
	 */
	private int backDetailCount = 0;
	/**
	 * Threshold for that count: five such callbacks in a row finish the activity.
	 */
	private int backDetailValue = 5;
	/**
	 * Number of tabs; the screen width is divided by it to get the width of each tab and of the
	 * underline.
	 */
	public static final int CNRBW = 2;
	/**
	 * Holds the full window width, not one button's width; on a 720-pixel screen each tab is 720 /
	 * 2 = 360.
	 */
	private int mRadioWidth;
	/**
	 * Starts as the window height and is replaced in onCreate by the tab height derived from it.
	 */
	private int hsHeight;
	private float mCurrentCheckedRadioLeft;
	private LinearLayout mainbg;
	private TextView newsTitle;
	private RadioGroup rgComment;
	private RadioButton commNew;
	private RadioButton commHot;
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView logo;
	public ViewPager mViewPager;
	private ArrayList<View> mViews;
	private CommentPagerAdapter commentPagerAdapter;

	public String newsid;
	public String newstitle;
	public String readComment;

	SharedPreferences settings;
	NewsApplication neApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRadioWidth = WindowWH.getWindowWidth(this);
		hsHeight = WindowWH.getWindowHeight(this);

		// Picks a divisor by height band: 1280 gives 1280 / 20 = 64, 600 gives 600 / 17 = 35 and
		// 320 gives 320 / 9 = 35. Exactly 480 fails the first three tests and reaches the last
		// branch, giving 480 / 15 = 32.
		if (hsHeight >= 800) {
			hsHeight = hsHeight / 20;
		} else if (hsHeight > 480 && hsHeight < 800) {
			hsHeight = hsHeight / 17;
		} else if (hsHeight < 480) {
			hsHeight = hsHeight / 9;
		} else if (hsHeight == 480) {
			hsHeight = hsHeight / 15;
		}

		MobclickAgent.onError(this);

		setContentView(R.layout.news_comment);
		neApplication = (NewsApplication) getApplication();
		// init must run before viewPagerInit, since the latter reads newsid and readComment and
		// attaches the adapter to the mViewPager that init looks up.
		init();
		viewPagerInit();

		// Night colours are applied after init because they touch views that init finds.
		if (NewsApplication.IsNight()) {
			mainbg.setBackgroundColor(Color.parseColor("#1f1f1f"));
			newsTitle.setTextColor(Color.parseColor("#B0B0B0"));
			mHorizontalScrollView.setBackgroundColor(Color
					.parseColor("#1f1f1f"));
			logo.setBackgroundResource(R.drawable.topbg_night);
			logo.setAlpha(100);

			mImageView.setBackgroundColor(getResources().getColor(
					R.color.radiobg_fouced_night));
			commHot.setTextColor(getResources().getColor(R.color.radiobg_night));
		}

		commentNewsActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {

		mainbg = null;
		newsTitle = null;
		rgComment = null;
		commNew = null;
		commHot = null;
		mImageView = null;
		mHorizontalScrollView = null;
		logo = null;
		settings = null;
		commentPagerAdapter = null;

		newsid = null;
		newstitle = null;
		readComment = null;

		commentNewsActivity = null;

		// The adapter is detached and the page list emptied before the fields are dropped, and a
		// placeholder layout replaces the content before super.onDestroy.
		mViewPager.setAdapter(null);
		mViews.removeAll(mViews);
		mViewPager = null;
		mViews = null;
		setContentView(R.layout.yzb_view_null);
		System.gc();

		super.onDestroy();
	}

	public void init() {

		Intent intent = getIntent();
		newsid = intent.getStringExtra("newsid");
		newstitle = intent.getStringExtra("newstitle");
		readComment = intent.getStringExtra("readComment");

		// A missing extra becomes "0", so both child screens receive a non-null readComment.
		if (readComment == null)
			readComment = "0";

		mainbg = (LinearLayout) findViewById(R.id.news_comment_bg);
		newsTitle = (TextView) findViewById(R.id.comm_news_title);

		newsTitle.setText(StringUtil.stringQuot(StringUtil.stringFilter(StringUtil.ToDBC(newstitle))));

		MyOnLongClick myOnLongClick = new MyOnLongClick();

		rgComment = (RadioGroup) findViewById(R.id.rgComment);

		// The radio group spans the full window width and each button and the underline take half
		// of it; only the first button gets the computed height.
		ViewGroup.LayoutParams para;
		para = rgComment.getLayoutParams();
		para.width = mRadioWidth;
		rgComment.setLayoutParams(para);

		rgComment.setOnCheckedChangeListener(new onRadioCheckedChanged());
		commNew = (RadioButton) findViewById(R.id.btn_comm_new);
		commNew.setWidth(mRadioWidth / CNRBW);
		commNew.setHeight(hsHeight);
		commNew.setOnLongClickListener(myOnLongClick);
		commHot = (RadioButton) findViewById(R.id.btn_comm_hot);
		commHot.setWidth(mRadioWidth / CNRBW);
		commHot.setOnLongClickListener(myOnLongClick);
		mImageView = (ImageView) findViewById(R.id.img_fouced);

		ViewGroup.LayoutParams paras;
		paras = mImageView.getLayoutParams();
		paras.width = mRadioWidth / CNRBW;
		mImageView.setLayoutParams(paras);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		mViewPager = (ViewPager) findViewById(R.id.vp_news_comments);
		mViewPager.setOnPageChangeListener(new onViewPagerClick());

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		logo = (ImageView) findViewById(R.id.toplogo);
		if (NewsApplication.IsDoneLogo()) {
			logo.setVisibility(View.GONE);
		}

		// With no network the shared service shows its error alert, but setup continues and the
		// screen is still registered.
		if (!DeviceInfoUtils.checkNet())
			neApplication.mainService.AlertNetError(this);

		neApplication.mainService.addActivity(this, "CommentNewsActivity");
	}

	/**
	 * Gives frButton the focused colour and rButton the normal one, choosing night or day variants
	 * from NewsApplication.IsNight().
	 */
	public void changeTextColor(RadioButton frButton, RadioButton rButton) {

		if (NewsApplication.IsNight())
			frButton.setTextColor(getResources().getColor(
					R.color.radiobg_fouced_night));
		else
			frButton.setTextColor(getResources().getColor(
					R.color.radiobg_fouced));

		if (NewsApplication.IsNight())
			rButton.setTextColor(getResources()
					.getColor(R.color.radiobg_night));
		else
			rButton.setTextColor(getResources().getColor(
					R.color.radiobg_normal));
	}

	// ViewPager滑动监听事件
	class onViewPagerClick implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

			switch (state) {
			// 1正在滚动 2页面滚动完毕 0什么都没做
			case ViewPager.SCROLL_STATE_DRAGGING:

				break;

			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			LinearLayout.LayoutParams para;
			para = (LinearLayout.LayoutParams) mImageView.getLayoutParams();

			// Left margin = width * position / 2 + width / 2 * offset; with width 720, position 0
			// and offset 0.5 give 180, and position 1 with offset 0 gives 360. The first term is
			// an integer division before the float term is added.
			para.setMargins((int) (mRadioWidth * position / CNRBW + mRadioWidth / CNRBW * positionOffset),
					0, 0, 0);

			mImageView.setLayoutParams(para);

			// Repeated pulling past the first page closes the screen
			if (position == 0 && positionOffset == 0 && positionOffsetPixels == 0) {

				backDetailCount++;

				if (backDetailCount >= backDetailValue) {
					finish();
				}
			} else {
				backDetailCount = 0;
			}

		}

		@Override
		public void onPageSelected(int position) {

			// Clicking the matching radio button triggers onCheckedChanged, which sets the same
			// page again and updates the tab colours and scroll position.
			if (position == 0) {
				commNew.performClick();
				commNew.isChecked();
			} else if (position == 1) {
				commHot.performClick();
				commHot.isChecked();
			} else if (position < 0) {
				finish();
			}
		}
	}

	// Radiogroup的点击事件响应
	class onRadioCheckedChanged implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Recolours the tabs and moves the pager to the page of the checked button; when the
			// change came from a swipe the pager is already on that page.
			if (checkedId == R.id.btn_comm_new) {
				changeTextColor(commNew, commHot);
				mViewPager.setCurrentItem(0);
			} else if (checkedId == R.id.btn_comm_hot) {
				changeTextColor(commHot, commNew);
				mViewPager.setCurrentItem(1);
			}

			// The scroll target is the tab's left edge minus half the width: with width 720 that
			// is 0 - 360 = -360 for the first tab and 360 - 360 = 0 for the second.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			mHorizontalScrollView.smoothScrollTo(
					(int) mCurrentCheckedRadioLeft - mRadioWidth / CNRBW, 0);

		}
	}

	// 获取当前Radio距屏幕最左边的距离
	private float getCurrentCheckedRadioLeft() {
		// Returns the left edge of the checked tab: 0 for the first, half the width for the
		// second, and 0 when neither is checked.
		if (commNew.isChecked()) {
			return 0;
		} else if (commHot.isChecked()) {
			return mRadioWidth/CNRBW;
		}

		return 0;

	}

	// ViewPager初始化
	public void viewPagerInit() {

		// Each call builds a new page list and adapter; refresh calls it again on a screen that
		// already has them.
		mViews = new ArrayList<View>();
		Intent newsNewIntent = new Intent();

		newsNewIntent.setClass(this, CommentNewActivity.class);
		newsNewIntent.putExtra("newsid", newsid);
		newsNewIntent.putExtra("readComment", readComment);
		Intent newsHotIntent = new Intent();
		newsHotIntent.setClass(this, CommentHotActivity.class);
		newsHotIntent.putExtra("newsid", newsid);
		newsHotIntent.putExtra("readComment", readComment);

		// Page indices 0 and 1 must match the tab mapping in onPageSelected and onCheckedChanged;
		// "comm_new" and "comm_hot" are the ids of the embedded activities in this group.
		mViews.add(0,
				getLocalActivityManager().startActivity("comm_new",
						newsNewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());

		mViews.add(1,
				getLocalActivityManager().startActivity("comm_hot",
						newsHotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());

		commentPagerAdapter = new CommentPagerAdapter(this, mViews);
		mViewPager.setAdapter(commentPagerAdapter);
		mViewPager.setCurrentItem(0);

	}

	class MyOnLongClick implements View.OnLongClickListener {

		/**
		 * A long press on a tab calls newTask on the static instance of the matching embedded
		 * screen when that instance exists; any exception is logged, and returning false leaves
		 * the long press unconsumed.
		 */
		@Override
		public boolean onLongClick(View v) {

			try {
				switch (v.getId()) {
				case R.id.btn_comm_new:
					if (CommentNewActivity.commentNewActivity != null)
						CommentNewActivity.commentNewActivity.newTask();

					break;
				case R.id.btn_comm_hot:

					if (CommentHotActivity.commentHotActivity != null)
						CommentHotActivity.commentHotActivity.newTask();

					break;
				}
			} catch (Exception e) {

				Log.i("CommentNewsActivity:", "置顶异常" + e.toString());
			}
			return false;
		}
	}

	/**
	 * Back finishes the screen; false is returned for every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	/**
	 * Rebuilds both pages, then forces the first tab, its colours and page 0.
	 */
	public void refresh() {
		viewPagerInit();
		changeTextColor(commNew, commHot);
		commNew.performClick();
		commNew.isChecked();
		mViewPager.setCurrentItem(0);
	}
}
