/*
 * Robolectric tests of the app detail activity, built on RecommendBrowseTest's helpers. Each test
 * opens the recommendation page from the menu, waits for the hot tab's first 10 apps, and clicks a
 * row chosen from the same feed page. It then builds AppDetailActivity from the captured intent
 * and checks texts, screenshot slots, the full-screen image pager, back navigation, reading the
 * cached detail offline, and a second intent for another app.
 */
package com.drarivik.kingmob;

import static com.drarivik.kingmob.RecommendBrowseTest.apps;
import static com.drarivik.kingmob.RecommendBrowseTest.list;
import static com.drarivik.kingmob.RecommendBrowseTest.text;
import static com.drarivik.kingmob.RecommendBrowseTest.view;
import static com.drarivik.kingmob.RecommendBrowseTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarivik.kingmob.recommend.AppDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import unnamed.NetStorageUtil;
import unnamed.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

	/** 点热门页签, 等它的第一页 10 个应用 */
	static ListView hot(ShowAppActivity show) {
		((ViewGroup) show.findViewById(ResourceHelper.getId(show, "kmob_recommend_pager_indicator"))).getChildAt(2).performClick();
		// Tab index 2 is the hot tab; the wait ends once exactly 10 apps are listed.
		final ListView lv = list(show, 2);
		until("hot", new Callable<Boolean>() {
			public Boolean call() {
				return apps(lv) == 10;
			}
		});
		return lv;
	}

	@Before
	public void setUp() {
		// Clears SDK singletons so state from an earlier test does not carry over.
		RecommendBrowseTest.freshProcess();
	}

	/**
	 * Walks one app through the detail page: fields from the feed, five visible screenshot slots,
	 * the cached JSON file, the large pager, back handling, and a cached reload with the network
	 * down.
	 */
	@Test
	public void hotRowOpensDetailWithScreenshotsPagerAndBackToHotTab() throws Exception {
		final ShowAppActivity show = RecommendBrowseTest.openFromMenu();
		final ListView lv = hot(show);
		JSONArray page = RecommendBrowseTest.feed("http://feed.example//data/hot-d7-p1.json");
		int pos = 0;
		// Picks the first app with more than 5 thumbnails, so all five slots must be visible. A
		// page without one throws JSONException past the end of the array.
		while (page.getJSONObject(pos).getJSONArray("thumbs").length() <= 5)
			pos++; // 一个截图多于 5 张的应用
		final JSONObject app = page.getJSONObject(pos);
		lv.performItemClick(RecommendBrowseTest.row(lv, pos), pos, pos);
		// Robolectric records started activities without launching them, so the test builds the
		// detail activity from the captured intent.
		Intent next = shadowOf(show).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
		final AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
		final View root = d.getWindow().getDecorView();
		// Description and icon load asynchronously, so both are awaited before the other fields
		// are read.
		until("detail", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return app.getString("desc").equals(text(d, root, "kmob_app_detail_description"))
						&& ((ImageView) view(d, root, "kmob_recomm_app_icon")).getDrawable() != null;
			}
		});
		assertEquals(app.getString("name"), text(d, root, "kmob_recomm_app_title"));
		// Only the yyyy-MM-dd part of the date is expected on screen.
		assertEquals(app.getString("date").substring(0, 10), text(d, root, "kmob_recomm_app_date"));
		assertEquals(app.getString("size"), text(d, root, "kmob_recomm_app_size"));
		assertEquals(app.getString("brief"), text(d, root, "kmob_recomm_app_summary"));
		for (int i = 0; i < 5; i++)
			assertEquals(View.VISIBLE, view(d, root, "kmob_app_img_" + i).getVisibility());
		assertTrue(new File(NetStorageUtil.getFilesDirPath(), "rec_app_" + app.getInt("id") + ".json").isFile());

		// 点第 2 张截图: 全屏大图, 返回键退出大图
		view(d, root, "kmob_app_img_1").performClick();
		ViewPager large = (ViewPager) view(d, root, "kmob_app_detail_img_large");
		assertEquals(View.VISIBLE, large.getVisibility());
		// Tapping slot 1 opens the large pager at index 1 and hides the normal detail view.
		assertEquals(1, large.getCurrentItem());
		assertEquals(5, large.getAdapter().getCount());
		assertEquals(View.GONE, view(d, root, "kmob_app_detail").getVisibility());
		// Back first closes the large view without finishing the activity.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, large.getVisibility());
		assertEquals(View.VISIBLE, view(d, root, "kmob_app_detail").getVisibility());
		assertFalse(d.isFinishing());

		// 标题栏返回: 回到热门页签 (ShowAppActivity 是 singleTask)
		((ViewGroup) show.findViewById(ResourceHelper.getId(show, "kmob_recommend_pager_indicator"))).getChildAt(0).performClick();
		view(d, root, "kmob_title_back").performClick();
		assertTrue(d.isFinishing());
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals(ShowAppActivity.class.getName(), back.getComponent().getClassName());
		// The back intent goes to the existing ShowAppActivity instance, as a singleTask activity
		// would receive it.
		RecommendBrowseTest.shown.newIntent(back);
		assertEquals(2, show.currentTab);
		assertEquals(2, ((ViewPager) show.findViewById(ResourceHelper.getId(show, "kmob_recommend_pager"))).getCurrentItem());
	
		// 断网再打开: 先显示缓存的 rec_app_<id>.json
		java.net.ServerSocket down = RecommendBrowseTest.proxy(false);
		try {
			final AppDetailActivity again = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
			until("cached detail", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return app.getString("desc").equals(text(again, again.getWindow().getDecorView(), "kmob_app_detail_description"));
				}
			});
		} finally {
			// The proxy system properties are process-wide and must be cleared even if the wait
			// fails.
			RecommendBrowseTest.noProxy(down);
		}
	}

	/** 详情页收到另一个应用的 intent: 截图与点开的大图都是新应用的 */
	@Test
	public void newIntentForAnotherAppShowsItsScreenshots() throws Exception {
		final ShowAppActivity show = RecommendBrowseTest.openFromMenu();
		final ListView lv = hot(show);
		JSONArray page = RecommendBrowseTest.feed("http://feed.example//data/hot-d7-p1.json");
		// many is the first app with at least 5 shots and few the first with fewer; each loop
		// throws if no such app exists.
		int many = 0, few = 0;
		while (page.getJSONObject(many).getJSONArray("shots").length() < 5)
			many++;
		while (page.getJSONObject(few).getJSONArray("shots").length() >= 5)
			few++;
		final JSONObject first = page.getJSONObject(many), second = page.getJSONObject(few);
		lv.performItemClick(RecommendBrowseTest.row(lv, many), many, many);
		org.robolectric.android.controller.ActivityController<AppDetailActivity> c =
				Robolectric.buildActivity(AppDetailActivity.class, shadowOf(show).getNextStartedActivity()).setup();
		lv.performItemClick(RecommendBrowseTest.row(lv, few), few, few);
		Intent next = shadowOf(show).getNextStartedActivity();
		final AppDetailActivity d = c.get();
		final View root = d.getWindow().getDecorView();
		until("first detail", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return first.getString("desc").equals(text(d, root, "kmob_app_detail_description"));
			}
		});
		// Opening and closing the first app's large pager leaves old pager data that must be
		// replaced.
		view(d, root, "kmob_app_img_0").performClick(); // 第一个应用的大图, 返回
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Delivered through newIntent to the same activity rather than to a new one.
		c.newIntent(next);
		until("second detail", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return second.getString("desc").equals(text(d, root, "kmob_app_detail_description"));
			}
		});
		int n = second.getJSONArray("shots").length();
		for (int i = 0; i < 5; i++)
			assertEquals(i < n ? View.VISIBLE : View.GONE, view(d, root, "kmob_app_img_" + i).getVisibility());
		view(d, root, "kmob_app_img_0").performClick();
		// The large pager must hold exactly the new app's shots.
		assertEquals(n, ((ViewPager) view(d, root, "kmob_app_detail_img_large")).getAdapter().getCount());
	}
}
