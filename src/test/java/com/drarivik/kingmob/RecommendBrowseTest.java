/*
 * Robolectric tests of the recommendation page opened from the host app's menu, plus helpers that
 * AppDetailTest reuses. freshProcess resets SDK singletons before each test, and until asserts
 * that a condition is met while Host idles. proxy and noProxy route requests through a local
 * socket that is either closed, to cut the network, or answers every request with one body. The
 * tests cover the boutique tab and banner, paged rank and hot tabs, row buttons by install state,
 * the image task pool, banner taps, a malformed themes reply, https-only loading, and the retry
 * and parse-failure screens.
 */
package com.drarivik.kingmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;
import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.ui.TelneVanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class RecommendBrowseTest {

	/** SDK 的单例活在进程里: 每个测试是一个新进程 */
	static void freshProcess() {
		// Static singletons outlive a single test in the same JVM, so each listed class has its
		// instance nulled by reflection. RecommendManager.getInstance then builds a new one on the
		// next call.
		ReflectionHelpers.setStaticField(RecommendManager.class, "instance", null);
		for (String c : new String[] { "RecommendCache", "ThemeRecommendLoader", "AppDownloadManager", "AppInfoManager", "PrefsStore",
				"PackageMonitor", "DownloadDispatcher", "NetExceptionHelper" })
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(RecommendBrowseTest.class.getClassLoader(), "unnamed." + c), "instance", null);
		// This class keeps its singleton under sInstance rather than instance.
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(RecommendBrowseTest.class.getClassLoader(), "unnamed.StatReporter"), "sInstance", null);
	}

	@Before
	public void setUp() {
		freshProcess();
	}

	static void until(String what, Callable<Boolean> done) {
		// Fails with the given label if the condition is not met within the 30000 limit passed to
		// Host.idleUntil.
		assertTrue(what, Host.idleUntil(done, 30000));
	}

	static View view(Activity a, View root, String id) {
		// Ids are resolved by name through ResourceHelper, as the SDK code itself does.
		return root.findViewById(ResourceHelper.getId(a, id));
	}

	/** 右菜单的 应用推荐 → ShowAppActivity */
	static ShowAppActivity openFromMenu() {
		return openFromMenu(Host.launch());
	}

	static ShowAppActivity openFromMenu(TelneVanActivity main) {
		// Clicks the menu entry labelled menu_app, then takes the intent the main activity tried
		// to start.
		Host.clickMenu(R.string.menu_app);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ShowAppActivity.class.getName(), next.getComponent().getClassName());
		// The controller is kept in shown so that later steps can deliver new intents to this same
		// activity.
		shown = Robolectric.buildActivity(ShowAppActivity.class, next).setup();
		return shown.get();
	}

	static org.robolectric.android.controller.ActivityController<ShowAppActivity> shown;

	static Fragment tab(ShowAppActivity a, int i) {
		android.support.v4.view.ViewPager p = (android.support.v4.view.ViewPager) a.findViewById(ResourceHelper.getId(a, "kmob_recommend_pager"));
		// Tab indices as the tests use them: 0 boutique, 1 rank, 2 hot.
		return ((android.support.v4.app.FragmentPagerAdapter) p.getAdapter()).getItem(i);
	}

	static ListView list(ShowAppActivity a, int i) {
		return (ListView) view(a, tab(a, i).getView(), "kmob_listview");
	}

	/** 用户把列表拖到底: 页脚出现, 手指离开 */
	static void scrollToEnd(ListView lv) {
		// Selecting the last row lays it out; the short idle lets layout run.
		lv.setSelection(lv.getCount() - 1);
		Host.idle(50);
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		// Calls the list's scroll listener directly with the last row first visible, then reports
		// an idle scroll state, which is what end-of-list loading checks.
		l.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 精品页的专题横幅, 等它有专题 */
	static ViewPager banner(ShowAppActivity a) {
		// listController is a private field of the boutique fragment, read by reflection.
		View root = ((unnamed.ThemeView) ReflectionHelpers.getField(tab(a, 0), "listController")).getRootView();
		final ViewPager pager = (ViewPager) view(a, root, "kmob_app_theme");
		until("themes", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		return pager;
	}

	static int apps(ListView lv) {
		// Counts app rows only: 12 adapter items with one header and one footer give 10. A list
		// without an adapter counts as 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 替身服务器给的一页 */
	static JSONArray feed(String url) throws Exception {
		// Reads the page directly from its URL, outside the app, to get the expected values.
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes Scanner return the whole stream as one token.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
		} finally {
			in.close();
		}
	}

	/** 网络不通: 代理指向一个关闭的端口; 或者代理答一页坏数据 */
	static ServerSocket proxy(final boolean answers) throws Exception {
		// true answers every http request with an empty data array; false closes the port for both
		// http and https, so nothing connects.
		return answers ? proxy("{\"data\":[]}", "http") : proxy(null, "http", "https");
	}

	/** 这些 scheme 的请求走代理: body 为 null 时代理是一个关闭的端口 (不通), 否则它答这一页 */
	public static ServerSocket proxy(final String body, String... schemes) throws Exception {
		// Port 0 picks a free port, bound to loopback only.
		final ServerSocket ss = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		for (String s : schemes) {
			// The standard proxyHost and proxyPort system properties send URL connections of that
			// scheme through this socket.
			System.setProperty(s + ".proxyHost", "127.0.0.1");
			System.setProperty(s + ".proxyPort", String.valueOf(ss.getLocalPort()));
		}
		if (body == null)
			ss.close();
		else
			new Thread() {
				public void run() {
					try {
						while (true) {
							Socket so = ss.accept();
							InputStream in = so.getInputStream();
							// Waits for the request to arrive, then reads and discards up to 8192
							// bytes of it.
							while (in.available() == 0)
								Thread.sleep(10);
							in.read(new byte[8192]);
							OutputStream out = so.getOutputStream();
							byte[] b = body.getBytes("UTF-8");
							// An HTTP/1.0 reply with an explicit Content-Length, after which the
							// connection is closed. accept throws once noProxy closes the socket,
							// which ends the thread.
							out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes("UTF-8"));
							out.write(b);
							so.close();
						}
					} catch (Exception e) {
					}
				}
			}.start();
		return ss;
	}

	public static void noProxy(ServerSocket ss) throws Exception {
		// Clears both schemes, whichever ones proxy set.
		for (String s : new String[] { "http", "https" }) {
			System.clearProperty(s + ".proxyHost");
			System.clearProperty(s + ".proxyPort");
		}
		ss.close();
	}

	static String text(Activity a, View root, String id) {
		return ((TextView) view(a, root, id)).getText().toString();
	}

	/** 列表第 pos 个应用的行 (布局好的子视图) */
	static View row(ListView lv, int pos) {
		// Scrolls so the row is laid out; child indices count from the first visible position, so
		// that position is subtracted.
		int p = pos + lv.getHeaderViewsCount();
		lv.setSelection(p);
		Host.idle(50);
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	/**
	 * Boutique tab: 8 apps at first, a five-page banner that turns every 7 seconds, and one
	 * category per scroll to the end until all 52 apps are in and the footer is gone.
	 */
	@Test
	public void boutiqueTabShowsBannerAndCategoriesOneByOne() {
		final ShowAppActivity a = openFromMenu();
		assertEquals(0, a.currentTab);
		final ListView lv = list(a, 0);
		until("category 0", new Callable<Boolean>() {
			public Boolean call() {
				return apps(lv) > 0;
			}
		});
		// Of the 52 apps in the feed, category 0 holds 8.
		assertEquals(8, apps(lv)); // 52 个应用, 分类 0 有 8 个
		// 横幅: 5 个专题, 5 个点, 每 7 秒翻一页
		View banner = ((unnamed.ThemeView) ReflectionHelpers.getField(tab(a, 0), "listController")).getRootView();
		final ViewPager pager = (ViewPager) view(a, banner, "kmob_app_theme");
		until("themes", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, ((ViewGroup) view(a, banner, "kmob_dot_viewGroup")).getChildCount());
		final int first = pager.getCurrentItem();
		// Waits for the first automatic turn, then times the next one: no change after 6800 ms, a
		// turn by 7200 ms, wrapping modulo 5.
		until("first turn", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() != first;
			}
		});
		int p = pager.getCurrentItem();
		assertEquals((first + 1) % 5, p);
		Host.idle(6800);
		assertEquals(p, pager.getCurrentItem());
		Host.idle(400);
		assertEquals((p + 1) % 5, pager.getCurrentItem());
		// Categories 1 to 6 each load on one scroll, and the last app row belongs to the category
		// just loaded.
		for (int c = 1; c < 7; c++) {
			final int before = apps(lv);
			assertEquals(1, lv.getFooterViewsCount());
			scrollToEnd(lv);
			until("category " + c, new Callable<Boolean>() {
				public Boolean call() {
					return apps(lv) > before;
				}
			});
			assertEquals(c, ((AppInfo) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1 - lv.getFooterViewsCount())).categoryId);
		}
		assertEquals(52, apps(lv));
		assertEquals(0, lv.getFooterViewsCount());
	}

	/**
	 * Rank and hot load only once shown, 10 apps per scroll up to their totals, and then drop the
	 * footer. Only the hot tab shows rank numbers.
	 */
	@Test
	public void rankAndHotLoadWhenShownPageByPageUntilTotal() {
		final ShowAppActivity a = openFromMenu();
		until("boutique", new Callable<Boolean>() {
			public Boolean call() {
				return apps(list(a, 0)) > 0;
			}
		});
		// No adapter means the tab has not loaded anything.
		assertEquals(null, list(a, 1).getAdapter()); // 排行还没显示, 没有加载
		assertEquals(null, list(a, 2).getAdapter());
		int[] totals = { 25, 23 }; // 替身的排行 25 个, 热门 23 个, 每页 10 个
		for (int t = 1; t <= 2; t++) {
			ViewGroup tabs = (ViewGroup) a.findViewById(ResourceHelper.getId(a, "kmob_recommend_pager_indicator"));
			tabs.getChildAt(t).performClick();
			Host.idle(500);
			assertEquals(t, a.currentTab);
			final ListView lv = list(a, t);
			// n goes 10, 20, then the total: 25 for rank, 23 for hot.
			for (int n = 10; ; n = Math.min(n + 10, totals[t - 1])) {
				final int want = n;
				until("tab " + t + " " + n, new Callable<Boolean>() {
					public Boolean call() {
						return apps(lv) == want;
					}
				});
				assertEquals(1, lv.getFooterViewsCount());
				scrollToEnd(lv);
				if (n == totals[t - 1])
					break;
			}
			until("no footer", new Callable<Boolean>() {
				public Boolean call() {
					return lv.getFooterViewsCount() == 0;
				}
			});
			assertEquals(totals[t - 1], apps(lv));
			View rank = view(a, row(lv, 2), "kmob_recomm_app_rank");
			// The rank text is one-based, so row 2 shows "3.".
			assertEquals(t == 2 ? View.VISIBLE : View.GONE, rank.getVisibility()); // 热门显示名次
			if (t == 2)
				assertEquals("3.", ((TextView) rank).getText().toString());
		}
	}

	/**
	 * Four rows, four states: an installed older versionCode gives update, an equal one gives
	 * installed, a file at the apk path gives install, and none of these gives download.
	 */
	@Test
	public void rowsShowIconNameBriefAndTheButtonOfTheirState() throws Exception {
		Host.startServers();
		JSONArray page = feed("http://feed.example//data/rank-t2-p1.json");
		PackageInfo older = new PackageInfo(), same = new PackageInfo();
		older.packageName = page.getJSONObject(0).getString("pkg");
		older.versionCode = page.getJSONObject(0).getInt("vc") - 1;
		same.packageName = page.getJSONObject(1).getString("pkg");
		same.versionCode = page.getJSONObject(1).getInt("vc");
		// Registers installed packages for the first two apps in Robolectric's package manager.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(older);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(same);
		final ShowAppActivity a = openFromMenu();
		java.io.File apk = new java.io.File(unnamed.NetStorageUtil.getApkPath(page.getJSONObject(2).getString("pkg")));
		apk.getParentFile().mkdirs();
		// An empty file at the app's apk path counts as a finished download.
		apk.createNewFile(); // 已下载的安装包
		((ViewGroup) a.findViewById(ResourceHelper.getId(a, "kmob_recommend_pager_indicator"))).getChildAt(1).performClick();
		final ListView lv = list(a, 1);
		until("rank", new Callable<Boolean>() {
			public Boolean call() {
				return apps(lv) == 10;
			}
		});
		String[] buttons = { "kmob_btn_update_text", "kmob_btn_installed_text", "kmob_btn_install_text", "kmob_btn_download_text" };
		for (int k = 0; k < 4; k++) {
			final int i = k;
			final View row = row(lv, i);
			assertEquals(page.getJSONObject(i).getString("name"), text(a, row, "kmob_recomm_app_title"));
			assertEquals(page.getJSONObject(i).getString("brief"), text(a, row, "kmob_recomm_app_description"));
			assertEquals(a.getString(ResourceHelper.getString(a, buttons[i])), text(a, row, "kmob_recomm_app_opeartor"));
			until("icon " + i, new Callable<Boolean>() {
				public Boolean call() {
					// The row is fetched again on each poll because the list may rebind its
					// children.
					return ((ImageView) row(lv, i).findViewById(ResourceHelper.getId(a, "kmob_recomm_app_icon"))).getDrawable() != null;
				}
			});
		}
	}

	/** 图片任务池: 出错的任务结束了三个工作线程之后, 再提交的任务仍然执行 */
	@Test
	public void imagePoolRunsTasksAfterFailingTasksEndedItsWorkers() throws Exception {
		unnamed.TaskPool pool = new unnamed.TaskPool();
		for (int i = 0; i < 3; i++)
			pool.submit(new unnamed.LoadTask("bad-" + i, false) {
				public void execute() {
					throw new IllegalStateException("bad image");
				}
			});
		Thread.sleep(300);
		final java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
		pool.submit(new unnamed.LoadTask("good", false) {
			public void execute() {
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, java.util.concurrent.TimeUnit.SECONDS));
	}

	/**
	 * Banner page 0 is an album that opens the themes list; page 1 is app 105 and opens its detail
	 * page.
	 */
	@Test
	public void bannerTapOpensTheAlbumOrTheAppDetail() throws Exception {
		final ShowAppActivity a = openFromMenu();
		final ViewPager pager = banner(a);
		// 专题 0 是专辑 "Office tools" (分类 0 和 4: 15 个应用), 专题 1 是应用 105
		java.util.List items = ReflectionHelpers.getField(ReflectionHelpers.getField(tab(a, 0), "listController"), "bannerViews");
		pager.setCurrentItem(0);
		Host.idle(100);
		((View) items.get(0)).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(com.drarivik.kingmob.recommend.RecommendThemesActivity.class.getName(), album.getComponent().getClassName());
		final Activity themes = Robolectric.buildActivity(com.drarivik.kingmob.recommend.RecommendThemesActivity.class, album).setup().get();
		assertEquals("Office tools", text(themes, themes.getWindow().getDecorView(), "kmob_title_name"));
		final ListView lv = (ListView) themes.findViewById(ResourceHelper.getId(themes, "kmob_listview"));
		until("album", new Callable<Boolean>() {
			public Boolean call() {
				return apps(lv) == 10;
			}
		});
		// The album mixes categories 0 and 4, and categoryId % 4 is 0 for both.
		assertEquals(0, ((AppInfo) lv.getAdapter().getItem(0)).categoryId % 4);
		pager.setCurrentItem(1);
		Host.idle(100);
		((View) items.get(1)).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(com.drarivik.kingmob.recommend.AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		final Activity d = Robolectric.buildActivity(com.drarivik.kingmob.recommend.AppDetailActivity.class, detail).setup().get();
		until("detail of 105", new Callable<Boolean>() {
			public Boolean call() {
				// The description of app 105 begins with its title and a space, which shows the
				// detail data has arrived.
				return text(d, d.getWindow().getDecorView(), "kmob_app_detail_description").startsWith(
						text(d, d.getWindow().getDecorView(), "kmob_recomm_app_title") + " ");
			}
		});
		assertEquals(feed("http://feed.example//data/app-105.json").getJSONObject(0).getString("name"),
				text(d, d.getWindow().getDecorView(), "kmob_recomm_app_title"));
	}

	/** 专题横幅: 服务器答的专题缺字段, 不当作加载成功留着; 再打开推荐页时重新取, 横幅显示出来 */
	@Test
	public void aThemesReplyMissingAFieldIsNotKeptAndTheNextOpenShowsTheBanner() throws Exception {
		TelneVanActivity main = Host.launch();
		ServerSocket bad = proxy("{\"data\":[{\"id\":1}]}", "http");
		try {
			openFromMenu(main);
			until("themes answered", new Callable<Boolean>() {
				public Boolean call() {
					// Waits until the loader has handled the bad reply, then 300 ms more before
					// the proxy is removed.
					return unnamed.ThemeRecommendLoader.getInstance(RecommendManager.mContext).getThemes() != null;
				}
			});
			Thread.sleep(300);
		} finally {
			noProxy(bad);
		}
		ShowAppActivity a = openFromMenu(main);
		final ViewPager pager = banner(a);
		assertEquals(5, pager.getAdapter().getCount());
	}

	/** 精品页的列表与应用详情 (带安装包地址) 走 https: 明文 http 不通时照样显示 */
	@Test
	public void boutiqueListAndAppDetailComeOverHttps() throws Exception {
		TelneVanActivity main = Host.launch();
		ServerSocket plain = proxy(null, "http");
		try {
			ShowAppActivity a = openFromMenu(main);
			final ListView lv = list(a, 0);
			until("category 0", new Callable<Boolean>() {
				public Boolean call() {
					return apps(lv) == 8;
				}
			});
			// A position equal to the header count maps to the first app row.
			lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
			final Activity d = Robolectric.buildActivity(com.drarivik.kingmob.recommend.AppDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			until("detail", new Callable<Boolean>() {
				public Boolean call() {
					return view(d, d.getWindow().getDecorView(), "kmob_btn_recommend_layout").getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			noProxy(plain);
		}
	}

	/**
	 * A dead server shows the retry text with the list hidden, and tapping the loading layout
	 * reloads the 8 apps. An empty data page then makes the hot tab show the parse-failure text.
	 */
	@Test
	public void serverDownShowsRetryThatReloadsAndABadPageShowsAnalysisFailed() throws Exception {
		TelneVanActivity main = Host.launch();
		ServerSocket down = proxy(false);
		final ShowAppActivity a;
		try {
			a = openFromMenu(main);
			final View root = tab(a, 0).getView();
			final String failed = a.getString(ResourceHelper.getString(a, "kmob_app_connection_failed_try_again"));
			until("connection failed", new Callable<Boolean>() {
				public Boolean call() {
					return failed.equals(text(a, root, "kmob_loading_progressbar_text"));
				}
			});
			assertEquals(View.GONE, list(a, 0).getVisibility());
		} finally {
			noProxy(down);
		}
		// The tap comes after the proxy is removed, so the retry can succeed.
		view(a, tab(a, 0).getView(), "kmob_app_loading_layout").performClick();
		until("reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return apps(list(a, 0)) == 8 && list(a, 0).getVisibility() == View.VISIBLE;
			}
		});
		// 一页坏数据: 热门页签解析失败
		ServerSocket bad = proxy(true);
		try {
			((ViewGroup) a.findViewById(ResourceHelper.getId(a, "kmob_recommend_pager_indicator"))).getChildAt(2).performClick();
			final View hot = tab(a, 2).getView();
			final String analysis = a.getString(ResourceHelper.getString(a, "kmob_app_recommend_analysis_fail"));
			until("analysis failed", new Callable<Boolean>() {
				public Boolean call() {
					return analysis.equals(text(a, hot, "kmob_loading_progressbar_text"));
				}
			});
			assertEquals(View.GONE, list(a, 2).getVisibility());
		} finally {
			noProxy(bad);
		}
	}
}
