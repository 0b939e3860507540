/*
 * Shared helpers for the review, atlas and search tests. They open a bottom tab and wait for its
 * list, walk the no-network path, pull to refresh with synthetic touches, and open an article from
 * a list row. The fake server is the default-package class NewsServer, reached only by reflection.
 * That covers its static fields arts, byId, cmts and LOCK and its static method of(int). publish
 * and unpublish change arts and byId together while holding LOCK.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.telnevan.newsclient.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** 评测、图集、搜索三处测试共用: 替身服务器的数据 (默认包, 反射), 列表的下拉, 打开文章 */
final class ReviewAtlasSearch {
	/**
	 * Upper bound in milliseconds for each idleUntil wait in these tests.
	 */
	static final long WAIT = 30000;

	private ReviewAtlasSearch() {
	}

	/** 点底部第 tab 个菜单, 等它的列表有数据 */
	static Activity tab(TelneVanActivity main, int tab) {
		// The tab index is passed as both position and id, with no clicked view.
		TelneVanActivity.mainTabGV.performItemClick(null, tab, tab);
		final Activity page = Host.child(main, "tabActivity");
		// listView is read reflectively, so the helper works for any tab page that has such a
		// field.
		final ListView lv = ReflectionHelpers.getField(page, "listView");
		// More than 2 adapter rows is taken as data having arrived, since the header and footer
		// rows are counted too.
		assertTrue(Host.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2, WAIT));
		return page;
	}

	/** 没有网络、也没有存下的列表时点底部第 tab 个菜单: 显示无网络页, 转圈收起; 有网络后点它重试, 列表在原地出现 */
	static void noNetView(int tab) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored for the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		TelneVanActivity main = Host.launch();
		TelneVanActivity.mainTabGV.performItemClick(null, tab, tab);
		final Activity page = Host.child(main, "tabActivity");
		final View noNet = ReflectionHelpers.getField(page, "noNetView");
		assertTrue(Host.idleUntil(() -> noNet.getVisibility() == View.VISIBLE, WAIT));
		// The progress spinner must be hidden while the no-network view shows.
		assertEquals(View.GONE, ((View) ReflectionHelpers.getField(page, "myprogresView")).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		final ListView lv = ReflectionHelpers.getField(page, "listView");
		noNet.performClick();
		assertTrue(Host.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2, WAIT));
		// assertSame proves the retry filled the same ListView instead of replacing it.
		assertSame(lv, ReflectionHelpers.getField(page, "listView"));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, noNet.getVisibility());
	}

	static Object server(String name) throws Exception {
		// The class is loaded by its bare name because it is in the default package. f.get(null)
		// works only because the field is static.
		Field f = Class.forName("NewsServer").getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		T t = (T) f.get(o);
		return t;
	}

	static void set(Object o, String name, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}

	static int id(Object art) throws Exception {
		// Unboxes the id; this throws NullPointerException if the field is null.
		return (Integer) field(art, "id");
	}

	/** 替身服务器上栏目 tid 的新闻, 新的在前 */
	static List<?> served(int tid) throws Exception {
		Method of = Class.forName("NewsServer").getDeclaredMethod("of", int.class);
		of.setAccessible(true);
		return (List<?>) of.invoke(null, tid);
	}

	/** 服务器上发一条新的 (照 tid 栏目最新一条的样子), 返回它; 用完交给 unpublish */
	@SuppressWarnings("unchecked")
	static Object publish(int tid, String title) throws Exception {
		// The served list is newest first, so index 0 is the template. This throws if the column
		// has no news.
		Object newest = served(tid).get(0);
		Constructor<?> ctor = newest.getClass().getDeclaredConstructor();
		ctor.setAccessible(true);
		Object art = ctor.newInstance();
		// Copies every declared field, so the new item matches the template apart from id and
		// title.
		for (Field f : newest.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			f.set(art, f.get(newest));
		}
		// The new id is 1000 above the id of the first element of arts, the server's whole list
		// rather than just this column. For example, 520 gives 1520.
		int id = (Integer) field(((List<Object>) server("arts")).get(0), "id") + 1000;
		set(art, "id", id);
		set(art, "title", title);
		// Both collections change while LOCK is held, so the two never disagree under the lock.
		synchronized (server("LOCK")) {
			((List<Object>) server("arts")).add(0, art);
			((Map<Integer, Object>) server("byId")).put(id, art);
		}
		return art;
	}

	static void unpublish(Object art) throws Exception {
		synchronized (server("LOCK")) {
			((List<?>) server("arts")).remove(art);
			((Map<?, ?>) server("byId")).remove(field(art, "id"));
		}
	}

	/** 手指从列表顶部往下拉, 松开 */
	static void pull(ListView list) {
		// Touches at x 100 move y from 100 to 300 to 700 over 150 ms, a 600-pixel downward drag,
		// then release.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	static int width(Drawable d) {
		// A null drawable fails instanceof and gives 0, like any drawable that is not a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** 点第 position 行, 按它启动的 intent 建文章页, 等正文交给页面的桥 news; 返回文章页 */
	static DetailNewsActivity article(Activity from, ListView lv, int position) {
		// The row view is built fresh from the adapter. position counts adapter rows, header
		// included.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(DetailNewsActivity.class.getName(), next.getComponent().getClassName());
		final DetailNewsActivity d = Robolectric.buildActivity(DetailNewsActivity.class, next).setup().get();
		// Waiting for the news bridge means the page has been given its content, not just created.
		assertTrue(Host.idleUntil(() -> shadowOf(web(d)).getJavascriptInterface("news") != null, WAIT));
		return d;
	}

	static WebView web(Activity d) {
		// The WebView is the activity's myWebView field, read reflectively.
		return ReflectionHelpers.getField(d, "myWebView");
	}

	/** 页面的 JS 从桥 news 取标题 */
	static String title(DetailNewsActivity d) throws Exception {
		Object b = shadowOf(web(d)).getJavascriptInterface("news");
		// getDeclaredMethod with setAccessible also reaches a non-public getTitle.
		Method m = b.getClass().getDeclaredMethod("getTitle");
		m.setAccessible(true);
		return (String) m.invoke(b);
	}
}
