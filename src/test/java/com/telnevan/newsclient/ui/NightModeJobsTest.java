/*
 * Drives the app through the menu's night-theme switch and checks that each screen follows it. The
 * first news list, the bottom tab bar and the top bar change their backgrounds. An article and its
 * newest-comments page load their night HTML assets. Switching back to day restores the list color
 * and the top bar. Each screen is reached from the one before it, so every check runs in one app
 * session.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 夜间/日间模式 */
@RunWith(RobolectricTestRunner.class)
public class NightModeJobsTest {

	/**
	 * Returns the color of a solid background; it throws ClassCastException if the view's
	 * background is not a ColorDrawable.
	 */
	static int bg(android.view.View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void nightModeSwitchesScreensAndPages() throws Exception {
		TelneVanActivity main = Host.launch();
		final NewsListActivity list = SettingJobsTest.firstList(main);
		int night = main.getResources().getColor(R.color.night_bg);
		int day = main.getResources().getColor(R.color.main_bg_color);
		// Baseline: before any switch the list shows the day color, so the night check below
		// proves a change.
		assertEquals(day, bg(list.listView));

		Host.clickMenu(R.string.menu_theme_night);
		assertTrue(NewsApplication.IsNight());
		assertEquals(night, bg(list.listView));
		// The tab bar and top bar are static fields. The shadow reports which drawable resource
		// each background was inflated from.
		assertEquals(R.drawable.main_tabbar_bg_night, shadowOf(TelneVanActivity.mainTabGV.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.topbg_night, shadowOf(NewsMainActivity.topbg.getBackground()).getCreatedFromResId());

		// 文章页用夜间页面
		list.listView.performItemClick(list.listView, 3, 0);
		DetailNewsActivity detail = SettingJobsTest.follow(list, DetailNewsActivity.class);
		final WebView web = (WebView) ((ViewFlipper) detail.findViewById(R.id.ViewFlipper)).getCurrentView();
		// The page loads its HTML asynchronously, so the test waits until some URL is recorded
		// before comparing it.
		SettingJobsTest.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/news_night.html", shadowOf(web).getLastLoadedUrl());

		// 评论页用夜间页面
		detail.findViewById(R.id.comment_img).performClick();
		CommentNewsActivity comments = SettingJobsTest.follow(detail, CommentNewsActivity.class);
		// The comments screen hosts child activities, and "comm_new" picks the newest-comments
		// one.
		final Activity newest = Host.child(comments, "comm_new");
		final WebView page = (WebView) newest.findViewById(R.id.commentWebView);
		SettingJobsTest.until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/comment_night.html", shadowOf(page).getLastLoadedUrl());

		// 日间
		Host.clickMenu(R.string.menu_theme_day);
		// After day is chosen, the list color and the top bar drawable both return to their day
		// values.
		assertEquals(day, bg(list.listView));
		assertEquals(R.drawable.topbg, shadowOf(NewsMainActivity.topbg.getBackground()).getCreatedFromResId());
	}
}
