/*
 * Hosts three comment pages in a ViewPager, each page being the decor view of a child activity
 * started through the local activity manager, under a RadioGroup tab strip with a sliding
 * ImageView indicator. Tabs and pages drive each other: checking a radio button recolors the
 * labels, moves the pager and scrolls the strip, while selecting a page performs a click on the
 * matching button, which fires onCheckedChanged when that button was not already checked. Reaching
 * the third page starts a task that resets the reply count, hides the badge and rebuilds the right
 * menu of TelneVanActivity. onCreate must call init before viewPagerInit and checkIsNight, because
 * those use the pager, views and sizes that init sets up.
 */
package com.telnevan.newsclient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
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
import com.telnevan.newsclient.asynctask.GetCommsReplyNumsTask;
import com.telnevan.newsclient.asynctask.ResetCommsReplyNumsTask;
import com.telnevan.newsclient.db.RightMenuHelper;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CommentsMainActivity extends BaseActivity {
	private ArrayList<View> mViews;
	
	private LinearLayout main_comment_bg;
	private TextView main_comment_title;
	public static CommentsMainActivity commentsMainActivity =null;
	
	private CommentPagerAdapter commentPagerAdapter;
	private RadioGroup rgComment;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageView;
	private RadioButton commDay,commWeek,commMy;
	
	public static ViewPager mViewPager;
	private BadgeView badge;

	private int mRadioWidth;
	private int hsHeight;
	private float mCurrentCheckedRadioLeft;

	public final static int CRBW = 3; // 总共要显示radiobutton的数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRadioWidth = WindowWH.getWindowWidth(this); // 得到屏幕的宽度
		hsHeight = WindowWH.getWindowHeight(this);
		// Tab height is a fraction of the screen height chosen by band, with integer division:
		// 1280 gives 64, 600 gives 35, exactly 480 gives 32, and 320 gives 35.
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
		setContentView(R.layout.main_comments);
		init();
		viewPagerInit();
		// The "myCommReply" extra equal to "mycomm" opens straight on the own-comments page and
		// sends message 2 to the myComment handler of the main activity; any other value, or none,
		// opens the first page.
		mycomm=getIntent().getStringExtra("myCommReply");
		if("mycomm".equals(mycomm)){
			mViewPager.setCurrentItem(2);
			TelneVanActivity.telneVanActivity.myComment.sendEmptyMessage(2);
		}else{
			mViewPager.setCurrentItem(0);
		}
		checkIsNight();
		newsApplication = (NewsApplication)getApplication();
		// The registration name is the key that getActivityByName looks up, as done for
		// TelneVanActivity when the third page is selected.
		newsApplication.mainService.addActivity(this, "CommentsMainActivity");
	}

	
	/**
	 * Only night colors are applied here, and the day look comes from the layout; the first tab
	 * gets the focused color, matching the first page.
	 */
	public void checkIsNight(){
		if (NewsApplication.IsNight()) {
			
			main_comment_bg.setBackgroundColor(Color.parseColor("#1f1f1f"));
			main_comment_title.setTextColor(Color.parseColor("#B0B0B0"));
			mHorizontalScrollView.setBackgroundColor(Color.parseColor("#1f1f1f"));
			main_comment_title
					.setBackgroundResource(R.drawable.topbg_night);
			mImageView.setBackgroundColor(getResources().getColor(R.color.radiobg_fouced_night));
			commDay.setTextColor(getResources().getColor(R.color.radiobg_fouced_night));
			commWeek.setTextColor(getResources().getColor(R.color.radiobg_night));
			commMy.setTextColor(getResources().getColor(R.color.radiobg_night));
		}
	}
	
	//初始化
	public void init() {
		main_comment_bg = (LinearLayout) findViewById(R.id.main_comment_bg);
		main_comment_title = (TextView) findViewById(R.id.main_comment_title);
		rgComment = (RadioGroup) findViewById(R.id.rgComment);

		ViewGroup.LayoutParams para;
		// The group spans the full screen width and each button takes a third of it, so a 720 px
		// screen gives 240 px tabs and a 240 px indicator.
		para = rgComment.getLayoutParams();
		para.width = mRadioWidth;
		rgComment.setLayoutParams(para);

		// The badge is attached to the tab group, and GetCommsReplyNumsTask fills it in the
		// background.
		badge = new BadgeView(this, rgComment);
		
		GetCommsReplyNumsTask replyNums = new GetCommsReplyNumsTask(this, badge);
		replyNums.execute();
		
		rgComment.setOnCheckedChangeListener(new onRadioCheckedChanged());

		commDay = (RadioButton) findViewById(R.id.btn_comm_day);
		commDay.setWidth(mRadioWidth / CRBW);
		commDay.setHeight(hsHeight);
		commWeek = (RadioButton) findViewById(R.id.btn_comm_week);
		commWeek.setWidth(mRadioWidth / CRBW);
		commDay = (RadioButton) findViewById(R.id.btn_comm_day);
		commDay.setWidth(mRadioWidth / CRBW);
		commMy = (RadioButton) findViewById(R.id.btn_my_comm);
		commMy.setWidth(mRadioWidth / CRBW);

		mImageView = (ImageView) findViewById(R.id.img_fouced);
		para = mImageView.getLayoutParams();
		para.width = mRadioWidth / CRBW;
		mImageView.setLayoutParams(para);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		mViewPager = (ViewPager) findViewById(R.id.vp_news_comments);
		mViewPager.setOnPageChangeListener(new onViewPagerClick());// 注册监听
		settings = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	//改变几个RadioButton颜色
	public void changeTextColor(RadioButton frButton, RadioButton rButton,
			RadioButton thirdButton) {
		if (NewsApplication.IsNight()) {
			frButton.setTextColor(getResources().getColor(
					R.color.radiobg_fouced_night));
		} else {
			frButton.setTextColor(getResources().getColor(
					R.color.radiobg_fouced));
		}

		if (NewsApplication.IsNight()) {
			rButton.setTextColor(getResources().getColor(
					R.color.radiobg_night));
		} else {
			rButton.setTextColor(getResources().getColor(
					R.color.radiobg_normal));
		}

		if (NewsApplication.IsNight()) {
			thirdButton.setTextColor(getResources().getColor(
					R.color.radiobg_night));
		} else {
			thirdButton.setTextColor(getResources().getColor(
					R.color.radiobg_normal));
		}
	}

	class onRadioCheckedChanged implements RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.btn_comm_day) {
				changeTextColor(commDay, commWeek, commMy);
				mViewPager.setCurrentItem(0);
			} else if (checkedId == R.id.btn_comm_week) {
				changeTextColor(commWeek, commDay, commMy);
				mViewPager.setCurrentItem(1);
			} else if (checkedId == R.id.btn_my_comm) {
				changeTextColor(commMy, commWeek, commDay);
				mViewPager.setCurrentItem(2);
				
				ResetCommsReplyNumsTask resdNums=new ResetCommsReplyNumsTask(CommentsMainActivity.this);
				resdNums.execute();
				badge.hide();
			}
			// Scrolls so the checked tab sits one tab width from the left where the strip allows:
			// on a 720 px screen the third tab (left 480) scrolls to 240.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			mHorizontalScrollView.smoothScrollTo(
					(int) mCurrentCheckedRadioLeft - mRadioWidth / CRBW, 0);
		}

	}

	class onViewPagerClick implements ViewPager.OnPageChangeListener {

		/**
		 * All scroll states are ignored, and the indicator is moved only in onPageScrolled.
		 */
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			default:
				break;
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The indicator's left margin follows the drag: on a 720 px screen, position 1 with
			// offset 0.5 gives 240 + 120 = 360 px.
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) mImageView
					.getLayoutParams();
			para.setMargins(
					(int) (mRadioWidth * position / CRBW + mRadioWidth
							/ CRBW * positionOffset), 0, 0, 0);
			mImageView.setLayoutParams(para);
		}

		/**
		 * performClick checks the matching radio button, so the label colors and the strip scroll
		 * stay in step with swipes.
		 */
		public void onPageSelected(int position) {
			if (position == 0) {
				commDay.performClick();
				commDay.isChecked();
			} else if (position == 1) {
				commWeek.performClick();
				commWeek.isChecked();
			} else if (position == 2) {
				commMy.performClick();
				commMy.isChecked();
				
				ResetCommsReplyNumsTask resdNums=new ResetCommsReplyNumsTask(CommentsMainActivity.this);
				resdNums.execute();
				badge.hide();
				
				// Finds the main activity through the shared service by its registered name and
				// rebuilds its right menu from RightMenuHelper, using the current night mode and
				// the adapter's isStop flag.
				NewsApplication newsapp = (NewsApplication)getApplicationContext();
				TelneVanActivity telneVan =(TelneVanActivity)newsapp.mainService.getActivityByName("TelneVanActivity");
				telneVan.rightMenusAdapter.refrenshRead(RightMenuHelper.getRightMenus(NewsApplication.IsNight(), telneVan.rightMenusAdapter.isStop, true));
			}
		}
	}

	/**
	 * Returns the left x in pixels of the checked tab, for example 0, 240 or 480 on a 720 px
	 * screen, and 0 when no tab is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (commDay.isChecked()) {
			return 0;
		} else if (commWeek.isChecked()) {
			return mRadioWidth / CRBW;
		} else if (commMy.isChecked()) {
			return mRadioWidth * 2 / CRBW;
		}
		return 0;
	}

	ArrayList<String> arrayList = new ArrayList<String>();


	/**
	 * Page order 0, 1, 2 must match the indexes used by the radio listener, onPageSelected and
	 * onCreate; the string ids are the keys under which the local activity manager keeps each
	 * child.
	 */
	public void viewPagerInit(){
		mViews = new ArrayList<View>();
			mViews.add(
					0,
					getLocalActivityManager()
							.startActivity(
									"comm_day",
									new Intent(this, CommentsDayActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
			mViews.add(
					1,
					getLocalActivityManager()
							.startActivity(
									"comm_week",
									new Intent(this, CommentsWeekActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
			mViews.add(
					2,
					getLocalActivityManager()
							.startActivity(
									"comm_month",
									new Intent(this, CommentsMyActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());

		commentPagerAdapter = new CommentPagerAdapter(this, mViews);
		mViewPager.setAdapter(commentPagerAdapter);
	}
	
	private String mycomm="";
	SharedPreferences settings;
	NewsApplication newsApplication;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key, so no key is reported as
		// handled here.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			finish();
		}
		return false;
	}
	
	
	/**
	 * Analytics and push SDK sessions are paused and resumed together with the activity.
	 */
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
	protected void onRestart() {
		super.onRestart();

	}
	
	
}
