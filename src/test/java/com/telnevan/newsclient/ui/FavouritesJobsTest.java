/*
 * Robolectric tests of the favourites list opened from the right menu, both offline and after
 * login, where it is synchronised with the server. setUp launches the app and waits until the
 * latest column has 20 news rows in SQLite. starOffline then marks rows as favourites the same way
 * the article star does while logged out: a flag in the news table plus a pending add in
 * synCollectDBHelper. Accounts are registered and server favourites added over raw HTTP. The app's
 * DownloadCollectNews intent is run by hand, because Robolectric only records started services.
 * The assertions compare the list header, the local tables, and the ids parsed from the server's
 * favourites response.
 */
package com.telnevan.newsclient.ui;

import static com.telnevan.newsclient.ui.AccountJobsTest.assertStarted;
import static com.telnevan.newsclient.ui.AccountJobsTest.typeAndLogin;
import static com.telnevan.newsclient.ui.AccountJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.CollectNewsHelper;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.services.DownloadCollectNews;
import com.telnevan.newsclient.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 收藏 (右菜单 收藏), 登录后与服务器同步 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {
	TelneVanActivity main;
	List<News> news;

	@Before
	public void setUp() {
		main = Host.launch();
		// 首页第一栏 (最新) 的新闻到了, 存在 SQLite 里
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Column 0 with a limit of "20". A null or shorter result means the first fetch
				// has not been stored yet.
				news = NewsApplication.newsDBHelper.GetDataList(main, 0, "20");
				return news != null && news.size() == 20;
			}
		});
	}

	/** 未登录时文章的星号做的: 本地收藏, 记下待同步的添加 */
	void starOffline(News n) throws Throwable {
		// In synCollectDBHelper, flag 1 is what the tests later read back as pending adds, and
		// flag 0 as pending deletes.
		new NewsHelper(main).UpdateIsCollect(n.getId(), 1, n);
		NewsApplication.synCollectDBHelper.Insert(main, String.valueOf(n.getId()), n.getTitle(), 1);
	}

	ActivityController<CollectNewsList> openFavourites() {
		AccountJobsTest.clickMenuItem(main, R.string.menu_collect);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CollectNewsList.class.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume. waitList with -1 only waits for the adapter to
		// exist.
		ActivityController<CollectNewsList> ctl = Robolectric.buildActivity(CollectNewsList.class, next).setup();
		waitList(ctl.get(), -1);
		return ctl;
	}

	static void waitList(final CollectNewsList c, final int count) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A negative count accepts any adapter size.
				return c.newsAdapter != null && (count < 0 || c.newsAdapter.getCount() == count);
			}
		});
		Host.idle(200);
	}

	static String header(CollectNewsList c) {
		return ((TextView) c.manageCollect.findViewById(R.id.my_collect_mum)).getText().toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
	}

	static void tapRow(CollectNewsList c, int i) {
		ListView lv = c.newsListView;
		// performItemClick positions include header views, so the header count is added to the row
		// index. No view is passed.
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
	}

	/** 本地收藏: 列表与条数 (之后打开别的栏目也还在), 删除一条 (确认), 点开文章, 清空 */
	@Test
	public void localFavouritesListDeleteOpenAndClear() throws Throwable {
		for (int i = 0; i < 3; i++)
			starOffline(news.get(i));
		// Loads other columns after starring, to check that the favourites stay in the list.
		for (int tid = 1; tid <= 4; tid++)
			new NewsHelper(main).GetNewsList(0, tid, false, NewsApplication.MODE_NEW);
		ActivityController<CollectNewsList> ctl = openFavourites();
		final CollectNewsList c = ctl.get();
		assertEquals(3, c.newsAdapter.getCount());
		assertEquals("您有(3)条新闻可永久收藏至云端", header(c));
		assertEquals(news.get(0).getId(), ((News) c.newsAdapter.getItem(0)).getId());

		// 删除第一条
		c.newsAdapter.getView(0, null, c.newsListView).findViewById(R.id.del_collect_news).performClick();
		confirm();
		waitList(c, 2);
		assertEquals("您有(2)条新闻可永久收藏至云端", header(c));
		assertEquals(news.get(1).getId(), ((News) c.newsAdapter.getItem(0)).getId());

		// 点开: DetailNewsActivity 得到这个列表与位置
		tapRow(c, 1);
		Intent detail = shadowOf(c).getNextStartedActivity();
		assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
		// "location" indexes the "newslist" id list. After the first item was deleted, row 1 holds
		// news.get(2).
		int at = detail.getIntExtra("location", -1);
		assertEquals(String.valueOf(news.get(2).getId()), detail.getStringArrayListExtra("newslist").get(at));

		// 清空
		c.findViewById(R.id.collect_delete).performClick();
		confirm();
		waitList(c, 0);
		assertEquals("已清空本机收藏", ShadowToast.getTextOfLatestToast());
		// The local favourites table must be empty as well, not only the adapter.
		assertTrue(new NewsHelper(main).GetCollectDataList(1).isEmpty());
		assertEquals("您有(0)条新闻可永久收藏至云端", header(c));

		// 清空后登录: 清掉的收藏不回到服务器, 也不回到本地
		String pwd = "pass123", user = register("clr", pwd);
		logInHere(ctl, user, pwd);
		ctl.resume();
		// After login the header switches to the logged-in form, still showing zero.
		until(() -> header(c).equals("当前收藏新闻(0)条"));
		assertTrue(serverFavourites(main).isEmpty());
		// Runs the download service from the intent the app started, then waits until it stops
		// itself.
		final DownloadCollectNews dc = Robolectric.buildService(DownloadCollectNews.class,
				assertStarted(DownloadCollectNews.class)).create().startCommand(0, 1).get();
		until(() -> shadowOf(dc).isStoppedBySelf());
		// The download must not bring back favourites that were cleared.
		assertTrue(new NewsHelper(main).GetCollectDataList(1).isEmpty());
	}

	static List<Integer> serverFavourites(Context ctx) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// Picks up every "id" value in the raw response, quoted or not. Any other object in the
		// response with an "id" key would be counted too.
		Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)").matcher(CollectNewsHelper.getCollectNews(ctx));
		while (m.find())
			ids.add(Integer.valueOf(m.group(1)));
		return ids;
	}

	/** 在服务器上注册一个新账号, 返回用户名 */
	static String register(String prefix, String pwd) throws Exception {
		// The suffix is nanoTime mod 1000000, e.g. "clr" + 123456, so each run gets a fresh
		// account.
		String user = prefix + System.nanoTime() % 1000000;
		assertTrue(post("http://passport.newsportal.example/appuserreg.htm",
				"username=" + user + "&password=" + pwd).contains("注册成功"));
		return user;
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(form.getBytes("UTF-8"));
		o.close();
		// With \A as the delimiter, the whole body is read as one token.
		return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** 登录后: 本地待同步的添加与删除交给服务器, 服务器的收藏回到本地 */
	@Test
	public void loggedInFavouritesAreSynchronised() throws Throwable {
		String pwd = "pass123", user = register("fav", pwd);
		News a = news.get(0), b = news.get(1), other = news.get(5);
		// 另一台设备上收藏的
		assertEquals("成功", post("https://m.newsportal.example/app/Favorite.aspx", "act=post&username=" + user
				+ "&password=" + MD5Util.getMD5String(pwd) + "&newsid=" + other.getId() + "&newstitle="
				+ URLEncoder.encode(other.getTitle(), "UTF-8")));
		starOffline(a);
		starOffline(b);

		ActivityController<CollectNewsList> ctl = openFavourites();
		final CollectNewsList c = ctl.get();
		// Before login, only the two local favourites are listed.
		assertEquals(2, c.newsAdapter.getCount());
		// 登录以同步到云端: 服务器的收藏下载到本地, 本地待同步的添加交给服务器
		logInHere(ctl, user, pwd);
		// The login is expected to have started DownloadCollectNews.
		Intent dc = assertStarted(DownloadCollectNews.class);
		Robolectric.buildService(DownloadCollectNews.class, dc).create().startCommand(0, 1);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					// Callable only allows Exception, so the Throwable from GetCollectDataList is
					// wrapped.
					return new NewsHelper(main).GetCollectDataList(1).size() == 3;
				} catch (Throwable e) {
					throw new Exception(e);
				}
			}
		});
		ctl.resume();
		waitList(c, 3);
		assertEquals("当前收藏新闻(3)条", header(c));
		// The pending-add query returns null once the background sync has sent every add.
		until(() -> NewsApplication.synCollectDBHelper.getCollectNews(main, 1) == null); // 同步在后台线程
		List<Integer> server = serverFavourites(main);
		assertEquals(3, server.size());
		assertTrue(server.contains(a.getId()) && server.contains(b.getId()) && server.contains(other.getId()));
		assertNull(NewsApplication.synCollectDBHelper.getCollectNews(main, 1));
		// assertStarted throws AssertionError while no new start is recorded, and that is turned
		// into false so the wait keeps polling.
		until(() -> { // 同步完了才启动
			try {
				return assertStarted(DownloadCollectNews.class) != null;
			} catch (AssertionError e) {
				return false;
			}
		});

		// 注销后删掉 a: 记作待同步的删除; 再登录时交给服务器
		AccountJobsTest.header().performClick();
		// Clicking the account header and confirming logs the user out.
		confirm();
		c.findViewById(R.id.collect_refresh).performClick();
		waitList(c, 3);
		// After logout and a refresh, the button that logs in to the server is shown again.
		assertEquals(View.VISIBLE, c.findViewById(R.id.login_collect_server).getVisibility());
		int pos = 0;
		// Looks for a's row. If a were missing, getItem would eventually fail past the end.
		while (((News) c.newsAdapter.getItem(pos)).getId() != a.getId())
			pos++;
		c.newsAdapter.getView(pos, null, c.newsListView).findViewById(R.id.del_collect_news).performClick();
		confirm();
		waitList(c, 2);
		// A delete while logged out is queued as exactly one pending delete, flag 0.
		assertEquals(1, NewsApplication.synCollectDBHelper.getCollectNews(main, 0).size());
		logInHere(ctl, user, pwd);
		ctl.resume();
		waitList(c, 2);
		// The queued delete is cleared once the login sync has sent it, and the server is then
		// left with b and other.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return NewsApplication.synCollectDBHelper.getCollectNews(main, 0) == null;
			}
		});
		server = serverFavourites(main);
		assertEquals(2, server.size());
		assertTrue(server.contains(b.getId()) && server.contains(other.getId()));
	}

	static void logInHere(ActivityController<CollectNewsList> ctl, String user, String pwd) {
		ctl.get().findViewById(R.id.login_collect_server).performClick();
		// Pausing the list stands for leaving it to open the login screen. The resume that follows
		// in the callers reloads it.
		ctl.pause();
		final UserLoginActivity login = typeAndLogin(ctl.get(), user, pwd);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}
}
