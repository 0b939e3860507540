/*
 * Robolectric tests of the settings screen opened from the right-hand menu. follow() takes the
 * intent an activity just started and builds that activity. clickPref() finds a preference's row
 * in the PreferenceActivity list and clicks it, so the screen's own click handling runs. The tests
 * check that chosen values are stored and change the news list, the article font and posted
 * comments. They also cover cache clearing, update check, feedback and about, and which start-up
 * actions depend on the update-check and Wi-Fi download settings.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.logic.CommentsHelper;
import com.telnevan.newsclient.model.HttpUrls;
import com.telnevan.newsclient.util.HttpDownloader;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.fb.ConversationActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** 设置页 (右侧菜单 设置) */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	static void until(Callable<Boolean> c) {
		// Fails the test if the condition is still false after 30 s, rather than ignoring
		// idleUntil's result.
		assertTrue(Host.idleUntil(c, 30000));
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the recorded intent; null means nothing was started
		// since the last call.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** 像用户点设置列表里的一行 */
	static void clickPref(PreferenceActivity s, String key) {
		Preference p = s.findPreference(key);
		ListView lv = s.getListView();
		ListAdapter a = lv.getAdapter();
		// Items of the list adapter are compared by identity with the Preference object, so the
		// row found is that preference's own row.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == p) {
				lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
				return;
			}
		// Reached when no row holds the preference, which includes a key that findPreference does
		// not resolve.
		throw new AssertionError("no preference " + key);
	}

	static NewsListActivity firstList(TelneVanActivity main) {
		final Activity newsMain = Host.child(main, "tabActivity");
		// The child for column "0" may not exist yet, so it is looked up again on every poll and
		// once more after the wait; more than 3 items counts as loaded.
		until(() -> {
			NewsListActivity l = (NewsListActivity) Host.child(newsMain, "0");
			return l != null && l.listView.getAdapter() != null && l.listView.getAdapter().getCount() > 3;
		});
		return (NewsListActivity) Host.child(newsMain, "0");
	}

	@Test
	public void preferencesSaveAndTakeEffect() throws Exception {
		TelneVanActivity main = Host.launch();
		NewsListActivity list = firstList(main);
		Host.clickMenu(R.string.menu_setting);
		SettingActivity s = follow(main, SettingActivity.class);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(s);

		// Each of these is clicked once; the assertions below check the stored values of two of
		// them, and readnopic is checked later through the list rows.
		for (String key : new String[] { "importantnews", "leftrightback", "ishidetail", "readnopic" })
			clickPref(s, key);
		clickPref(s, "textsize");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking the first item is expected to store "1" with the summary shown below.
		shadowOf(d).clickOnItem(0);
		Host.idle(100);
		d.dismiss(); // 设备上点选即关闭对话框

		Host.idle(100);
		// Idling first lets the dismissal and the preference update finish before the stored
		// values are read.
		assertEquals("1", sp.getString("textsize", ""));
		assertEquals("超大", s.findPreference("textsize").getSummary());
		assertFalse(sp.getBoolean("importantnews", true));
		assertTrue(sp.getBoolean("leftrightback", false));
		// Turning leftrightback on must also turn leftrightctrl off.
		assertFalse("swipe modes exclude each other", sp.getBoolean("leftrightctrl", true));

		// 返回: 推送关闭, 列表按无图模式重载
		JPushInterface.resumePush(s);
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertTrue(JPushInterface.isPushStopped(s));
		Host.idle(500);
		ListView lv = list.listView;
		View row = null;
		// The first News item is searched for because other items in the adapter are not news
		// rows; row stays null if there is none.
		for (int i = 0; i < lv.getAdapter().getCount() && row == null; i++)
			if (lv.getAdapter().getItem(i) instanceof com.telnevan.newsclient.model.News)
				row = lv.getAdapter().getView(i, null, lv);
		// With readnopic on, the reloaded list hides the images in each news row.
		assertEquals(View.GONE, row.findViewById(R.id.news_images).getVisibility());

		// 文章用超大字体
		lv.performItemClick(lv, 3, 0);
		final DetailNewsActivity detail = follow(list, DetailNewsActivity.class);
		WebView web = (WebView) ((ViewFlipper) detail.findViewById(R.id.ViewFlipper)).getCurrentView();
		// The shadow WebView does not load pages, so the page-finished callback is called by hand;
		// the client then loads the JavaScript URL for the chosen font size.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/news.html");
		assertEquals("javascript:showSuperBigSize()", shadowOf(web).getLastLoadedUrl());

		// 发表评论不带手机尾巴
		int tid = Integer.parseInt((String) ReflectionHelpers.getField(detail, "newsid"));
		// nanoTime makes the comment text unique, so this comment can be found among earlier ones.
		String mark = "设置尾巴测试" + System.nanoTime();
		new CommentsHelper().PostComments(detail, tid, 0, mark);
		String comments = HttpDownloader.download(detail, HttpUrls.getNewsCommentsNew(tid, 1));
		int at = comments.indexOf(mark);
		assertTrue(at > 0);
		// Cuts out the JSON object around the mark, from the nearest '{' before it to the first
		// '}' after it.
		String c = comments.substring(comments.lastIndexOf('{', at), comments.indexOf('}', at));
		// An empty "dev" value is what the ishidetail click is expected to produce.
		assertTrue(c, c.contains("\"dev\":\"\""));
	}

	@Test
	public void cacheUpdateFeedbackAbout() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TelneVanActivity main = Host.launch();
		// A 4 KB file in the cache dir makes the cache summary non-zero before clearing.
		File junk = new File(main.getCacheDir(), "junk.bin");
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[4096]);
		out.close();
		// A stored start logo lets the test check that clearing the cache also resets it to "".
		UserPreferences.saveStartLogo(main, "abc");
		Host.clickMenu(R.string.menu_setting);
		SettingActivity s = follow(main, SettingActivity.class);
		assertFalse("0KB".equals(s.findPreference("cache").getSummary()));
		clickPref(s, "cache");
		until(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0KB", s.findPreference("cache").getSummary());
		assertFalse(junk.exists());
		assertEquals("", UserPreferences.getStartLogo(s));

		clickPref(s, "checkupdate");
		until(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));

		clickPref(s, "feedback");
		follow(s, ConversationActivity.class);

		clickPref(s, "about");
		AboutActivity about = follow(s, AboutActivity.class);
		// The version name from the package manager must appear in the about screen's version
		// text.
		String ver = s.getPackageManager().getPackageInfo(s.getPackageName(), 0).versionName;
		assertTrue(((TextView) about.findViewById(R.id.aboutversion)).getText().toString().contains(ver));
	}

	/** 启动时: 设置了检查更新才检查; 开了 Wi-Fi 自动离线下载, 在 Wi-Fi 下就启动离线下载服务 */
	@Test
	public void startChecksUpdateAndDownloadsOnWifi() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the setting is in place before the launch reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ischeckupdate", false).commit();
		// Baseline of the update agent's check counter; each launch with checking on should add
		// exactly one.
		int checks = com.umeng.update.UmengUpdateAgent.checks;
		Host.launch();
		assertEquals(checks, com.umeng.update.UmengUpdateAgent.checks);
		// started() drains the queue of started services, so the second call only sees services
		// started after this point.
		assertFalse(started(com.telnevan.newsclient.services.OfflineSerivice.class));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ischeckupdate", true).commit();
		UserPreferences.saveWifiAutoDownload(app, true);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network, the condition for starting the offline download.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		Host.launch();
		assertEquals(checks + 1, com.umeng.update.UmengUpdateAgent.checks);
		assertTrue(started(com.telnevan.newsclient.services.OfflineSerivice.class));
	}

	static boolean started(Class<?> service) {
		boolean found = false;
		// Loops until the queue is empty rather than stopping at the first match, so nothing is
		// left for later checks.
		for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			found |= it.getComponent() != null && it.getComponent().getClassName().equals(service.getName());
		return found;
	}
}
