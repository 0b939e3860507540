/*
 * Tests the review tab, the second bottom tab, against the fake server. The first page lists the
 * 20 newest reviews in server order, each with title, summary, date, comment count and a loaded
 * picture. A pull shows a review published during the test, and the more button appends the next
 * 20. Tapping a row opens it and marks it read, and tapping its comment count opens its comments.
 * Each test launches the app afresh through open().
 */
package com.telnevan.newsclient.ui;

import static com.telnevan.newsclient.ui.ReviewAtlasSearch.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 评测: 底部第二个菜单 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTabJobsTest {
	/**
	 * Column id the fake server files reviews under, used for served and publish.
	 */
	private static final int HD = 11;

	/** 表头一个 (下拉头), 表尾一个 (更多) */
	private static int count(ListView lv) {
		return lv.getAdapter().getCount() - 2;
	}

	private static News item(ListView lv, int i) {
		// i is the 0-based index among the news items; the +1 skips the header row.
		return (News) lv.getAdapter().getItem(i + 1);
	}

	private static MainReviewActivity open() {
		return (MainReviewActivity) tab(Host.launch(), 1);
	}

	/** 评测列表: 服务器的评测, 新的在前, 每行标题、图片、摘要、日期和评论数 */
	@Test
	public void listsReviewsWithPictureAndSummary() throws Exception {
		final ListView lv = open().listView;
		List<?> served = served(HD);
		assertEquals(20, count(lv));
		for (int i = 0; i < 20; i++)
			assertEquals(id(served.get(i)), item(lv, i).getId());
		Object art = served.get(0);
		View row = lv.getAdapter().getView(1, null, lv);
		// The row shows the server title with its full-width colon turned into an ASCII colon.
		assertEquals(((String) field(art, "title")).replace('：', ':'),
				((TextView) row.findViewById(R.id.review_news_title)).getText().toString());
		assertEquals(field(art, "desc"), ((TextView) row.findViewById(R.id.review_desc)).getText().toString());
		// The date is epoch milliseconds, formatted as yyyy-MM-dd in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) field(art, "date"))),
				((TextView) row.findViewById(R.id.review_date)).getText().toString());
		int comments = 0;
		// The expected count is the number of server comments whose tid equals the article id.
		for (Object c : (List<?>) server("cmts"))
			if (field(c, "tid").equals(field(art, "id")))
				comments++;
		assertEquals(" 评论 [" + comments + "]", ((TextView) row.findViewById(R.id.review_comments)).getText().toString());
		final ImageView icon = (ImageView) row.findViewById(R.id.review_img);
		// Waits until the row's image holds a bitmap exactly 160 pixels wide.
		assertTrue(Host.idleUntil(() -> width(icon.getDrawable()) == 160, WAIT));
	}

	/** 下拉: 服务器新发的评测出现在最上面, 表头回到原样 */
	@Test
	public void pullShowsTheNewestReview() throws Exception {
		MainReviewActivity page = open();
		final ListView lv = page.listView;
		int top = item(lv, 0).getId();
		Object art = publish(HD, "评测：刚刚发布的评测");
		// try/finally removes the published item even if an assertion fails.
		try {
			pull(lv);
			TextView tips = (TextView) page.listView.headView.findViewById(R.id.head_tipsTextView);
			// Right after release the header shows the refreshing label, before the load ends.
			assertEquals(page.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
			final int id = id(art);
			assertTrue(Host.idleUntil(() -> item(lv, 0).getId() == id, WAIT));
			assertEquals("评测：刚刚发布的评测", item(lv, 0).getTitle());
			// The old top item moves to index 1, so exactly one new item was added above it.
			assertEquals(top, item(lv, 1).getId());
			assertEquals(page.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
		} finally {
			unpublish(art);
		}
	}

	/** “查看更多”: 最后一条之前的一页接在后面, 按钮显示加载中再变回来 */
	@Test
	public void moreLoadsOlderReviews() throws Exception {
		MainReviewActivity page = open();
		final ListView lv = page.listView;
		int last = item(lv, 19).getId();
		Button more = (Button) lv.findViewById(R.id.show_more_button);
		more.performClick();
		assertEquals(page.getString(R.string.loading), more.getText().toString());
		assertTrue(Host.idleUntil(() -> count(lv) == 40, WAIT));
		assertEquals(page.getString(R.string.get_more), more.getText().toString());
		// Served index 20, the 21st newest, must be the first item of the appended page.
		assertEquals(id(served(HD).get(20)), item(lv, 20).getId());
		assertTrue(item(lv, 20).getId() < last);
	}

	/** 点一条: 打开这篇评测; 读过后列表里它的标题变成已读的颜色 (newsType 11) */
	@Test
	public void tapOpensTheReviewAndMarksItRead() throws Exception {
		MainReviewActivity page = open();
		final ListView lv = page.listView;
		News third = item(lv, 2);
		// Adapter position 3 is news index 2 (position 0 is the header), so the opened title must
		// match item(lv, 2).
		DetailNewsActivity d = article(page, lv, 3);
		assertEquals(third.getTitle(), title(d));
		final int read = page.getResources().getColor(R.color.listview_title_color_read);
		// Only the opened row takes the read color; the row at position 2 must stay unread.
		assertTrue(Host.idleUntil(() -> ((TextView) lv.getAdapter().getView(3, null, lv)
				.findViewById(R.id.review_news_title)).getCurrentTextColor() == read, WAIT));
		assertTrue(((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.review_news_title))
				.getCurrentTextColor() != read);
	}

	/** 点评论数: 打开这篇评测的评论 */
	@Test
	public void commentCountOpensItsComments() throws Exception {
		MainReviewActivity page = open();
		ListView lv = page.listView;
		News first = item(lv, 0);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.review_comments).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(CommentNewsActivity.class.getName(), next.getComponent().getClassName());
		CommentNewsActivity c = Robolectric.buildActivity(CommentNewsActivity.class, next).setup().get();
		// The comments page receives the id as a string in newsid.
		assertEquals(String.valueOf(first.getId()), c.newsid);
		assertEquals(first.getTitle().replace('：', ':'), ((TextView) c.findViewById(R.id.comm_news_title)).getText().toString());
	}

	/** 没有网络, 也还没有存下的评测: 无网络页, 不一直转圈; 重试在原地取列表 */
	@Test
	public void withoutNetworkTheNoNetViewShows() {
		// Tab index 1 is the review tab.
		noNetView(1);
	}
}
