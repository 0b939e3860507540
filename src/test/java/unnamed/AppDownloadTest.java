/*
 * Robolectric tests of the app recommendation screen: downloading from a list row or the detail
 * page, cancelling, installing, cleanup on package-added, failure notifications and retry, refusal
 * without network or storage, statistic beacons and HTTPS use. A test server loaded by the name
 * "KmobServer" is steered through its public static fields holdApks, cutApks and failBeacons, and
 * its beacons() returns the requests it received. Tests note beacons().size() before an action and
 * then filter only later entries. setUp clears the SDK singletons before and after every test, and
 * each test calls open() first to fill show, host and list.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kingmob.NullActivity;
import com.drarivik.kingmob.ShowAppActivity;
import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.AppDetailActivity;
import com.drarivik.kingmob.recommend.RecommendManager;
import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.ui.TelneVanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 应用推荐: 下载、取消、安装、通知与统计 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
	/**
	 * app and nm are set in setUp; show, host and list are set by open().
	 */
	Application app;
	NotificationManager nm;
	ShowAppActivity show;
	AppListHost host;
	ListView list;

	/** 每个测试是一次新的进程: SDK 的单例从头来 (测试之后也清掉, 不留给别的测试) */
	@Before
	@After
	public void setUp() throws Exception {
		// Nulling each static instance field makes the next lookup build a fresh object, so no
		// state carries over between tests.
		for (Class<?> c : new Class<?>[] { RecommendManager.class, AppDownloadManager.class, DownloadDispatcher.class,
				AppInfoManager.class, PackageMonitor.class, PrefsStore.class, RecommendCache.class, ThemeRecommendLoader.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		// These classes keep their shared state in differently named static fields, so they are
		// cleared one by one.
		ReflectionHelpers.setStaticField(StatReporter.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DeviceIdProvider.class, "cachedUserId", null);
		ReflectionHelpers.setStaticField(RecommendManager.class, "mContext", null);
		// Server switches are reset too, so a test that failed midway cannot leave downloads held,
		// cut or beacons failing.
		server("holdApks", false);
		server("cutApks", false);
		server("failBeacons", 0);
		// Storage is set back to mounted because the no-storage test switches it to removed.
		ShadowEnvironment.setExternalStorageState("mounted");
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static void server(String field, Object v) throws Exception {
		// The server class is reached by name through reflection; the field must be public and
		// static.
		Class.forName("KmobServer").getField(field).set(null, v);
	}

	@SuppressWarnings("unchecked")
	static List<String> beacons() throws Exception {
		return (List<String>) Class.forName("KmobServer").getMethod("beacons").invoke(null);
	}

	/** 新收到的、路径与 dat_type 相符的统计 */
	static List<String> beacons(int from, String path, String datType) throws Exception {
		// from skips beacons received before the action. With datType null only beacons without
		// any dat_type match; otherwise the beacon must end in "&dat_type=" plus the value, so
		// "20" matches "...&dat_type=20" but not "...&dat_type=201".
		List<String> all = beacons(), r = new ArrayList<String>();
		for (String b : all.subList(from, all.size()))
			if (b.startsWith(path) && (datType == null ? !b.contains("dat_type") : b.endsWith("&dat_type=" + datType)))
				r.add(b);
		return r;
	}

	static void waitFor(Callable<Boolean> c) {
		assertTrue(Host.idleUntil(c, 30000));
	}

	/** 右侧菜单的「应用推荐」, 然后精品页的列表 */
	void open() {
		TelneVanActivity main = Host.launch();
		Host.clickMenu(R.string.menu_app);
		show = Robolectric.buildActivity(ShowAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) show.findViewById(ResourceHelper.getId(show, "kmob_recommend_pager"));
		// The pager's first page is the list page these tests use.
		host = (AppListHost) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(0);
		list = (ListView) host.getView().findViewById(ResourceHelper.getId(show, "kmob_listview"));
		// Waits for more than 5 adapter items so the rows the tests use exist.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 5;
			}
		});
	}

	/** 第 pos 个应用那一行 (排好版的列表里) */
	AppViewHolder row(int pos) {
		// Measuring and laying out at 480x700 makes the ListView create its child views; without a
		// layout getChildAt can return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 700);
		// The child index is the app position plus the header rows minus the first visible
		// position; with one header and the top row visible, app 2 is child 3.
		return (AppViewHolder) list.getChildAt(pos + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).getTag();
	}

	AppInfo info(int pos) {
		return (AppInfo) host.appList.get(pos);
	}

	String text(String name) {
		return show.getString(ResourceHelper.getString(show, name));
	}

	/** 点一行, 打开 Android 会打开的详情页, 等它加载完 */
	AppDetailActivity detail(int pos) {
		View v = list.getChildAt(pos + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// The click position includes the headers and the id is the app position.
		list.performItemClick(v, pos + list.getHeaderViewsCount(), pos);
		Intent next = shadowOf(show).getNextStartedActivity();
		// The detail page counts as loaded once its button layout is visible.
		final AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(ResourceHelper.getId(d, "kmob_btn_recommend_layout")).getVisibility() == View.VISIBLE;
			}
		});
		return d;
	}

	int taskId(String pkg) {
		// The package-to-task map of the dispatcher; its id is also used as the notification id,
		// and unboxing throws if the package has no task.
		return ((Integer) DownloadDispatcher.idsByPackage.get(pkg)).intValue();
	}

	@Test
	public void downloadFromListRowShowsProgressThenInstall() throws Exception {
		open();
		final AppInfo info = info(0);
		final AppViewHolder h = row(0);
		assertEquals(text("kmob_btn_download_text"), h.actionButton.getText().toString());
		int b0 = beacons().size();
		// While holdApks is on the download stays in progress, so the cancel button and progress
		// can be seen.
		server("holdApks", true);
		h.containerView.performClick();
		// 连接中: 取消按钮与进度条
		assertEquals(text("kmob_btn_cancel_text"), h.actionButton.getText().toString());
		assertEquals(View.VISIBLE, h.progressBar.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return h.progressBar.getProgress() >= 40;
			}
		});
		int id = taskId(info.packageName);
		// The running download has an ongoing notification that opens the detail page.
		Notification ongoing = shadowOf(nm).getNotification(id);
		assertNotNull(ongoing);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AppDetailActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
		// Releasing the server lets the held download finish.
		server("holdApks", false);
		final File apk = new File(NetStorageUtil.getApkPath(info.packageName));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// row(0) is read again on each poll because it lays out the list anew and returns
				// whatever holder is bound to that row now.
				return apk.exists() && row(0).actionButton.getText().toString().equals(text("kmob_btn_install_text"));
			}
		});
		Notification done = shadowOf(nm).getNotification(id);
		// Once finished, the notification is no longer ongoing and opens the package installer on
		// the saved APK.
		assertTrue((done.flags & Notification.FLAG_ONGOING_EVENT) == 0);
		Intent installer = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Waiting for the dat_type 20 download beacon, then exactly one matching click beacon and
		// one dat_type 10 download beacon must have arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beacons(b0, "/d_sdk.gif", "20").size() > 0;
			}
		});
		assertEquals(1, beacons(b0, "/c_sdk.gif", "20").size());
		assertEquals(1, beacons(b0, "/d_sdk.gif", "10").size());
	}

	@Test
	public void downloadFromDetailPageThenCancel() throws Exception {
		open();
		final AppInfo info = info(1);
		final AppDetailActivity d = detail(1);
		final TextView button = (TextView) d.findViewById(ResourceHelper.getId(d, "kmob_btn_recommend_download"));
		assertEquals(text("kmob_btn_download_text"), button.getText().toString());
		int b0 = beacons().size();
		server("holdApks", true);
		button.performClick();
		// The button switches to the connecting text at once, before any idling.
		assertEquals(text("kmob_download_connect1"), button.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The held download reaches 41 %, and the button shows the progress tip formatted
				// with that number.
				return button.getText().toString().equals(show.getString(ResourceHelper.getString(show, "kmob_download_process_tip"), 41));
			}
		});
		// The list row for the same app mirrors the detail page state.
		assertEquals(text("kmob_btn_cancel_text"), row(1).actionButton.getText().toString());
		assertEquals(41, row(1).progressBar.getProgress());
		int id = taskId(info.packageName);
		assertNotNull(shadowOf(nm).getNotification(id));
		// A second click cancels: the notification goes away at once and both the button and the
		// row are back to download.
		button.performClick();
		assertNull(shadowOf(nm).getNotification(id));
		assertEquals(text("kmob_btn_download_text"), button.getText().toString());
		assertEquals(text("kmob_btn_download_text"), row(1).actionButton.getText().toString());
		server("holdApks", false);
		// Real sleep lets the background download thread react to the release, and idling runs
		// what it posted; the cancelled task must not write the file or post a notification again.
		Thread.sleep(300);
		Host.idle(300);
		assertFalse(new File(NetStorageUtil.getApkPath(info.packageName)).exists());
		assertNull(shadowOf(nm).getNotification(id));
		assertEquals(text("kmob_btn_download_text"), button.getText().toString());
		// Exactly one beacon each with dat_type 11 and 12.
		assertEquals(1, beacons(b0, "/d_sdk.gif", "11").size());
		assertEquals(1, beacons(b0, "/d_sdk.gif", "12").size());
	}

	@Test
	public void installOpensInstallerThenPackageAddedCleansUp() throws Exception {
		open();
		final AppInfo info = info(2);
		// Without holdApks the download runs to the end.
		row(2).containerView.performClick();
		final File apk = new File(NetStorageUtil.getApkPath(info.packageName));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(2).actionButton.getText().toString().equals(text("kmob_btn_install_text"));
			}
		});
		int id = taskId(info.packageName);
		assertNotNull(shadowOf(nm).getNotification(id));
		final int from = beacons().size();
		// A click on a finished row starts the installer from the application context, so the
		// intent is read from the application's shadow.
		row(2).containerView.performClick();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// 安装器装好了它, 系统广播 PACKAGE_ADDED
		PackageInfo pi = new PackageInfo();
		pi.packageName = info.packageName;
		pi.versionCode = info.versionCode;
		shadowOf(app.getPackageManager()).installPackage(pi);
		packageAdded(info.packageName);
		// Package-added cleanup: the APK is deleted, the notification is removed and the row shows
		// installed.
		assertFalse(apk.exists());
		assertNull(shadowOf(nm).getNotification(id));
		assertEquals(text("kmob_btn_installed_text"), row(2).actionButton.getText().toString());
		AppDetailActivity d = detail(2);
		TextView button = (TextView) d.findViewById(ResourceHelper.getId(d, "kmob_btn_recommend_download"));
		assertEquals(text("kmob_btn_installed_text"), button.getText().toString());
		// On the detail page an installed app's button shows installed and is disabled.
		assertFalse(button.isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beacons(from, "/d_sdk.gif", "30").size() > 0;
			}
		});
		// Exactly one dat_type 30 beacon for the install.
		assertEquals(1, beacons(from, "/d_sdk.gif", "30").size());
	}

	/**
	 * Android 把 PACKAGE_ADDED (data package:&lt;pkg&gt;) 交给清单里的 PackageChangeReceiver。Robolectric 读清单时丢了
	 * &lt;data android:scheme="package"/&gt;, 带 data 的广播就配不上: 这里照 Android 的样子直接交给它登记的那个 receiver。
	 */
	void packageAdded(String pkg) {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Counts the receivers that were called; exactly one registered PackageChangeReceiver with
		// this action must match.
		int n = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof PackageChangeReceiver && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
				w.broadcastReceiver.onReceive(w.context, intent);
				n++;
			}
		assertEquals(1, n);
		// Idling runs the UI updates the receiver posted before the caller checks the row.
		Host.idle(100);
	}

	/** 下载取消了, 后来从别处装了这个应用: 包广播不让程序崩溃, 行显示已安装 */
	@Test
	public void cancelledDownloadThenInstalledElsewhereShowsInstalled() throws Exception {
		open();
		AppInfo info = info(4);
		server("holdApks", true);
		// With the server held, the first click starts a download that is still running when the
		// next click comes.
		row(4).containerView.performClick();
		row(4).containerView.performClick(); // 取消
		assertEquals(text("kmob_btn_download_text"), row(4).actionButton.getText().toString());
		PackageInfo pi = new PackageInfo();
		pi.packageName = info.packageName;
		pi.versionCode = info.versionCode;
		shadowOf(app.getPackageManager()).installPackage(pi);
		packageAdded(info.packageName);
		// The package broadcast arrives with no download task left, and the row still turns to
		// installed.
		assertEquals(text("kmob_btn_installed_text"), row(4).actionButton.getText().toString());
	}

	@Test
	public void failedDownloadNotificationRetries() throws Exception {
		open();
		final AppInfo info = info(3);
		server("holdApks", true);
		row(3).containerView.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(3).progressBar.getProgress() >= 40;
			}
		});
		final int id = taskId(info.packageName);
		// cutApks makes the held download fail; the notification losing its ongoing flag marks the
		// failure.
		server("cutApks", true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(id);
				return n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) == 0;
			}
		});
		// Both switches are reset before the retry so the retried download can succeed.
		server("holdApks", false);
		server("cutApks", false);
		Notification failed = shadowOf(nm).getNotification(id);
		// The failure ticker is formatted with the app name.
		assertEquals(show.getString(ResourceHelper.getString(show, "kmob_notification_download_fail"), info.name), failed.tickerText.toString());
		assertEquals(text("kmob_btn_download_text"), row(3).actionButton.getText().toString());
		final File apk = new File(NetStorageUtil.getApkPath(info.packageName));
		assertFalse(apk.exists());
		// 点失败通知: NullActivity 重新下载
		Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
		assertEquals(NullActivity.class.getName(), retry.getComponent().getClassName());
		// NullActivity finishes at once; building it is what starts the retried download.
		Activity a = Robolectric.buildActivity(NullActivity.class, retry).setup().get();
		assertTrue(a.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return apk.exists() && row(3).actionButton.getText().toString().equals(text("kmob_btn_install_text"));
			}
		});
		// The task id is read again after the retry instead of reusing id.
		assertEquals(show.getString(ResourceHelper.getString(show, "kmob_notification_download_finish_tip_1"), info.name),
				shadowOf(nm).getNotification(taskId(info.packageName)).tickerText.toString());
	}

	@Test
	public void noNetworkOrNoSdCardRefuses() throws Exception {
		open();
		AppInfo info = info(4);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored for the storage check.
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		row(4).containerView.performClick();
		assertEquals(text("kmob_connect_net_tips"), ShadowToast.getTextOfLatestToast());
		assertEquals(text("kmob_btn_download_text"), row(4).actionButton.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		// Toasts are cleared so the next assertion sees a new toast, not the one from the network
		// check.
		ShadowToast.reset();
		// With storage removed the same tip is shown and no download starts.
		ShadowEnvironment.setExternalStorageState("removed");
		row(4).containerView.performClick();
		assertEquals(text("kmob_connect_net_tips"), ShadowToast.getTextOfLatestToast());
		assertEquals(text("kmob_btn_download_text"), row(4).actionButton.getText().toString());
		// No task and no notification were created by either refused click.
		assertNull(DownloadDispatcher.idsByPackage.get(info.packageName));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void statisticsReachTheServerAndAFailedSendIsRetriedOnce() throws Exception {
		// The baseline is taken before open() so the beacons sent when rows first appear are
		// counted.
		final int start = beacons().size();
		open();
		// Laying out the list makes its rows appear, which sends the first-shown beacons.
		row(0);
		// Common device prefix of the SDK beacons; the did part is optional, m has 12 word
		// characters and e has 15.
		String dev = "v=1&platform_id=2&os_ver=" + android.os.Build.VERSION.RELEASE + "&model=" + android.os.Build.MODEL
				+ "&(did=\\w+&)?uuid=\\w+&net_type=3&m=\\w{12}&e=\\w{15}&";
		// 每行第一次显示: s_sdk
		final AppInfo first = info(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beacons(start, "/s_sdk.gif", null).size() > 0;
			}
		});
		List<String> shown = beacons(start, "/s_sdk.gif?", null);
		assertTrue(shown.toString(), shown.get(shown.size() - 1).matches("/s_sdk\\.gif\\?" + dev + "app_id=\\d+&app_pkg=[\\w.]+&app_ver=\\d+"));
		boolean firstShown = false;
		// Any of the received show beacons may belong to the first app, so all are scanned.
		for (String b : shown)
			firstShown |= b.endsWith("&app_id=" + first.id + "&app_pkg=" + first.packageName + "&app_ver=" + first.versionCode);
		assertTrue(firstShown);
		// 各行的 s_sdk 各在自己的线程里发: 都有了回答再让服务器出错, 不然晚到的会拿走那两次 500
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A live UploadThread means a show beacon is still being sent.
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t instanceof UploadThread)
						return false;
				return true;
			}
		});
		// 详情点击, 服务器两次出错: 只重发一次
		server("failBeacons", 2);
		final int b0 = beacons().size();
		detail(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beacons(b0, "/c_sdk.gif", "10").size() >= 2;
			}
		});
		// After this wait there must still be exactly two identical click beacons: the first send
		// and one resend, with no third try.
		Thread.sleep(500);
		List<String> clicks = beacons(b0, "/c_sdk.gif", "10");
		assertEquals(2, clicks.size());
		assertTrue(clicks.get(0).matches("/c_sdk\\.gif\\?" + dev + "app_id=" + first.id + "&app_pkg=" + first.packageName.replace(".", "\\.")
				+ "&app_ver=" + first.versionCode + "&dat_type=10"));
		assertEquals(clicks.get(0), clicks.get(1));
		server("failBeacons", 0);
		// 广告应用走广告的统计地址, 带广告参数
		AppInfo ad = null;
		int pos = 0;
		// pos++ runs once more after the ad is found, so the ad's position is pos - 1; an ad at 3
		// leaves pos at 4.
		for (; ad == null; pos++)
			if (info(pos).adInfo != null)
				ad = info(pos);
		// Scrolling to the row keeps it on screen, since row() counts children from the first
		// visible position.
		list.setSelection(pos - 1);
		final int from = beacons().size();
		row(pos - 1).containerView.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beacons(from, "/c.gif", "20").size() > 0;
			}
		});
		// An ad app's click goes to /c.gif with pos_id and its ad id, trace key and user type
		// parameters.
		assertTrue(beacons(from, "/c.gif", "20").get(0).matches("/c\\.gif\\?v=1&pos_id=1&platform_id=2&os_ver=.*&app_id=" + ad.adInfo.adAppId
				+ "&app_pkg=" + ad.packageName.replace(".", "\\.") + "&app_ver=" + ad.versionCode + "&ad_id=" + ad.adInfo.adId + "&tk=" + ad.adInfo.traceKey + "&u_type=" + ad.adInfo.uType
				+ "&dat_type=20"));
	}

	/** 统计 (带设备标识) 和取用户 id 走 https: 明文 http 不通时照样到达服务器 */
	@Test
	public void statisticsAndTheUserIdGoOverHttps() throws Exception {
		final int start = beacons().size();
		// Whatever proxy() sets up for plain http is undone in finally, even when an assertion
		// fails.
		java.net.ServerSocket plain = com.drarivik.kingmob.RecommendBrowseTest.proxy(null, "http");
		try {
			open();
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return beacons(start, "/s_sdk.gif", null).size() > 0;
				}
			});
			final int b0 = beacons().size();
			detail(0);
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return beacons(b0, "/c_sdk.gif", "10").size() > 0;
				}
			});
			// The click beacon carries the device id, sent as "did=km" followed by more
			// characters.
			assertTrue(beacons(b0, "/c_sdk.gif", "10").get(0).contains("&did=km"));
		} finally {
			com.drarivik.kingmob.RecommendBrowseTest.noProxy(plain);
		}
	}

	/** 助手应用: 标题右侧按钮, 没下载时下载它, 下载好了就打开安装包; 取消只关掉对话框 */
	@Test
	public void helperAppOfferDownloadsThenOpensTheApk() throws Exception {
		open();
		View offer = show.findViewById(ResourceHelper.getId(show, "kmob_title_right"));
		assertEquals(View.VISIBLE, offer.getVisibility());
		offer.performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The negative button only closes the dialog; no download task is created.
		dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		assertFalse(dialog.isShowing());
		assertFalse(DownloadDispatcher.idsByPackage.containsKey("com.drarivik.ShouJiKong.AndroidDaemon"));

		offer.performClick();
		dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// While the helper app is not downloaded, the positive button offers to download it.
		assertEquals(text("kmob_btn_download_text"), dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		final File apk = new File(NetStorageUtil.getApkPath("com.drarivik.ShouJiKong.AndroidDaemon"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return apk.exists();
			}
		});

		// With the APK present, the positive button opens it in the installer instead.
		offer.performClick();
		dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		Intent install = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	/** 助手应用与守护程序的安装包走 https: 明文 http 不通时照样下载 */
	@Test
	public void helperAndDaemonPackagesComeOverHttps() throws Exception {
		open();
		java.net.ServerSocket plain = com.drarivik.kingmob.RecommendBrowseTest.proxy(null, "http");
		try {
			show.findViewById(ResourceHelper.getId(show, "kmob_title_right")).performClick();
			((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			final File apk = new File(NetStorageUtil.getApkPath("com.drarivik.ShouJiKong.AndroidDaemon"));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return apk.exists();
				}
			});
			// The APK is deleted so installDaemon has to download it again over the same
			// connection setup.
			assertTrue(apk.delete());
			AppDownloadManager.installDaemon(show);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return apk.exists();
				}
			});
		} finally {
			com.drarivik.kingmob.RecommendBrowseTest.noProxy(plain);
		}
	}
}
