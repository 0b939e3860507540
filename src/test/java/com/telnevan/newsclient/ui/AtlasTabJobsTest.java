/*
 * Robolectric tests for the picture-set tab, the third bottom tab, reached through Host.launch and
 * tab index 2. Helpers from ReviewAtlasSearch supply the served data and the actions (publish,
 * pull, article, noNetView). The adapter is offset by one: item i is row i+1, and count leaves out
 * two rows that are not sets. The tests cover row layout and image loading, pulling, loading more,
 * opening a set, the no-network view, and reused rows.
 */
package com.telnevan.newsclient.ui;

import static com.telnevan.newsclient.ui.ReviewAtlasSearch.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** 图集: 底部第三个菜单, 每页 10 组 */
@RunWith(RobolectricTestRunner.class)
public class AtlasTabJobsTest {
	private static final int PIC = 5;

	private static int count(ListView lv) {
		// For example, 12 adapter rows means 10 sets.
		return lv.getAdapter().getCount() - 2;
	}

	private static News item(ListView lv, int i) {
		// Row 2 is therefore item 1, the second set.
		return (News) lv.getAdapter().getItem(i + 1);
	}

	private static MainAtlasActivity open() {
		return (MainAtlasActivity) tab(Host.launch(), 2);
	}

	private static boolean loaded(final View row, int id, final int width) {
		final ImageView v = (ImageView) row.findViewById(id);
		// A picture counts as loaded only when its drawable has the expected width: 480 for big,
		// 160 for small.
		return Host.idleUntil(() -> width(v.getDrawable()) == width, WAIT);
	}

	/** 图集列表: 每四行的第一行一张大图, 其余三张小图; 每行有图片张数 */
	@Test
	public void listsPictureSetsEveryFourthRowBig() throws Exception {
		ListView lv = open().listView;
		List<?> served = served(PIC);
		assertEquals(10, count(lv));
		for (int i = 0; i < 10; i++) {
			Object set = served.get(i);
			assertEquals(id(set), item(lv, i).getId());
			View row = lv.getAdapter().getView(i + 1, null, lv);
			// A full-width colon in the served title shows as an ASCII colon.
			assertEquals(((String) field(set, "title")).replace('：', ':'),
					((TextView) row.findViewById(R.id.img_news_title)).getText().toString());
			assertEquals(String.valueOf((Integer) field(set, "imgcount")), ((TextView) row.findViewById(R.id.imgs_imgNum)).getText());
			// Rows 0, 4 and 8 are big; the rest show three small pictures.
			boolean big = i % 4 == 0;
			assertEquals(big ? View.VISIBLE : View.GONE, row.findViewById(R.id.img_news_bimg).getVisibility());
			assertEquals(big ? View.GONE : View.VISIBLE, row.findViewById(R.id.img_news_small).getVisibility());
			if (i < 5)
				assertTrue("row " + i, big ? loaded(row, R.id.img_news_bimg, 480) : loaded(row, R.id.img_news_simg1, 160)
						&& loaded(row, R.id.img_news_simg2, 160) && loaded(row, R.id.img_news_simg3, 160));
		}
	}

	/** 下拉: 服务器新发的图集出现在最上面 */
	@Test
	public void pullShowsTheNewestSet() throws Exception {
		MainAtlasActivity page = open();
		final ListView lv = page.listView;
		int top = item(lv, 0).getId();
		Object art = publish(PIC, "图赏：刚刚发布的图集");
		try {
			pull(lv);
			final int id = id(art);
			// The new set is on top and the old top moves to index 1.
			assertTrue(Host.idleUntil(() -> item(lv, 0).getId() == id, WAIT));
			assertEquals(top, item(lv, 1).getId());
		} finally {
			// Unpublished so other tests see the original list.
			unpublish(art);
		}
	}

	/** “查看更多图集”: 再 10 组更早的 */
	@Test
	public void moreLoadsOlderSets() throws Exception {
		MainAtlasActivity page = open();
		final ListView lv = page.listView;
		Button more = (Button) lv.findViewById(R.id.show_more_button);
		assertEquals(page.getString(R.string.get_more10), more.getText().toString());
		more.performClick();
		// The button shows the loading text while fetching and returns to the normal label once 20
		// sets are listed.
		assertEquals(page.getString(R.string.loading10), more.getText().toString());
		assertTrue(Host.idleUntil(() -> count(lv) == 20, WAIT));
		assertEquals(page.getString(R.string.get_more10), more.getText().toString());
		List<?> served = served(PIC);
		for (int i = 10; i < 20; i++)
			assertEquals(id(served.get(i)), item(lv, i).getId());
	}

	/** 点一组: 打开这组图; 看过后标题变成已读的颜色 (newsType 5) */
	@Test
	public void tapOpensTheSet() throws Exception {
		MainAtlasActivity page = open();
		final ListView lv = page.listView;
		News second = item(lv, 1);
		DetailNewsActivity d = article(page, lv, 2);
		assertEquals(second.getTitle(), title(d));
		final int read = page.getResources().getColor(R.color.listview_title_color_read);
		assertTrue(Host.idleUntil(() -> ((TextView) lv.getAdapter().getView(2, null, lv)
				.findViewById(R.id.img_news_title)).getCurrentTextColor() == read, WAIT));
	}

	/** 没有网络, 也还没有存下的图集: 无网络页, 不一直转圈; 重试在原地取列表 */
	@Test
	public void withoutNetworkTheNoNetViewShows() {
		noNetView(2);
	}

	/** 复用的行: 没有大图、小图不足三张的一组不留上一组的图 */
	@Test
	public void recycledRowsKeepNoOldPictures() throws Exception {
		ListView lv = open().listView;
		// Row 1 is item 0 (big) and row 2 is item 1 (three small pictures).
		View big = lv.getAdapter().getView(1, null, lv), small = lv.getAdapter().getView(2, null, lv);
		assertTrue(loaded(big, R.id.img_news_bimg, 480) && loaded(small, R.id.img_news_simg2, 160)
				&& loaded(small, R.id.img_news_simg3, 160));
		// Item 4 is a big row (4 % 4 == 0), so reusing the big view for it with no big source must
		// clear the picture.
		item(lv, 4).setBigimgsrc("");
		lv.getAdapter().getView(5, big, lv);
		assertEquals(0, width(((ImageView) big.findViewById(R.id.img_news_bimg)).getDrawable()));
		// Keeps only the first of the |-separated small sources, so when item 2 reuses the view,
		// simg2 and simg3 must be emptied.
		item(lv, 2).setSmallimgsrc(item(lv, 2).getSmallimgsrc().split("\\|")[0]);
		lv.getAdapter().getView(3, small, lv);
		assertEquals(0, width(((ImageView) small.findViewById(R.id.img_news_simg2)).getDrawable()));
		assertEquals(0, width(((ImageView) small.findViewById(R.id.img_news_simg3)).getDrawable()));
	}
}
