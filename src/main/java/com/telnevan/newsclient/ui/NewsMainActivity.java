/*
 * Builds the app's main news screen. A row of radio buttons at the top acts as column tabs, and
 * below it a ViewPager shows one list screen per column. onCreate measures the window and works
 * out the tab height, loads the column order from the database, then calls init to build the tab
 * row and listeners and viewPagerInit to create the pages. Tabs and pages drive each other:
 * checking a tab moves the pager and scrolls the tab strip, and selecting a page clicks its tab.
 * Both directions depend on each column's order number being its child index in the radio group
 * and its index in the page list.
 */
package com.telnevan.newsclient.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.adapter.NewsPagerAdapter;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.db.ColumnOrderDBHelper;
import com.telnevan.newsclient.model.ColumnOrder;
import com.telnevan.newsclient.util.DeviceInfoUtils;
import com.telnevan.newsclient.util.WindowWH;
import com.telnevan.newsclient.view.SetReadTheme;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Most views and the column list are static fields, so they outlive this instance and other
 * screens can reach them. The list screens are likewise reached through their own static fields.
 */
public class NewsMainActivity extends BaseActivity {
	SharedPreferences settings;
	public static RadioButton mRadioButtonSelected;
	/**
	 * Number of tabs that fit across the window. Each tab is the window width divided by this, so
	 * 720 / 5 = 144 px.
	 */
	public static final int RBW = 5;
	public static ImageView mImageView;
	public static HorizontalScrollView mHorizontalScrollView;
	public static RelativeLayout topbg;
	public static ImageView logo;
	public static ImageView menu_more;
	static ViewPager mViewPager;
	private ArrayList<View> mViews;
	private ColumnOrderDBHelper columnOrderDBHelper;
	private NewsPagerAdapter pagerAdapter;
	private static int mRadioWidth;
	private static int hsHeight;
	NewsApplication newsApplication;
	/**
	 * One flag per column, cleared by preload the first time that column is selected. The reload
	 * and the analytics event therefore run once per activity instance.
	 */
	private boolean IsFirst0 = true;
	private boolean IsFirst1 = true;
	private boolean IsFirst2 = true;
	private boolean IsFirst3 = true;
	private boolean IsFirst4 = true;
	private static List<ColumnOrder> columnOrders;
	private static int columnCount;
	private float mCurrentCheckedRadioLeft;
	/**
	 * Counts consecutive onPageScrolled calls that sit at rest on the last page. When it reaches
	 * showSidemenuValue, the side menu opens.
	 */
	private int showSidemenuCount = 0;
	private int showSidemenuValue = 5;
	public static RadioGroup mRadioGroup;
	private SetReadTheme setReadTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole window width becomes the radio group's width. Each tab takes one RBW-th of it.
		mRadioWidth = WindowWH.getWindowWidth(NewsMainActivity.this);
		hsHeight = WindowWH.getWindowHeight(NewsMainActivity.this);
		Log.i("mRadioWidth::", (mRadioWidth + "hsHeight::" + hsHeight));
		// Derive the tab bar height from the screen height (the nearest listed height below it)
		if (hsHeight > 960) {
			// For example, a 1280 px height gives 1280 / 22 = 58 px. Because the first test is
			// strictly greater than 960, only a height of exactly 960 reaches the next branch,
			// which gives 60.
			hsHeight = hsHeight / 22;
		} else if (hsHeight >= 960) {
			hsHeight = hsHeight / 16;
		} else if (hsHeight >= 854) {
			hsHeight = hsHeight / 15;
		} else if (hsHeight >= 800) {
			hsHeight = hsHeight / 15;
		} else if (hsHeight >= 720) {
			hsHeight = hsHeight / 14;
		} else if (hsHeight >= 640) {
			hsHeight = hsHeight / 13;
		} else if (hsHeight >= 480) {
			hsHeight = hsHeight / 13;
		} else {
			hsHeight = hsHeight / 10;
		}
		MobclickAgent.onError(NewsMainActivity.this);
		setContentView(R.layout.main);
		newsApplication = (NewsApplication) this.getApplication();
		newsApplication.mainService.addActivity(this, "NewsMainActivity");
		columnOrderDBHelper = new ColumnOrderDBHelper(this);
		// If the query returns null, columnCount keeps its earlier static value, and
		// initColumnsRadioButton queries once more.
		columnOrders = columnOrderDBHelper.getColumnOrder(0);
		if (columnOrders != null) {
			columnCount = columnOrders.size();
		}
		init();
		viewPagerInit();
		// The night theme is applied after init and viewPagerInit, so it overrides the colours set
		// while the views were built.
		if (NewsApplication.IsNight()) {
			setReadTheme = new SetReadTheme(this);
			setReadTheme.newsMainActivityNightBg();
			setReadTheme.RadioButtonNightBg();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	public void init() {
		mRadioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);

		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mRadioGroup.getLayoutParams();
		para.width = mRadioWidth;
		mRadioGroup.setLayoutParams(para);
		mRadioGroup.setOnCheckedChangeListener(new onRadioCheckedChanged());
		// A button with id 0 that is not added to the group. Until a tab is checked, it stands for
		// the first column, and its text and id feed the logo's back-to-top action and the scroll
		// position.
		mRadioButtonSelected = new RadioButton(this);
		mRadioButtonSelected.setId(0);
		mRadioButtonSelected.setTag(0);
		mRadioButtonSelected.setText("最新");
		mRadioButtonSelected.setTextAppearance(this, R.style.radioButton);
		mRadioButtonSelected.setVisibility(View.VISIBLE);
		mRadioButtonSelected.setWidth(mRadioWidth / RBW);
		mRadioButtonSelected.setHeight(hsHeight);
		mRadioButtonSelected.setTextColor(this.getResources().getColor(
				R.color.color_black));
		mRadioButtonSelected.setBackgroundColor((this.getResources()
				.getColor(R.color.transparent)));
		mRadioButtonSelected.isChecked();
		this.initColumnsRadioButton();
		mImageView = (ImageView) findViewById(R.id.img1);
		RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		paras.width = mRadioWidth / RBW;
		paras.height = hsHeight;
		mImageView.setLayoutParams(paras);
		mImageView.setPadding(7, 5, 7, 3);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.mydriverespager);
		mViewPager.setOnPageChangeListener(new onViewPagerClick());
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		topbg = (RelativeLayout) findViewById(R.id.topbg);
		logo = (ImageView) findViewById(R.id.toplogo);
		// Scrolls the current column's list back to its first item. Any exception from reaching
		// another screen's static list is logged, not thrown.
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					quickBackTop(mRadioButtonSelected.getText().toString());
				} catch (Exception e) {
					Log.i("NewsMainActivity:", "置顶异常,详细：" + e.toString());
				}
			}
		});
		menu_more = (ImageView) findViewById(R.id.menu_more);
		menu_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the side menu held by TelneVanActivity: it hides the menu if it is
				// shown, and shows it otherwise.
				if (TelneVanActivity.slidingMenu.getMenu().isShown()) {
					TelneVanActivity.slidingMenu.showContent();
				} else {
					TelneVanActivity.slidingMenu.showMenu();
				}
			}
		});
		if (!DeviceInfoUtils.checkNet()) {
			newsApplication.mainService.AlertNetError(NewsMainActivity.this);
		}
	}

	public void initColumnsRadioButton() {
		if (columnOrders == null) {
			columnOrders = columnOrderDBHelper.getColumnOrder(0);
			if (columnOrders != null) {
				columnCount = columnOrders.size();
			}
		}
		for (ColumnOrder columnOrder : columnOrders) {
			RadioButton mRadioButton = new RadioButton(this);
			// The id, tag and group index all equal the order number. onCheckedChanged relies on
			// this when it calls getChildAt(checkedId).
			mRadioButton.setId(columnOrder.getColumnOrderNum());
			mRadioButton.setTag(columnOrder.getColumnOrderNum());
			mRadioButton.setText(columnOrder.getColumnOrderTitle());
			mRadioButton.setTextAppearance(this, R.style.radioButton);
			mRadioButton.setVisibility(View.VISIBLE);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(mRadioWidth / 5,
					hsHeight);
			layoutParams.gravity = Gravity.CENTER;
			mRadioButton.setLayoutParams(layoutParams);
			// A transparent button drawable hides the radio circle, so each tab shows only its
			// centred text.
			mRadioButton.setButtonDrawable(android.R.color.transparent);
			mRadioButton.setGravity(Gravity.CENTER);
			mRadioButton.setTextSize(18);
			mRadioButton.setPadding(5, 5, 5, 5);
			if (NewsApplication.IsNight()) {
				mRadioButton.setTextColor(this.getResources().getColor(
						R.color.radiobg_night));
			} else {
				mRadioButton.setTextColor(this.getResources().getColor(
						R.color.radiobg_normal));
			}
			mRadioButton.setBackgroundColor((this.getResources()
					.getColor(R.color.transparent)));
			if (columnOrder.getColumnOrderNum() == mRadioButtonSelected.getId()) {
				mRadioButton.isChecked();
			}
			// addView with an index needs that index to be no greater than the current child
			// count. Order numbers must therefore arrive in ascending order from 0 with no gaps.
			mRadioGroup.addView(mRadioButton, columnOrder.getColumnOrderNum());
		}
	}

	private float getCurrentCheckedRadioLeft() {
		// The integer product is divided before it becomes a float. With id 3 and a width of 720,
		// this gives 3 * 720 / 5 = 432.
		return (mRadioButtonSelected.getId() * mRadioWidth / RBW);
	}

	private void viewPagerInit() {
		// The argument only sets the capacity. Each add(index, view) below needs the index to be
		// no greater than the current size, so columns must come in ascending order from 0, and
		// each must match one of the five titles.
		mViews = new ArrayList<View>(columnCount);
		for (ColumnOrder columnOrder : columnOrders) {
			if (columnOrder.getColumnOrderTitle().equals("最新")) {
				// Starts the column's list screen, using its order number as the id. The screen's
				// decor view becomes the page. With FLAG_ACTIVITY_REORDER_TO_FRONT, an existing
				// instance is brought forward rather than started again.
				mViews.add(columnOrder.getColumnOrderNum(), getLocalActivityManager()
						.startActivity(
								String.valueOf(columnOrder.getColumnOrderNum()),
								new Intent(NewsMainActivity.this,
										NewsListActivity.class).addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
						.getDecorView());
			} else if (columnOrder.getColumnOrderTitle().equals("硬件")) {
				mViews.add(columnOrder.getColumnOrderNum(), getLocalActivityManager()
						.startActivity(
								String.valueOf(columnOrder.getColumnOrderNum()),
								new Intent(NewsMainActivity.this,
										NewsListHardware.class).addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
						.getDecorView());
			} else if (columnOrder.getColumnOrderTitle().equals("软件")) {
				mViews.add(columnOrder.getColumnOrderNum(), getLocalActivityManager()
						.startActivity(
								String.valueOf(columnOrder.getColumnOrderNum()),
								new Intent(NewsMainActivity.this,
										NewsListSoftware.class).addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
						.getDecorView());
			} else if (columnOrder.getColumnOrderTitle().equals("手机")) {
				mViews.add(columnOrder.getColumnOrderNum(), getLocalActivityManager()
						.startActivity(
								String.valueOf(columnOrder.getColumnOrderNum()),
								new Intent(NewsMainActivity.this,
										NewsListPhone.class).addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
						.getDecorView());
			} else if (columnOrder.getColumnOrderTitle().equals("科技")) {
				mViews.add(columnOrder.getColumnOrderNum(), getLocalActivityManager()
						.startActivity(
								String.valueOf(columnOrder.getColumnOrderNum()),
								new Intent(NewsMainActivity.this,
										NewsListTech.class).addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
						.getDecorView());
			}
		}
		pagerAdapter = new NewsPagerAdapter(this, mViews);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Matches the tab text to a list screen and moves that screen's list to item 0, but only if
	 * its static instance exists. An unknown title falls back to the newest-news list.
	 */
	private void quickBackTop(String selectedColumn) {
		if (selectedColumn.equals("最新")) {
			if (NewsListActivity.newsListActivity != null) {
				NewsListActivity.listViewbg.setSelection(0);
			}
		} else if (selectedColumn.equals("硬件")) {
			if (NewsListHardware.newsListHardware != null) {
				if (NewsListHardware.listViewbg != null) {
					NewsListHardware.listViewbg.setSelection(0);
				}
			}
		} else if (selectedColumn.equals("软件")) {
			if (NewsListSoftware.newsListSoftware != null) {
				if (NewsListSoftware.listViewbg != null) {
					NewsListSoftware.listViewbg.setSelection(0);
				}
			}
		} else if (selectedColumn.equals("手机")) {
			if (NewsListPhone.newsListPhone != null) {
				if (NewsListPhone.listViewbg != null) {
					NewsListPhone.listViewbg.setSelection(0);
				}
			}
		} else if (selectedColumn.equals("科技")) {
			if (NewsListTech.newsListTech != null) {
				if (NewsListTech.listViewbg != null) {
					NewsListTech.listViewbg.setSelection(0);
				}
			}
		} else {
			if (NewsListActivity.newsListActivity != null) {
				NewsListActivity.listViewbg.setSelection(0);
			}
		}
	}

	/**
	 * Runs only on the first selection of each column. It asks the column's screen to reload if
	 * that screen exists, refreshes its adapter and sends an analytics event named after the
	 * column. The newest-news column only refreshes its adapter.
	 */
	private void preload(String selectedColumn) {
		if (selectedColumn.equals("最新")) {
			if (IsFirst0) {
				if (NewsListActivity.newsAdapterbg != null) {
					NewsListActivity.newsAdapterbg.notifyDataSetChanged();
				}
				IsFirst0 = false;
				MobclickAgent
						.onEvent(NewsMainActivity.this, "NewNews");
			}
		} else if (selectedColumn.equals("硬件")) {
			if (IsFirst1) {
				if (NewsListHardware.newsListHardware != null)
					NewsListHardware.newsListHardware.reLoadNewsListHardware();
				if (NewsListHardware.newsAdapterbg != null) {
					NewsListHardware.newsAdapterbg.notifyDataSetChanged();
				}
				IsFirst1 = false;
				MobclickAgent
						.onEvent(NewsMainActivity.this, "HardwareNews");
			}
		} else if (selectedColumn.equals("软件")) {
			if (IsFirst2) {
				if (NewsListSoftware.newsListSoftware != null)
					NewsListSoftware.newsListSoftware.reLoadNewsListSoftware();
				if (NewsListSoftware.newsAdapterbg != null) {
					NewsListSoftware.newsAdapterbg.notifyDataSetChanged();
				}
				IsFirst2 = false;
				MobclickAgent
						.onEvent(NewsMainActivity.this, "SoftwareNews");
			}
		} else if (selectedColumn.equals("手机")) {
			if (IsFirst3) {
				if (NewsListPhone.newsListPhone != null)
					NewsListPhone.newsListPhone.reLoadNewsListSoftware();
				if (NewsListPhone.newsAdapterbg != null) {
					NewsListPhone.newsAdapterbg.notifyDataSetChanged();
				}
				IsFirst3 = false;
				MobclickAgent
						.onEvent(NewsMainActivity.this, "PhoneNews");
			}
		} else if (selectedColumn.equals("科技")) {
			if (IsFirst4) {
				if (NewsListTech.newsListTech != null)
					NewsListTech.newsListTech.reLoadNewsListSoftware();
				if (NewsListTech.newsAdapterbg != null) {
					NewsListTech.newsAdapterbg.notifyDataSetChanged();
				}
				IsFirst4 = false;
				MobclickAgent
						.onEvent(NewsMainActivity.this, "TechNews");
			}
		}
	}

	class onRadioCheckedChanged implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked id is used as a child index, which matches because
			// initColumnsRadioButton adds each button at the index equal to its id.
			mRadioButtonSelected = (RadioButton) group.getChildAt(checkedId);
			preload(mRadioButtonSelected.getText().toString());
			mViewPager.setCurrentItem(checkedId);
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			// Scrolls so that the tab before the selected one stays visible. For id 3 at a width
			// of 720, this is 432 - 144 = 288. For id 0 the value is negative, and
			// HorizontalScrollView clamps it to 0.
			mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
					- mRadioWidth / RBW, 0);
		}
	}

	class onViewPagerClick implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Slides the indicator image under the tabs as the page moves. With a width of 720,
			// position 1 and an offset of 0.5, the left margin is 144 + 72 = 216 px.
			RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
			paras.setMargins(
					(int) ((mRadioWidth * position / RBW) + (mRadioWidth / RBW * positionOffset)),
					0, 0, 0);
			mImageView.setLayoutParams(paras);
			// Repeated overscroll past the last page opens the side menu
			if (position == columnCount - 1 && positionOffset == 0 && positionOffsetPixels == 0) {
				// Any scroll that is not at rest on the last page resets the count. The menu opens
				// only after five such calls in a row.
				showSidemenuCount++;
				if (showSidemenuCount >= showSidemenuValue) {
					TelneVanActivity.slidingMenu.showMenu();
				}
			} else {
				showSidemenuCount = 0;
			}
		}

		@Override
		public void onPageSelected(int position) {
			mRadioButtonSelected = (RadioButton) mRadioGroup
					.getChildAt(position);
			// performClick checks this tab, which fires onCheckedChanged. That call preloads the
			// column and scrolls the tab strip; setting the pager to the page it already shows
			// changes nothing.
			mRadioButtonSelected.performClick();
			mRadioButtonSelected.isChecked();
		}
	}
}
