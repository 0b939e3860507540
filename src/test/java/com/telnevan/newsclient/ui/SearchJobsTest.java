/*
 * Robolectric tests of the news search screen reached from the right-hand menu. open() launches
 * the main screen, clicks the search entry and builds SearchNewsActivity from the intent that
 * click recorded. search() types the words, clicks the search icon and idles until the progress
 * layout is gone and either a new list adapter or the error view has appeared. matching() builds
 * the expected results from the server's article list with the statically imported server() and
 * field() helpers. The tests compare rows, taps and the empty and no-match paths against those
 * results.
 */
package com.telnevan.newsclient.ui;

import static com.telnevan.newsclient.ui.ReviewAtlasSearch.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.News;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 搜索: 右侧菜单“搜索” */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/** 从启动开始点右侧菜单的“搜索” */
	private static SearchNewsActivity open() {
		TelneVanActivity main = Host.launch();
		Host.clickMenu(R.string.menu_search);
		// The click only records the intent on the shadow, so the activity is built by hand from
		// that same intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchNewsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SearchNewsActivity.class, next).setup().get();
	}

	private static ListView list(SearchNewsActivity s) {
		return (ListView) s.findViewById(R.id.searchnews_lv);
	}

	/** 输入文字, 点搜索图标, 等结果或出错提示 */
	private static void search(final SearchNewsActivity s, String words) {
		final ListView lv = list(s);
		// The reference is kept so the wait below can tell that search results replaced the
		// adapter object.
		final Object before = lv.getAdapter();
		((EditText) s.findViewById(R.id.search_news_key)).setText(words);
		s.findViewById(R.id.img_search_news).performClick();
		// Checked right after the click, before any idling, because the progress layout is hidden
		// again once the request ends.
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_myprogress).getVisibility());
		// Both parts are needed: a hidden progress layout alone would already be true before the
		// click, so the wait also needs a new adapter or the visible error view.
		assertTrue(Host.idleUntil(() -> s.findViewById(R.id.layout_myprogress).getVisibility() == View.GONE
				&& (lv.getAdapter() != before || s.findViewById(R.id.news_search_error).getVisibility() == View.VISIBLE), WAIT));
	}

	/** 服务器上标题含全部词的新闻, 新的在前 */
	private static List<Object> matching(String... words) throws Exception {
		// Keeps the server list's order, and the tests compare rows by index, so they expect the
		// screen to show matches in this same order.
		List<Object> l = new ArrayList<Object>();
		for (Object a : (List<?>) server("arts")) {
			boolean hit = true;
			for (String w : words)
				hit &= ((String) field(a, "title")).toLowerCase().contains(w.toLowerCase());
			if (hit)
				l.add(a);
		}
		return l;
	}

	/** 几个词一起搜: 列出标题含这些词的新闻和日期 */
	@Test
	public void wordsListTheMatchingNewsWithDates() throws Exception {
		SearchNewsActivity s = open();
		search(s, "评测 htc");
		ListView lv = list(s);
		List<Object> expected = matching("评测", "HTC");
		// Guards the test data: the query must match more than one article and fewer than 50.
		assertTrue(expected.size() > 1 && expected.size() < 50);
		// The adapter holds one item more than the matches, and rows are read from position i + 1,
		// so that extra item sits at position 0.
		assertEquals(expected.size(), lv.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, lv.getVisibility());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < expected.size(); i++) {
			Object a = expected.get(i);
			View row = lv.getAdapter().getView(i + 1, null, lv);
			// Titles show with the full-width colon turned into an ASCII ':', so the expected
			// title is converted the same way.
			assertEquals(((String) field(a, "title")).replace('：', ':'), ((TextView) row.findViewById(R.id.title)).getText().toString());
			// The date field holds epoch milliseconds and is formatted as a day in the default
			// time zone.
			assertEquals(day.format(new Date((Long) field(a, "date"))), ((TextView) row.findViewById(R.id.date)).getText().toString());
		}
	}

	/** 点一条结果打开它; 再搜一次后点的是新结果里的那一条 */
	@Test
	public void tapOpensAResult() throws Exception {
		SearchNewsActivity s = open();
		search(s, "评测");
		// A second search replaces the first, so the tap below must hit a row of the newer
		// results.
		search(s, "图赏");
		ListView lv = list(s);
		News third = (News) lv.getAdapter().getItem(3);
		// Adapter position 3 is match index 2 because of the extra item at position 0.
		assertEquals(id(matching("图赏").get(2)), third.getId());
		DetailNewsActivity d = article(s, lv, 3);
		assertEquals(third.getTitle(), title(d));
	}

	/** 空的不搜 (不发请求); 搜不到时显示 news_search_error */
	@Test
	public void emptyIsRefusedAndNoMatchShowsTheError() throws Exception {
		final SearchNewsActivity s = open();
		// Counts only requests whose URI contains search.ashx; the interceptor sits on the shared
		// NewsApplication.httpClient, so it sees every later request sent through that client.
		final AtomicInteger asked = new AtomicInteger();
		((AbstractHttpClient) NewsApplication.httpClient).addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest r, HttpContext c) {
				if (r.getRequestLine().getUri().contains("search.ashx"))
					asked.incrementAndGet();
			}
		});
		s.findViewById(R.id.img_search_news).performClick();
		assertEquals("请输入新闻关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, s.findViewById(R.id.layout_myprogress).getVisibility());
		// The condition never holds, so this just idles 2 s to let any delayed request go out
		// before the count is checked.
		Host.idleUntil(() -> false, 2000);
		assertEquals(0, asked.get());

		search(s, "没有这样的新闻");
		// Exactly one search request for the non-empty query, so the earlier empty click added
		// none.
		assertEquals(1, asked.get());
		assertEquals(View.VISIBLE, s.findViewById(R.id.news_search_error).getVisibility());
		assertEquals(View.GONE, list(s).getVisibility());
	}
}
