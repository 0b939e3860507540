/*
 * Tests offline download end to end. The settings screen picks text-only content, Wi-Fi auto
 * download and a single column, and the right-side menu then starts the download service. The test
 * reads the app database directly to see which articles got content. It then removes the network
 * and opens downloaded articles to show their body comes from storage. A second test cancels a
 * running download and checks that it stops early and leaves no notification.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.db.ColumnOrderDBHelper;
import com.telnevan.newsclient.model.ColumnOrder;
import com.telnevan.newsclient.services.OfflineSerivice;
import com.telnevan.newsclient.util.FileUtils;
import com.telnevan.newsclient.util.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 离线下载 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	/** 右侧菜单 离线下载, 确认下载, 像 Android 那样建起服务 */
	static OfflineSerivice startDownload(Application app) {
		Host.clickMenu(R.string.menu_download);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click only asks for the service. Robolectric records the intent without running it,
		// so the test builds the service from that intent and calls onStartCommand itself with
		// flags 0 and start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		return Robolectric.buildService(OfflineSerivice.class, started).create().startCommand(0, 1).get();
	}

	static List<String> offlineIds(Context c, int tid) {
		// A row counts as downloaded only when news_isRead is '2' and news_content is non-empty;
		// rows of other columns are filtered out by tid.
		return ids(c, "select news_id from news_list where news_tid=? and news_isRead='2' and length(news_content)>0", tid);
	}

	static List<String> ids(Context c, String sql, int tid) {
		// Each call opens its own read-only connection by file path and closes it before
		// returning. The SQL must take exactly one ? parameter, which is bound to tid as text.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("TELNEVAN_NEWS").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(tid) });
		List<String> ids = new ArrayList<String>();
		while (cur.moveToNext())
			ids.add(cur.getString(0));
		cur.close();
		db.close();
		return ids;
	}

	@Test
	public void chooseColumnsDownloadAndReadOffline() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		TelneVanActivity main = Host.launch();
		final NewsListActivity latest = SettingJobsTest.firstList(main);
		Host.clickMenu(R.string.menu_setting);
		SettingActivity s = SettingJobsTest.follow(main, SettingActivity.class);
		SettingJobsTest.clickPref(s, "offlinedownload");
		OfflineDownloadSettingActivity o = SettingJobsTest.follow(s, OfflineDownloadSettingActivity.class);

		o.findViewById(R.id.rb_text).performClick();
		o.findViewById(R.id.cboxOfflineDownload).performClick();
		// A click on item index 1 then checks only the second column, so exactly one stays chosen.
		o.findViewById(R.id.chxSelectAll).performClick(); // 全部不选
		ListView lv = (ListView) o.findViewById(R.id.lvofflinesetting);
		ColumnOrder second = (ColumnOrder) lv.getAdapter().getItem(1);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		// Back saves the choices and finishes the page. The stored column list is then polled
		// rather than read at once, since it may not be written yet.
		o.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(o.isFinishing());
		final ColumnOrderDBHelper columns = new ColumnOrderDBHelper(app);
		SettingJobsTest.until(() -> columns.getColumnOrder(0, 0).size() == 1);
		// The one stored column must be the second one clicked above.
		final int tid = columns.getColumnOrder(0, 0).get(0).getColumnOrderId();
		assertEquals(second.getColumnOrderId(), tid);
		// After rb_text is clicked the stored content type is 1, and the checkbox has turned Wi-Fi
		// auto download on.
		assertEquals(1, UserPreferences.getOfflineContentType(app));
		assertTrue(UserPreferences.getWifiAutoDownload(app));

		// 最新 已列出而还没有内容的文章
		List<String> listed = ids(app, "select news_id from news_list where news_tid=? and ifnull(news_content,'')=''", 0);
		File pics = new File(app.getCacheDir(), "telnevan/temp_pic");
		final FileUtils files = new FileUtils(app); // 焦点图选中的一张和下一张: 选中后线程停 1 秒, 再经主线程才下载, 只看文件数的循环等不到它
		SettingJobsTest.until(() -> files.compare(latest.urls.get(0)) && files.compare(latest.urls.get(1)));
		// The loop ends only when two counts of temp_pic files taken 1.5 s apart match, so any
		// later growth can be laid on the download.
		int before;
		do { // 等 最新 的头图在后台存完
			before = pics.list().length;
			Thread.sleep(1500);
			Host.idle(100);
		} while (pics.list().length != before);
		final OfflineSerivice service = startDownload(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service stops itself when it finishes, so polling that flag replaces a fixed sleep.
		SettingJobsTest.until(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(R.layout.offline_download_notification, shadowOf(nm).getNotification(2001).contentView.getLayoutId());
		List<String> ids = offlineIds(app, tid);
		assertEquals(20, ids.size());
		// Text-only mode must not add any file to the picture cache.
		assertEquals("text only: no pictures", before, pics.list().length);
		// retainAll keeps the ids that were both listed before and downloaded; a non-empty result
		// means at least one existing row was filled.
		listed.retainAll(ids);
		assertFalse(listed.isEmpty());

		// 断网后打开离线文章
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ArrayList<String> list = new ArrayList<String>(ids);
		// Location 0 is the first downloaded article. The second location is the index of an
		// article that was listed before the download.
		for (int location : new int[] { 0, list.indexOf(listed.get(0)) }) { // 也读一篇 最新 先列出的
			Intent open = new Intent(app, DetailNewsActivity.class).putExtra("newsType", tid).putExtra("location", location)
					.putStringArrayListExtra("newslist", list).putStringArrayListExtra("newsIcons", new ArrayList<String>(list));
			DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, open).setup().get();
			final WebView web = (WebView) ((ViewFlipper) detail.findViewById(R.id.ViewFlipper)).getCurrentView();
			// The article page hands its body to the HTML through a JavaScript interface named
			// news, and getContent is called on it by reflection.
			SettingJobsTest.until(() -> shadowOf(web).getJavascriptInterface("news") != null);
			Object bridge = shadowOf(web).getJavascriptInterface("news");
			assertFalse(((String) bridge.getClass().getMethod("getContent").invoke(bridge)).isEmpty());
		}
	}

	@Test
	public void cancelStopsTheDownload() {
		final Application app = RuntimeEnvironment.getApplication();
		Host.launch();
		UserPreferences.saveOfflineContentType(app, 0);
		final OfflineSerivice service = startDownload(app);
		Host.clickMenu(R.string.menu_download); // 右边的取消
		SettingJobsTest.until(() -> shadowOf(service).isStoppedBySelf());
		int all = 0;
		for (ColumnOrder c : new ColumnOrderDBHelper(app).getColumnOrder(0, 0))
			all += offlineIds(app, c.getColumnOrderId()).size();
		// Fewer than 100 downloaded articles, summed over every chosen column, is taken as proof
		// that the cancel cut the run short.
		assertTrue(all < 100);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the cancel, no notification may remain active.
		assertEquals(0, nm.getActiveNotifications().length);
	}
}
