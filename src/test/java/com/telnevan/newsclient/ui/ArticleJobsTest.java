/*
 * Robolectric tests that drive the article screens end to end. openFromList launches the app,
 * waits until the first tab's list holds more than ten rows, taps one row and builds
 * DetailNewsActivity from the started intent. It then waits until the page's WebView has
 * registered its JavaScript interface named news. Tests read the page through bridge, which calls
 * that interface by reflection, and act through synthetic touch events, the more menu, the star
 * and share buttons, and the WebViewClient callbacks. Several tests change shared preferences
 * mid-test, and the changed article content on the NewsServer class is restored in a finally
 * block.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.CollectNewsHelper;
import com.telnevan.newsclient.model.HttpUrls;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.UserPreferences;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** 读文章: 列表点开、左右滑、更多菜单、收藏、分享、看图、文中链接、没有的文章 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	/**
	 * Timeout handed to every Host.idleUntil poll in these tests.
	 */
	private static final long WAIT = 30000;
	/**
	 * Application context shared by the preference edits, database reads, clipboard lookup and
	 * broadcast checks.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The first tab's list activity. openFromList sets it and tap and the item lookups read it, so
	 * openFromList must run before tap.
	 */
	private NewsListActivity list;

	/** 从启动开始, 点 "最新" 列表的第 k 条新闻, 按它启动的 intent 建 DetailNewsActivity, 等正文页 */
	private DetailNewsActivity openFromList(int k) {
		final TelneVanActivity main = Host.launch();
		// Polls until child "0" of tabActivity exists and its adapter has more than 10 rows, so
		// every position the tests touch (up to item 5, adapter row 7) is present.
		assertTrue(Host.idleUntil(() -> {
			Activity l = Host.child(Host.child(main, "tabActivity"), "0");
			return l != null && ((NewsListActivity) l).listView.getAdapter() != null
					&& ((NewsListActivity) l).listView.getAdapter().getCount() > 10;
		}, WAIT));
		// Looked up again after the wait because the lambda's local does not outlive the poll.
		list = (NewsListActivity) Host.child(Host.child(main, "tabActivity"), "0");
		return tap(k);
	}

	private DetailNewsActivity tap(int k) {
		ListView lv = list.listView;
		// Test item k sits at adapter position k+2, so item 1 is row 3; the same value is passed
		// as position and id.
		lv.performItemClick(lv.getAdapter().getView(k + 2, null, lv), k + 2, k + 2);
		// The click only records the intent in the shadow, so the detail activity is built by hand
		// from that intent.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailNewsActivity.class.getName(), next.getComponent().getClassName());
		DetailNewsActivity d = Robolectric.buildActivity(DetailNewsActivity.class, next).setup().get();
		// Waits for the bridge before returning, so callers can query the page at once.
		waitPage(d);
		return d;
	}

	private static News item(ListView lv, int k) {
		// Uses the same k+2 offset as tap, so item(lv, k) is the article that tap(k) opens.
		return (News) lv.getAdapter().getItem(k + 2);
	}

	private static void waitPage(final Activity d) {
		// The page counts as ready once the WebView has an interface registered as news.
		assertTrue(Host.idleUntil(() -> shadowOf(web(d)).getJavascriptInterface("news") != null, WAIT));
	}

	/** 当前页的桥给出这条新闻 */
	private static void showing(final Activity d, final News n) {
		// Also matching the title lets this wait through a swipe until the bridge belongs to the
		// expected article, not the previous one.
		assertTrue(n.getTitle(), Host.idleUntil(() -> shadowOf(web(d)).getJavascriptInterface("news") != null
				&& n.getTitle().equals(bridge(web(d), "getTitle")), WAIT));
	}

	private static WebView web(Activity d) {
		// Read anew on each use; the swipe test checks that it is the flipper's current view.
		return ReflectionHelpers.getField(d, "myWebView");
	}

	/** 页面的 JS 会调用的桥 news */
	private static Object bridge(WebView w, String name, Object... args) {
		Object b = shadowOf(w).getJavascriptInterface("news");
		// Calls the first declared method whose name matches, without checking parameter types. An
		// unknown name throws IllegalArgumentException, and a failing call is rethrown wrapped in
		// RuntimeException.
		for (Method m : b.getClass().getDeclaredMethods())
			if (m.getName().equals(name))
				try {
					m.setAccessible(true);
					return m.invoke(b, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
		throw new IllegalArgumentException(name);
	}

	private static void swipe(WebView w, float fromX, float toX) {
		w.setClickable(true); // 真的 WebView 可点击; Robolectric 的影子构造不设
		// One gesture at y=300: down at fromX, a move to the midpoint 50 ms later, and up at toX
		// at 100 ms. For 400 to 100 the move is at 250, a leftward swipe.
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static String newsid(Activity d) {
		// Kept as a String, hence the String.valueOf(id) comparisons.
		return ReflectionHelpers.getField(d, "newsid");
	}

	private News stored(int id) {
		// First row of the stored detail for that id; the read and collect flags are polled
		// through it.
		return NewsApplication.newsDBHelper.GetNewsDetail(app, id).get(0);
	}

	private static String lastUrl(Activity d) {
		// Last URL or javascript: call the WebView loaded; null when nothing was loaded.
		return shadowOf(web(d)).getLastLoadedUrl();
	}

	@Test
	public void articleFromTheListIsShownAndMarkedRead() {
		final DetailNewsActivity d = openFromList(1);
		News n = item(list.listView, 1);
		assertEquals(String.valueOf(n.getId()), newsid(d));
		// The asset page loads first and pulls its text through the bridge.
		assertEquals("file:///android_asset/news.html", lastUrl(d));
		// 底栏的按钮 (更多 在内) 都整个在 480 宽的窗口里
		for (int id : new int[] { R.id.topback, R.id.comment_img, R.id.commentpicsubmit, R.id.collect_img, R.id.topshare,
				R.id.detial_setting }) {
			// Each button must have a width and lie within the 480-px window: x >= 0 and x + width
			// <= 480.
			View b = d.findViewById(id);
			int[] at = new int[2];
			b.getLocationInWindow(at);
			assertTrue(at[0] + "+" + b.getWidth(), b.getWidth() > 0 && at[0] >= 0 && at[0] + b.getWidth() <= 480);
		}
		WebView w = web(d);
		assertEquals(n.getTitle(), bridge(w, "getTitle"));
		assertEquals(n.getEditor(), bridge(w, "getEditor"));
		assertEquals(n.getPostdate(), bridge(w, "getPostdate"));
		String html = (String) bridge(w, "getContent");
		assertTrue(html, html.contains(n.getDesc()) && html.contains("<img"));
		// 页面加载完 (WebView 调 onPageFinished): 文中图片存到本地, 页面换成本地地址
		shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/news.html");
		String pic = "http://m.newsportal.example/img/c/" + n.getId() + "_2.jpg";
		assertTrue(Host.idleUntil(() -> lastUrl(d).startsWith("javascript:setLocalImg('" + pic + "','file://"), WAIT));
		String local = lastUrl(d).replaceAll(".*','file://(.*)'\\)$", "$1");
		// Length is 0 for a missing file, so this checks that a real image was saved.
		assertTrue(local, new File(local).length() > 100);
		// 已读: SQLite 里记下, 列表收到 readRefresh_new 后显示为已读
		assertTrue(Host.idleUntil(() -> stored(n.getId()).getIsRead() == 1, WAIT));
		assertTrue(Host.idleUntil(() -> item(list.listView, 1).getIsRead() == 1, WAIT));
		// The next item stays unread, so only the opened article is marked.
		assertEquals(0, item(list.listView, 2).getIsRead());
		ListView lv = list.listView;
		// Adapter row 3 is item 1, which was read, and row 4 is item 2, hence the read colour and
		// the normal colour.
		assertEquals(app.getResources().getColor(R.color.listview_title_color_read),
				((TextView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.listview_title_color),
				((TextView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.title)).getCurrentTextColor());
	}

	@Test
	public void swipesMoveThroughTheListOrBackAndToComments() {
		DetailNewsActivity d = openFromList(1);
		ListView lv = list.listView;
		ViewFlipper flipper = (ViewFlipper) d.findViewById(R.id.ViewFlipper);
		// leftrightctrl (默认开): 左滑下一条, 右滑上一条
		swipe(web(d), 400, 100);
		assertEquals(String.valueOf(item(lv, 2).getId()), newsid(d));
		// Paging leaves exactly two pages in the flipper.
		assertEquals(2, flipper.getChildCount());
		showing(d, item(lv, 2));
		swipe(web(d), 100, 400);
		showing(d, item(lv, 1));
		swipe(web(d), 100, 400);
		// Two right swipes from item 2 go 2 to 1 to 0.
		assertEquals(String.valueOf(item(lv, 0).getId()), newsid(d));
		showing(d, item(lv, 0));
		assertEquals(2, flipper.getChildCount()); // 翻过的页不留着
		assertSame(web(d), flipper.getCurrentView());
		assertFalse(d.isFinishing());
		// Already at item 0, so one more right swipe finishes the activity.
		swipe(web(d), 100, 400); // 第一条再往前: 关闭
		assertTrue(d.isFinishing());

		// leftrightback: 右滑返回, 左滑看评论
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("leftrightctrl", false)
				.putBoolean("leftrightback", true).commit();
		// A fresh activity from the same list, since the previous one is finishing.
		d = tap(1);
		swipe(web(d), 400, 100);
		// The id is unchanged, so the left swipe did not page.
		assertEquals(String.valueOf(item(lv, 1).getId()), newsid(d));
		// The comment intent carries this article's newsid and title.
		Intent comments = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentNewsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(newsid(d), comments.getStringExtra("newsid"));
		assertEquals(item(lv, 1).getTitle(), comments.getStringExtra("newstitle"));
		assertFalse(d.isFinishing());
		swipe(web(d), 100, 400);
		assertTrue(d.isFinishing());
	}

	private static int fullScreen(Activity d) {
		// 0 when not full screen and the FLAG_FULLSCREEN bit when set, so the test compares values
		// rather than reading a boolean.
		return d.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	private static void doubleTap(Activity d) {
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at (200, 300), each held 30 ms, sent to the activity rather than
		// the WebView.
		for (long k : new long[] { 0, 100 }) {
			d.dispatchTouchEvent(MotionEvent.obtain(t + k, t + k, MotionEvent.ACTION_DOWN, 200, 300, 0));
			d.dispatchTouchEvent(MotionEvent.obtain(t + k, t + k + 30, MotionEvent.ACTION_UP, 200, 300, 0));
		}
	}

	/** 全屏 (screenctrl, 默认开): 双击文章进出全屏; 关掉后双击不变 */
	@Test
	public void doubleTapTogglesFullScreenWhenSet() {
		DetailNewsActivity d = openFromList(1);
		int normal = fullScreen(d);
		doubleTap(d);
		// Either direction counts as long as the flag changes; the second double tap must restore
		// it.
		assertTrue(normal != fullScreen(d));
		doubleTap(d);
		assertEquals(normal, fullScreen(d));
		// With screenctrl off, the third double tap must leave the flags as they were.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screenctrl", false).commit();
		doubleTap(d);
		assertEquals(normal, fullScreen(d));
	}

	private static View menu(Activity d, int id) {
		// Opens the more menu on every call, then finds the item inside the menuImgView field.
		d.findViewById(R.id.detial_setting).performClick();
		View more = ReflectionHelpers.getField(d, "menuImgView");
		return more.findViewById(id);
	}

	@Test
	public void moreMenuRefreshesSizesAndCopies() throws Exception {
		DetailNewsActivity d = openFromList(0);
		final News n = item(list.listView, 0);
		// 刷新: 不用本地存的正文, 重新取
		Map<Integer, ?> arts = ReflectionHelpers.getStaticField(Class.forName("NewsServer"), "byId");
		Object art = arts.get(n.getId());
		String old = ReflectionHelpers.getField(art, "content");
		try {
			ReflectionHelpers.setField(art, "content", old + "<p>更正：补充说明</p>");
			final WebView first = web(d);
			menu(d, R.id.detail_menu_refresh).performClick();
			// The WebView is captured before the refresh, and the wait lasts until its bridge
			// serves the added paragraph.
			assertTrue(Host.idleUntil(() -> ((String) bridge(first, "getContent")).contains("更正：补充说明"), WAIT));
		} finally {
			ReflectionHelpers.setField(art, "content", old);
		}

		// 字号: 存下选择, 调页面的字号函数
		menu(d, R.id.detial_buttom_textsize).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Item 0 stores "1" and calls showSuperBigSize; later, item 3 calls showSmallSize.
		shadowOf(dialog).clickOnItem(0);
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("textsize", ""));
		assertEquals("javascript:showSuperBigSize()", lastUrl(d));
		menu(d, R.id.detial_buttom_textsize).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("javascript:showSmallSize()", lastUrl(d));

		// 复制: 标题和分享链接
		menu(d, R.id.detial_buttom_textcopy).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Title and share URL are joined with no separator.
		assertEquals(n.getTitle() + HttpUrls.getNewsShareUrl(String.valueOf(n.getId())),
				cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void starAddsAndRemovesFavourites() throws Exception {
		DetailNewsActivity d = openFromList(3);
		final int id = item(list.listView, 3).getId();
		View star = d.findViewById(R.id.collect_img);
		// The first click collects: the toast, the collect flag of 1 and the first entry of page 1
		// of the local list.
		star.performClick();
		assertTrue(Host.idleUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertEquals(1, stored(id).getCollect());
		assertEquals(id, NewsApplication.synCollectDBHelper.getCollectNews(app, 1).get(0).getId());
		star.performClick();
		assertTrue(Host.idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertEquals(0, stored(id).getCollect());
		// Once nothing is collected, page 1 comes back as null rather than an empty list.
		assertNull(NewsApplication.synCollectDBHelper.getCollectNews(app, 1));

		// 登录后也加到服务器的收藏里, 再点从服务器删掉
		Users u = new Users();
		u.setUserName("telnevan");
		u.setUserPwd("123456");
		u.setUserIcon("10001");
		u.setQqSinaFlag("");
		u.setLoginflag("");
		// With a saved user, the star also updates the server collection checked through
		// CollectNewsHelper.
		UserPreferences.saveUserInfo(app, u);
		// Clears the recorded toasts so the waits below match only toasts from the logged-in
		// clicks.
		ShadowToast.reset();
		star.performClick();
		assertTrue(Host.idleUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertEquals(1, stored(id).getCollect());
		// The server list is checked as text for "id":<id>.
		assertTrue(CollectNewsHelper.getCollectNews(app).contains("\"id\":" + id));
		star.performClick();
		assertTrue(Host.idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertEquals(0, stored(id).getCollect());
		assertFalse(CollectNewsHelper.getCollectNews(app).contains("\"id\":" + id));
	}

	@Test
	public void shareHandsTitleLinkAndPicture() {
		DetailNewsActivity d = openFromList(1);
		News n = item(list.listView, 1);
		UMSocialService share = UMServiceFactory.getUMSocialService(NewsApplication.class.getName(), RequestType.SOCIAL);
		// Baseline count, so the click must open the share panel exactly once.
		int opened = share.getOpenShareCount();
		d.findViewById(R.id.topshare).performClick();
		assertEquals(opened + 1, share.getOpenShareCount());
		// The Weixin content carries the title, the share URL and the list icon as image.
		BaseShareContent wx = share.getPlatformContent(SHARE_MEDIA.WEIXIN);
		assertEquals(n.getTitle(), wx.getTitle());
		assertEquals(HttpUrls.getNewsShareUrl(String.valueOf(n.getId())), wx.getTargetUrl());
		assertEquals(n.getIcon(), wx.getShareImage().getUrl());
		assertEquals(n.getIcon(), share.getShareImage().getUrl());
		assertTrue(share.getShareContent().startsWith(n.getTitle()));
	}

	@Test
	public void pictureOpensTheViewerThatPagesAndSaves() {
		final DetailNewsActivity d = openFromList(1);
		// Called as the page would at load; this fills imgUrls.
		bridge(web(d), "getContent"); // 页面加载时取正文
		assertTrue(Host.idleUntil(() -> ReflectionHelpers.getField(d, "imgUrls") != null, WAIT));
		List<String> pics = ReflectionHelpers.getField(d, "imgUrls");
		// The article shown has exactly two pictures.
		assertEquals(2, pics.size());
		// NewsDetailActivity (文中链接打开的) 取正文的图: 分行的两张各一次
		assertEquals(Arrays.asList("a.jpg", "b.jpg"),
				NewsDetailActivity.getImgURL("<p><img src=\"a.jpg\"></p>\n<p><img src=\"b.jpg\"></p>"));
		// Tapping the second picture opens the viewer at index 1 ("2/2"); paging to 0 shows "1/2".
		bridge(web(d), "setImages", pics.get(1));
		Intent show = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagesActivity.class.getName(), show.getComponent().getClassName());
		ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, show).setup().get();
		TextView counter = (TextView) images.findViewById(R.id.image_num);
		ViewPager pager = (ViewPager) images.findViewById(R.id.news_imgs_pager);
		assertEquals("2/2", counter.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals("1/2", counter.getText().toString());

		final File dir = new File(Environment.getExternalStorageDirectory(), "telnevan/telnevan_down_pic");
		images.findViewById(R.id.downimg).performClick();
		// Saving shows a toast and leaves exactly one file in the folder.
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, WAIT));
		assertTrue(Host.idleUntil(() -> dir.list() != null && dir.list().length == 1, WAIT));
		assertTrue(dir.listFiles()[0].length() > 100);
		// The last broadcast must be a media scan of the saved file's path.
		List<Intent> sent = shadowOf((Application) app).getBroadcastIntents(); // 相册扫描这个文件
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(dir.listFiles()[0].getAbsolutePath(), sent.get(sent.size() - 1).getData().getPath());
	}

	@Test
	public void linkToAnotherArticleOpensItOtherLinksGoToTheBrowser() {
		DetailNewsActivity d = openFromList(2);
		// Item 5's id is used in a link, so the opened article is one the list also holds.
		int other = item(list.listView, 5).getId();
		WebView w = web(d);
		// A view.aspx link with id and cid opens NewsDetailActivity with the id as the news_id
		// string.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w,
				"http://m.newsportal.example/view.aspx?id=" + other + "&cid=1");
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(other), open.getStringExtra("news_id"));
		// A link that is not an article goes to ACTION_VIEW with the same URL.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://news.portal.example/about.htm");
		Intent browse = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://news.portal.example/about.htm", browse.getDataString());
		// cid 在前、没有 id 参数的链接也去浏览器 (不是文章)
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://m.newsportal.example/list.aspx?page=2&cid=1");
		assertEquals("http://m.newsportal.example/list.aspx?page=2&cid=1", shadowOf(d).getNextStartedActivity().getDataString());

		// NewsDetailActivity, 夜间模式: news_night.html, 桥给出那篇文章; 它里面的链接同样处理
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("night", true).commit();
		NewsDetailActivity nd = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		waitPage(nd);
		assertEquals("file:///android_asset/news_night.html", lastUrl(nd));
		assertEquals(item(list.listView, 5).getTitle(), bridge(web(nd), "getTitle"));
		assertTrue(((String) bridge(web(nd), "getContent")).contains(item(list.listView, 5).getDesc()));
		shadowOf(web(nd)).getWebViewClient().shouldOverrideUrlLoading(web(nd),
				"http://m.newsportal.example/view.aspx?id=" + newsid(d) + "&cid=2");
		assertEquals(newsid(d), shadowOf(nd).getNextStartedActivity().getStringExtra("news_id"));
		shadowOf(web(nd)).getWebViewClient().shouldOverrideUrlLoading(web(nd), "http://news.portal.example/about.htm");
		assertEquals(Intent.ACTION_VIEW, shadowOf(nd).getNextStartedActivity().getAction());
		shadowOf(web(nd)).getWebViewClient().shouldOverrideUrlLoading(web(nd), "http://m.newsportal.example/list.aspx?page=2&cid=1");
		assertEquals("http://m.newsportal.example/list.aspx?page=2&cid=1", shadowOf(nd).getNextStartedActivity().getDataString());
	}

	@Test
	public void articleTheServerLacksShowsNonews() {
		// Sets up through Host directly instead of launching the app.
		Host.startServers();
		Host.sandboxFlagOff();
		Host.mainService();
		// Id 999 is not served, so the expected result is the nonews toast, no page load (null
		// URL) and a hidden progress view.
		NewsDetailActivity nd = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent(app, NewsDetailActivity.class).putExtra("news_id", "999")).setup().get();
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, WAIT));
		assertEquals(app.getString(R.string.nonews), ShadowToast.getTextOfLatestToast());
		assertNull(lastUrl(nd));
		assertEquals(View.GONE, nd.findViewById(R.id.layout_myprogress).getVisibility());
	}
}
