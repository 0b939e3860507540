/*
 * Robolectric tests of the news column pages: each column loads once from the server into SQLite,
 * pull-to-refresh fetches newer news, the "more" footer fetches older pages, the top gallery and
 * top pictures show, and the page falls back to SQLite or a no-network view when offline. Column
 * pages expose public static views (listViewbg, galleryTitlebg, topBigImg, btnMorebg, noNetViewbg)
 * that bg reads by reflection. The server data sits in a default-package class, NewsServer, which
 * is also reached by reflection. Adapter positions are offset by two header rows. Changes to the
 * server's lists are made while holding its LOCK object.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.logic.NewsHelper;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsListJobsTest {

	/**
	 * A 30 second limit for every wait in this class.
	 */
	private static final long WAIT = 30000;

	static Activity column(TelneVanActivity main, int i) {
		// Column i is the tab activity's child whose key is the index as a string.
		return Host.child(Host.child(main, "tabActivity"), String.valueOf(i));
	}

	static void select(TelneVanActivity main, int i) {
		RadioGroup columns = (RadioGroup) Host.child(main, "tabActivity").findViewById(R.id.radioGroup);
		((RadioButton) columns.getChildAt(i)).performClick();
	}

	/** 栏目页的公有静态字段 (listViewbg, galleryTitlebg, topBigImg, btnMorebg, noNetViewbg) */
	static <T> T bg(Activity page, String name) {
		try {
			@SuppressWarnings("unchecked")
			T t = (T) page.getClass().getField(name).get(null);
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static ListAdapter rows(Activity page) {
		PullToRefreshListView l = bg(page, "listViewbg");
		// Null until the page has created its list view.
		return l == null ? null : l.getAdapter();
	}

	/** 表头两个 (下拉头, 焦点图), 表尾一个 (更多) */
	static int count(Activity page) {
		ListAdapter a = rows(page);
		// Subtracts the pull head, the gallery head and the "more" footer. An adapter of 23 rows
		// holds 20 news, and a missing list counts as 0.
		return a == null ? 0 : a.getCount() - 3;
	}

	static News item(Activity page, int i) {
		// The +2 skips the pull head and the gallery head.
		return (News) rows(page).getItem(i + 2);
	}

	// ---- 替身服务器的数据 (默认包里, 只能反射) ----
	static Object server(String name) throws Exception {
		// The class has no package, so the bare name is used with Class.forName.
		Field f = Class.forName("NewsServer").getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}

	/** 替身服务器上栏目 tid 的头图标题 (NewsServer.of(tid) 的前三条) */
	static String topTitle(int tid, int k) throws Exception {
		java.lang.reflect.Method of = Class.forName("NewsServer").getDeclaredMethod("of", int.class);
		of.setAccessible(true);
		// Calls NewsServer.of(tid) and reads the title field of entry k.
		return (String) field(((List<?>) of.invoke(null, tid)).get(k), "title");
	}

	/** 主线程和后台线程都跑一会儿 (MainService 每 500 ms 取一次任务) */
	static void settle(long ms) {
		// The condition is never true, so both threads run for the full ms.
		Host.idleUntil(() -> false, ms);
	}

	/** 列表显示出来, MainService 里排着的取列表任务也都做完了 (同一进程再启动时 init 会取两次), 用户这时才动它 */
	static void shown(final Activity page) throws Exception {
		assertTrue(Host.idleUntil(() -> count(page) >= 20, WAIT));
		// Reads MainService's private task queue. Waiting until it is empty means no queued fetch
		// can replace the list while the test works on it.
		final java.util.Queue<?> tasks = (java.util.Queue<?>) field(((NewsApplication) page.getApplication()).mainService, "tasks");
		assertTrue(Host.idleUntil(() -> tasks.isEmpty(), WAIT));
		settle(1500);
	}

	static int width(Drawable d) {
		// Anything that is not a bitmap counts as width 0, so a width of 480 shows that a real
		// picture has loaded.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** 每个栏目从服务器取自己的新闻 (标题, 短时间, 评论数), 存进 SQLite; 切换栏目只加载一次 */
	@Test
	public void eachColumnListsItsNewsFromTheServerOnce() throws Exception {
		final TelneVanActivity main = Host.launch();
		for (int c = 0; c < 5; c++) {
			select(main, c);
			final Activity page = column(main, c);
			assertTrue("column " + c, Host.idleUntil(() -> count(page) >= 20, WAIT));
			List<News> stored = NewsApplication.newsDBHelper.GetDataList(main, c, "20");
			assertEquals(20, count(page));
			for (int i = 0; i < 20; i++)
				assertEquals(stored.get(i).getId(), item(page, i).getId());
			News first = stored.get(0);
			View row = rows(page).getView(2, null, (PullToRefreshListView) bg(page, "listViewbg"));
			assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString()
					.matches(first.getEditor() + " \\| (\\d+(分钟|小时)前|刚刚)"));
			assertEquals(String.valueOf(first.getReviewcount()), ((TextView) row.findViewById(R.id.comments)).getText());
			// Column 0 mixes all columns. Every other column's first item must carry that column's
			// tid on the server.
			if (c > 0)
				assertEquals(c, field(((Map<?, ?>) server("byId")).get(first.getId()), "tid"));
		}

		Activity hard = column(main, 1);
		ListAdapter before = rows(hard);
		select(main, 1);
		settle(1500);
		select(main, 0);
		settle(1500);
		// The same adapter instance after leaving and reselecting column 1 shows that it did not
		// load again.
		assertSame(before, rows(hard));
	}

	/** 下拉刷新取更新的新闻; “更多” (点或滑到底) 取最后一条之前的一页, 按钮文字变成加载中再变回来 */
	@Test
	public void pullFetchesNewerAndTheFooterLoadsOlderPages() throws Exception {
		final TelneVanActivity main = Host.launch();
		final NewsListActivity page = (NewsListActivity) column(main, 0);
		shown(page);
		final int top = item(page, 0).getId();

		// 服务器上发了一条新的
		@SuppressWarnings("unchecked")
		List<Object> arts = (List<Object>) server("arts");
		@SuppressWarnings("unchecked")
		Map<Integer, Object> byId = (Map<Integer, Object>) server("byId");
		Object newest = arts.get(0);
		// Copies every declared field of the newest article into a new instance made with the
		// no-argument constructor, then changes the id, tid and title.
		Constructor<?> ctor = newest.getClass().getDeclaredConstructor();
		ctor.setAccessible(true);
		Object art = ctor.newInstance();
		for (Field f : newest.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			f.set(art, f.get(newest));
		}
		// An id 1000 above the newest makes the new article sort first.
		final int id = (Integer) field(newest, "id") + 1000;
		set(art, "id", id);
		set(art, "tid", 2);
		set(art, "title", "刚刚发布的新闻");
		synchronized (server("LOCK")) {
			arts.add(0, art);
			byId.put(id, art);
		}
		// finally removes the added article, so later steps and tests see the original server
		// data.
		try {
			PullToRefreshListView list = page.listView;
			TextView tips = (TextView) list.headView.findViewById(R.id.head_tipsTextView);
			long t = SystemClock.uptimeMillis();
			// The finger goes down at y 100 and moves to 700 in 20 px steps, far enough to show
			// the release label.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			for (int y = 120; y <= 700; y += 20)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
			assertEquals(main.getString(R.string.pull_to_refresh_release_label), tips.getText().toString());
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 700, 0));
			assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
			assertTrue(Host.idleUntil(() -> item(page, 0).getId() == id, WAIT));
			assertEquals("刚刚发布的新闻", item(page, 0).getTitle());
			// The previous top item moves to second place.
			assertEquals(top, item(page, 1).getId());
			assertEquals(main.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
		} finally {
			synchronized (server("LOCK")) {
				arts.remove(art);
				byId.remove(id);
			}
		}

		// 点“更多”
		final int last = item(page, 19).getId();
		NewsListActivity.btnMorebg.performClick();
		// The label switches to loading at once and back to get_more when the page of 20 arrives,
		// making 40.
		assertEquals(main.getString(R.string.loading), NewsListActivity.btnMorebg.getText().toString());
		assertTrue(Host.idleUntil(() -> count(page) == 40, WAIT));
		assertEquals(main.getString(R.string.get_more), NewsListActivity.btnMorebg.getText().toString());
		assertTrue(item(page, 20).getId() < last);
		// The whole list must have strictly falling ids across both pages.
		for (int i = 1; i < 40; i++)
			assertTrue(item(page, i).getId() < item(page, i - 1).getId());

		// 手指往上滑到底
		final PullToRefreshListView list = page.listView;
		synchronized (server("LOCK")) { // 服务器等看过按钮再答第三页, 不然它在 idle 里到了, 按钮变回, 手指接着滑出第四页
			// Swipes up to 40 times, stopping as soon as the footer shows the loading label.
			for (int k = 0; k < 40 && !NewsListActivity.btnMorebg.getText().toString().equals(main.getString(R.string.loading)); k++) {
				long t = SystemClock.uptimeMillis();
				// Each swipe goes from y 600 up to 100, dragging the list toward its end.
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
				for (int y = 580; y >= 100; y -= 20)
					list.dispatchTouchEvent(MotionEvent.obtain(t, t + (600 - y), MotionEvent.ACTION_MOVE, 100, y, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 100, 0));
				Host.idle(300);
			}
			assertEquals(main.getString(R.string.loading), NewsListActivity.btnMorebg.getText().toString());
		}
		assertTrue(Host.idleUntil(() -> count(page) == 60, WAIT));
		assertTrue(item(page, 40).getId() < item(page, 39).getId());
		assertEquals(main.getString(R.string.get_more), NewsListActivity.btnMorebg.getText().toString());
	}

	/** 最新栏目的焦点图: 3 张图, 各自的标题和圆点; 其他栏目显示自己的头图 */
	@Test
	public void topGalleryAndTopPictures() throws Exception {
		final TelneVanActivity main = Host.launch();
		NewsListActivity page = (NewsListActivity) column(main, 0);
		shown(page); // 焦点图是列表的表头, 列表有了才显示
		final Gallery gallery = (Gallery) page.galleryView.findViewById(R.id.focusGallery);
		// Waits until the gallery shows the first top title from server column 0.
		assertTrue(Host.idleUntil(() -> NewsListActivity.galleryTitlebg.getText().toString().equals(topTitle(0, 0)), WAIT));
		assertEquals(3, gallery.getAdapter().getCount());
		int[] dots = { R.drawable.focus_point_1, R.drawable.focus_point_2, R.drawable.focus_point_3 };
		for (int k = 0; k < 3; k++) {
			// Selecting each of the three pictures must show its own title and the matching dot
			// drawable.
			gallery.setSelection(k);
			Host.idle(100);
			assertEquals(topTitle(0, k), NewsListActivity.galleryTitlebg.getText().toString());
			assertEquals(dots[k], shadowOf(page.focusPointImage.getBackground()).getCreatedFromResId());
			// 停下 1 秒后下载这张和左右两张, 下载完成后显示
			assertTrue("picture " + k, Host.idleUntil(() -> width(((ImageView) gallery.getSelectedView()).getDrawable()) == 480, WAIT));
		}

		// Columns 1 to 4 have no gallery and show their first top title and a 480 px picture
		// instead.
		for (int c = 1; c < 5; c++) {
			select(main, c);
			final Activity p = column(main, c);
			final String title = topTitle(c, 0);
			assertTrue("column " + c, Host.idleUntil(() -> bg(p, "galleryTitlebg") != null
					&& ((TextView) bg(p, "galleryTitlebg")).getText().toString().equals(title)
					&& width(((ImageView) bg(p, "topBigImg")).getDrawable()) == 480, WAIT));
		}
	}

	/** 没有网络: 显示 SQLite 里有的; 没有就显示无网络页, 点它重试 */
	@Test
	public void withoutNetworkTheListShowsSQLiteOrTheNoNetViewThatRetries() {
		Host.startServers();
		Context app = RuntimeEnvironment.getApplication();
		// Fetched while still online, so SQLite holds the latest list for the offline launch.
		List<News> stored = new NewsHelper(app).GetNewsList(0, NewsApplication.NEW_NEWS, false, NewsApplication.MODE_NEW);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		final TelneVanActivity main = Host.launch();
		// Launching without a network shows a dialog.
		assertNotNull(ShadowDialog.getLatestDialog());
		final Activity latest = column(main, 0);
		assertTrue(Host.idleUntil(() -> count(latest) == 20, WAIT));
		for (int i = 0; i < 20; i++)
			assertEquals(stored.get(i).getId(), item(latest, i).getId());

		select(main, 1);
		final Activity hard = column(main, 1);
		// Column 1 has nothing stored, so the no-network view shows and the list is hidden.
		assertTrue(Host.idleUntil(() -> bg(hard, "noNetViewbg") != null
				&& ((View) bg(hard, "noNetViewbg")).getVisibility() == View.VISIBLE, WAIT));
		assertEquals(View.GONE, ((View) bg(hard, "listViewbg")).getVisibility());

		// The network is restored before retry is clicked, so the retry can load.
		shadowOf(cm).setActiveNetworkInfo(online);
		((View) bg(hard, "noNetViewbg")).performClick();
		assertTrue(Host.idleUntil(() -> count(hard) == 20, WAIT));
		assertEquals(View.VISIBLE, ((View) bg(hard, "listViewbg")).getVisibility());
		assertEquals(View.GONE, ((View) bg(hard, "noNetViewbg")).getVisibility());
	}

	/** 最新的无网络页点了重试: 不重跑 onCreate (还是那个列表), 重新取列表和头图 */
	@Test
	public void noNetRetryOfTheLatestReloadsInPlace() throws Exception {
		Host.startServers();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final NewsListActivity latest = (NewsListActivity) column(Host.launch(), 0);
		assertTrue(Host.idleUntil(() -> ((View) bg(latest, "noNetViewbg")).getVisibility() == View.VISIBLE, WAIT));
		PullToRefreshListView list = latest.listView;

		shadowOf(cm).setActiveNetworkInfo(online);
		((View) bg(latest, "noNetViewbg")).performClick();
		assertTrue(Host.idleUntil(() -> count(latest) == 20, WAIT));
		// The same list instance shows that retry reloaded in place without running onCreate
		// again.
		assertSame(list, latest.listView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, ((View) bg(latest, "noNetViewbg")).getVisibility());
		// Retry also fetches the top gallery again.
		assertTrue(Host.idleUntil(() -> NewsListActivity.galleryTitlebg.getText().toString().equals(topTitle(0, 0)), WAIT));
	}

	/** 硬件: 下拉后服务器回了空列表, 下拉头也收起, 列表还在 */
	@Test
	public void pullWithNothingNewEndsTheRefresh() {
		TelneVanActivity main = Host.launch();
		select(main, 1);
		final Activity hard = column(main, 1);
		assertTrue(Host.idleUntil(() -> count(hard) == 20, WAIT));
		PullToRefreshListView list = bg(hard, "listViewbg");
		final TextView tips = (TextView) list.headView.findViewById(R.id.head_tipsTextView);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 700; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 700, 0));
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
		((NewsListHardware) hard).refresh(new ArrayList<News>()); // 服务器回了空列表 (MainService 这样交回)
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
		assertEquals(20, count(hard));
	}
}
