/*
 * Three-page recommendation screen built on a ViewPager. The indicator buttons and page swipes
 * both end in onPageSelected, which records currentTab, highlights the matching indicator child
 * and fires that page's registered TabCallback. The starting page comes from the intent's type
 * extra, both on create and on onNewIntent. A title button offers to download or install the
 * helper package named in DAEMON, and it is hidden when that package is already installed.
 */
package com.drarivik.kingmob;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kingmob.recommend.RecommendManager;

import java.io.File;
import java.util.Vector;

import unnamed.AppListHost;
import unnamed.CommonUtils;
import unnamed.DismissDialogListener;
import unnamed.InstallDialogClickListener;
import unnamed.NetStorageUtil;
import unnamed.FragmentListPagerAdapter;
import unnamed.HotListFragment;
import unnamed.RankListFragment;
import unnamed.ResourceHelper;
import unnamed.TabCallback;

/**
 * 应用推荐页：精品（含专题横幅）、排行、热门三个页签。
 * 排行与热门在第一次显示时才加载；带 type 重新打开时切到对应页签。
 */
public class ShowAppActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/** 当前页签 */
	public int currentTab;
	/**
	 * There is one slot per page index, 0 to 2, filled by registerTabCallback. A null slot means
	 * selecting that page only updates the indicator.
	 */
	private final TabCallback[] tabCallbacks = new TabCallback[3];
	private ViewPager pager;
	private ViewGroup indicator;
	private View offer;
	static final String DAEMON = "com.drarivik.ShouJiKong.AndroidDaemon";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecommendManager.getInstance(getApplicationContext());
		setContentView(ResourceHelper.getLayoutId(this, "kmob_activity_show_app"));
		((TextView) findViewById(ResourceHelper.getId(this, "kmob_title_name"))).setText(ResourceHelper.getString(this, "kmob_sdk_name"));
		// 助手应用没装时, 标题右侧的按钮提供它: 下载, 或已下载时安装
		offer = findViewById(ResourceHelper.getId(this, "kmob_title_right"));
		if (CommonUtils.isPackageInstalled(this, DAEMON))
			offer.setVisibility(View.GONE);
		else
			offer.setOnClickListener(this);
		findViewById(ResourceHelper.getId(this, "kmob_title_back")).setOnClickListener(this);
		indicator = (ViewGroup) findViewById(ResourceHelper.getId(this, "kmob_recommend_pager_indicator"));
		// The child index of each indicator button is used as the page index, both here and in
		// onClick and onPageSelected, so the layout must list its buttons in page order.
		for (int i = 0; i < indicator.getChildCount(); i++)
			indicator.getChildAt(i).setOnClickListener(this);
		Vector fragments = new Vector();
		fragments.add(new AppListHost());
		fragments.add(new RankListFragment());
		fragments.add(new HotListFragment());
		pager = (ViewPager) findViewById(ResourceHelper.getId(this, "kmob_recommend_pager"));
		// With three pages and an offscreen limit of 2, every page is kept once it has been
		// created, so swiping never tears down a neighbouring fragment.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		pager.setOnPageChangeListener(this);
		showTab(tabOf(getIntent()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the new type extra, not the
		// one from the first launch.
		setIntent(intent);
		showTab(tabOf(intent));
	}

	/** 入口类型对应的页签：111 排行，115 热门，其它精品 */
	private static int tabOf(Intent intent) {
		int type = intent.getIntExtra("type", 110);
		// For example, type 115 gives page 2 and type 111 gives page 1. A missing extra falls back
		// to 110, which gives page 0.
		return type == 111 ? 1 : type == 115 ? 2 : 0;
	}

	private void showTab(int tab) {
		// ViewPager does not report a selection when asked for the page it already shows. Calling
		// the listener directly makes sure the indicator and the callback still run, for example
		// for page 0 on first launch.
		if (pager.getCurrentItem() == tab)
			onPageSelected(tab);
		else
			pager.setCurrentItem(tab);
	}

	/** 排行、热门页签注册第一次显示时的加载回调 */
	public void registerTabCallback(TabCallback callback, int index) {
		// index must be 0, 1 or 2, or the array store throws ArrayIndexOutOfBoundsException. A
		// later call for the same index replaces the earlier callback.
		tabCallbacks[index] = callback;
	}

	@Override
	public void onPageSelected(int position) {
		currentTab = position;
		for (int i = 0; i < indicator.getChildCount(); i++)
			indicator.getChildAt(i).setSelected(i == position);
		// onTabLoaded runs on every selection of the page, not only the first, so any run-once
		// behaviour has to live inside the callback.
		if (tabCallbacks[position] != null)
			tabCallbacks[position].onTabLoaded();
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getId(this, "kmob_title_back")) {
			finish();
			return;
		}
		if (v == offer) {
			// If the helper's APK already exists at the storage path, the positive button reads
			// install; otherwise it reads download. The listener gets !downloaded, so it is told
			// whether a download is still needed.
			boolean downloaded = new File(NetStorageUtil.getApkPath(DAEMON)).exists();
			new AlertDialog.Builder(this)
					.setTitle(ResourceHelper.getString(this, "kmob_app_announcement"))
					.setPositiveButton(ResourceHelper.getString(this, downloaded ? "kmob_btn_install_text" : "kmob_btn_download_text"),
							new InstallDialogClickListener(this, !downloaded, getApplicationContext()))
					.setNegativeButton(ResourceHelper.getString(this, "kmob_btn_cancel_text"), new DismissDialogListener(this))
					.show();
			return;
		}
		// A click on an indicator child only moves the pager. The highlight and the callback
		// follow through onPageSelected.
		for (int i = 0; i < indicator.getChildCount(); i++)
			if (v == indicator.getChildAt(i))
				pager.setCurrentItem(i);
	}
}
