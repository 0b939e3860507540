/*
 * Checks the push integration. Opening a pushed notification must launch the article page for the
 * news id carried as JSON in the broadcast extra, and Back from that page must start the main
 * screen. A second test turns the importantnews preference off and expects push to be stopped
 * after launch. Each test first sets push to the opposite state, so the assertion shows that the
 * launch itself changed it.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.model.News;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 推送 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	@Test
	public void pushedNewsOpensArticleAndBackGoesToMain() throws Exception {
		// Push is stopped first, so that finding it running after launch proves the launch resumed
		// it.
		JPushInterface.stopPush(null);
		TelneVanActivity main = Host.launch();
		assertFalse("push is on by default", JPushInterface.isPushStopped(main));
		ListAdapter a = SettingJobsTest.firstList(main).listView.getAdapter();
		News news = null;
		// Skips adapter rows that are not News, such as a header, and keeps the first News found.
		for (int i = 0; news == null; i++)
			if (a.getItem(i) instanceof News)
				news = (News) a.getItem(i);

		// 用户点开通知: 极光 SDK 向应用发广播
		Application app = RuntimeEnvironment.getApplication();
		// Mimics the SDK's broadcast for an opened notification: the opened action, the package
		// name as category, and a JSON extra naming news_id.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"news_id\":\"" + news.getId() + "\"}"));
		// Lets the main looper run the receiver, which records the activity it starts.
		Host.idle(100);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric records the started activity without creating it, so the test builds the
		// activity from that intent.
		final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		SettingJobsTest.until(() -> shadowOf(detail.myWebView).getJavascriptInterface("news") != null);
		Object bridge = shadowOf(detail.myWebView).getJavascriptInterface("news");
		// The title is read back through the page's news bridge and must equal the pushed item's
		// title.
		assertEquals(news.getTitle(), bridge.getClass().getMethod("getTitle").invoke(bridge));

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		// Back does more than finish the page: it starts TelneVanActivity, whose recorded intent
		// is checked here.
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(TelneVanActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void pushOffStopsPushAtStart() {
		// Push is resumed first, so a stopped state after launch can only come from the false
		// preference.
		JPushInterface.resumePush(null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("importantnews", false).commit();
		TelneVanActivity main = Host.launch();
		assertTrue(JPushInterface.isPushStopped(main));
	}
}
