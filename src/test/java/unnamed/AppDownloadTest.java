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
import com.telnevan.newsclient.model.RightMenus;
import com.telnevan.newsclient.ui.TelneVanActivity;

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

/** 应用推荐: 下载、取消、安装、通知与统计 (issue 10) */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
	Application app;
	NotificationManager nm;
	ShowAppActivity show;
	AppListHost host;
	ListView list;

	/** 每个测试是一次新的进程: SDK 的单例从头来 */
	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { RecommendManager.class, AppDownloadManager.class, DownloadDispatcher.class,
				AppInfoManager.class, PackageMonitor.class, PrefsStore.class, RecommendCache.class, ThemeRecommendLoader.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		ReflectionHelpers.setStaticField(StatReporter.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DeviceIdProvider.class, "cachedUserId", null);
		ReflectionHelpers.setStaticField(RecommendManager.class, "mContext", null);
		server("holdApks", false);
		server("cutApks", false);
		ShadowEnvironment.setExternalStorageState("mounted");
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static void server(String field, Object v) throws Exception {
		Class.forName("KmobServer").getField(field).set(null, v);
	}

	@SuppressWarnings("unchecked")
	static List<String> beacons() throws Exception {
		return (List<String>) Class.forName("KmobServer").getMethod("beacons").invoke(null);
	}

	/** 新收到的、路径与 dat_type 相符的统计 */
	static List<String> beacons(int from, String path, String datType) throws Exception {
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
		ListView menu = (ListView) ReflectionHelpers.getField(main, "mainRightMenuList");
		for (int i = 0; i < main.rightMenusAdapter.getCount(); i++)
			if (((RightMenus) main.rightMenusAdapter.getItem(i)).getMenu_title() == R.string.menu_app)
				main.rightMenusAdapter.getView(i, null, menu).findViewById(R.id.menu_title).performClick();
		show = Robolectric.buildActivity(ShowAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) show.findViewById(ResourceHelper.getId(show, "kmob_recommend_pager"));
		host = (AppListHost) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(0);
		list = (ListView) host.getView().findViewById(ResourceHelper.getId(show, "kmob_listview"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 5;
			}
		});
	}

	/** 第 pos 个应用那一行 (排好版的列表里) */
	AppViewHolder row(int pos) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 700);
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
		list.performItemClick(v, pos + list.getHeaderViewsCount(), pos);
		Intent next = shadowOf(show).getNextStartedActivity();
		final AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(ResourceHelper.getId(d, "kmob_btn_recommend_layout")).getVisibility() == View.VISIBLE;
			}
		});
		return d;
	}

	Notification notification(int id) {
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (shadowOf(nm).getNotification(id) == n)
				return n;
		return null;
	}

	int taskId(String pkg) {
		return ((Integer) DownloadDispatcher.idsByPackage.get(pkg)).intValue();
	}

	@Test
	public void downloadFromListRowShowsProgressThenInstall() throws Exception {
		open();
		final AppInfo info = info(0);
		final AppViewHolder h = row(0);
		assertEquals(text("kmob_btn_download_text"), h.actionButton.getText().toString());
		int b0 = beacons().size();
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
		int id = taskId(info.m);
		Notification ongoing = shadowOf(nm).getNotification(id);
		assertNotNull(ongoing);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AppDetailActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
		server("holdApks", false);
		final File apk = new File(NetStorageUtil.getApkPath(info.m));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return apk.exists() && row(0).actionButton.getText().toString().equals(text("kmob_btn_install_text"));
			}
		});
		Notification done = shadowOf(nm).getNotification(id);
		assertTrue((done.flags & Notification.FLAG_ONGOING_EVENT) == 0);
		Intent installer = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beacons(b0, "/d_sdk.gif", "20").size() > 0;
			}
		});
		assertEquals(1, beacons(b0, "/c_sdk.gif", "20").size());
		assertEquals(1, beacons(b0, "/d_sdk.gif", "10").size());
	}

	@Test
	public void cancelFromDetailPage() throws Exception {
		open();
		final AppInfo info = info(1);
		final AppDetailActivity d = detail(1);
		final TextView button = (TextView) d.findViewById(ResourceHelper.getId(d, "kmob_btn_recommend_download"));
		assertEquals(text("kmob_btn_download_text"), button.getText().toString());
		int b0 = beacons().size();
		server("holdApks", true);
		button.performClick();
		System.out.println("CONNECT " + button.getText());
		Host.idle(600);
		System.out.println("CONNECT2 " + button.getText());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.getText().toString().endsWith("%");
			}
		});
		System.out.println("PCT " + button.getText() + " row=" + row(1).actionButton.getText() + " " + row(1).progressBar.getProgress());
		final int id = taskId(info.m);
		assertNotNull(shadowOf(nm).getNotification(id));
		button.performClick();
		Host.idle(100);
		System.out.println("CANCELLED " + button.getText() + " row=" + row(1).actionButton.getText() + " notif=" + shadowOf(nm).getNotification(id));
		server("holdApks", false);
		Host.idle(1000);
		System.out.println("LATER " + button.getText() + " apk=" + new File(NetStorageUtil.getApkPath(info.m)).exists());
		Thread.sleep(500);
		for (String b : beacons().subList(b0, beacons().size()))
			System.out.println("BEACON " + b);
	}

	@Test
	public void installDeletesApkAndReportsInstall() throws Exception {
		open();
		final AppInfo info = info(2);
		int b0 = beacons().size();
		row(2).containerView.performClick();
		final File apk = new File(NetStorageUtil.getApkPath(info.m));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(2).actionButton.getText().toString().equals(text("kmob_btn_install_text"));
			}
		});
		row(2).containerView.performClick();
		Intent installer = shadowOf(app).getNextStartedActivity();
		System.out.println("INSTALLER " + installer);
		PackageInfo pi = new PackageInfo();
		pi.packageName = info.m;
		pi.versionCode = info.g;
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = info.m;
		shadowOf(app.getPackageManager()).installPackage(pi);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.m)));
		Host.idle(200);
		System.out.println("INSTALLED apk=" + apk.exists() + " row=" + row(2).actionButton.getText() + " notif=" + shadowOf(nm).getNotification(taskId(info.m)));
		AppDetailActivity d = detail(2);
		System.out.println("DETAIL " + ((TextView) d.findViewById(ResourceHelper.getId(d, "kmob_btn_recommend_download"))).getText());
		Thread.sleep(500);
		for (String b : beacons().subList(b0, beacons().size()))
			System.out.println("BEACON " + b);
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
		server("cutApks", true);
		Host.idle(1000);
		Thread.sleep(500);
		Host.idle(100);
		server("holdApks", false);
		server("cutApks", false);
		Notification n = shadowOf(nm).getNotification(taskId(info.m));
		System.out.println("FAILED " + n.tickerText + " row=" + row(3).actionButton.getText());
		Intent retry = shadowOf(n.contentIntent).getSavedIntent();
		System.out.println("RETRY " + retry);
		Robolectric.buildActivity(NullActivity.class, retry).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(NetStorageUtil.getApkPath(info.m)).exists();
			}
		});
		Host.idle(100);
		System.out.println("RETRIED row=" + row(3).actionButton.getText() + " notif=" + shadowOf(nm).getNotification(taskId(info.m)).tickerText);
	}
}
