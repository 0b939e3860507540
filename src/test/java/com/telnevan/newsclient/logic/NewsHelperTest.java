/*
 * Tests NewsHelper against the stub servers started before each test, with storage in the shared
 * NewsApplication database. It checks that a fetched first page is stored and that paging with
 * minId returns older pages. When the network is gone, the stored list is used. Paging, offline
 * lookups and collect requests that return nothing give null instead of the previous list.
 * Connectivity is cut through the ConnectivityManager shadow.
 */
package com.telnevan.newsclient.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.model.Users;
import com.telnevan.newsclient.util.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsHelperTest {

	private NewsHelper helper;

	@Before
	public void setUp() {
		Host.startServers();
		helper = new NewsHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Ids must be strictly decreasing, so a duplicate id also fails.
	 */
	private static void assertNewestFirst(List<News> list) {
		for (int i = 1; i < list.size(); i++)
			assertTrue(list.get(i - 1).getId() > list.get(i).getId());
	}

	/** 第一页从替身服务器取来, 存进 SQLite; minId 取比它旧的一页 */
	@Test
	public void listPagesAreFetchedAndStored() {
		// Arguments are minId, column, whether to read locally, and mode; minId 0 with MODE_NEW
		// asks for the newest page.
		List<News> first = helper.GetNewsList(0, NewsApplication.HARD_NEWS, false, NewsApplication.MODE_NEW);
		assertEquals(20, first.size());
		assertNewestFirst(first);
		List<News> stored = NewsApplication.newsDBHelper.GetDataList(RuntimeEnvironment.getApplication(),
				NewsApplication.HARD_NEWS, "20");
		assertEquals(first.get(0).getId(), stored.get(0).getId());
		assertEquals(first.get(0).getTitle(), stored.get(0).getTitle());

		// The last id of the 20-item page, index 19, is the minId for the next page.
		int last = first.get(19).getId();
		List<News> older = helper.GetNewsList(last, NewsApplication.HARD_NEWS, false, NewsApplication.MODE_MORE);
		assertEquals(20, older.size());
		assertNewestFirst(older);
		assertTrue(older.get(0).getId() < last);
		// 本地读取 (Islocal) 给出已存的最新 20 条
		assertEquals(first.get(0).getId(),
				helper.GetNewsList(0, NewsApplication.HARD_NEWS, true, NewsApplication.MODE_NEW).get(0).getId());
	}

	/** 没有网络: 显示 SQLite 里已有的, 没有就什么也没有 */
	@Test
	public void withoutNetworkTheLocalListIsShown() {
		// Fetched while the network is still up, so SOFT_NEWS rows are in SQLite before it goes
		// down.
		helper.GetNewsList(0, NewsApplication.SOFT_NEWS, false, NewsApplication.MODE_NEW);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection for the code under test.
		shadowOf(cm).setActiveNetworkInfo(null);

		assertEquals(20, new NewsHelper(RuntimeEnvironment.getApplication())
				.GetNewsList(0, NewsApplication.SOFT_NEWS, false, NewsApplication.MODE_NEW).size());
		// PHONE_NEWS was never fetched, so nothing is stored; null and empty are both accepted.
		List<News> none = new NewsHelper(RuntimeEnvironment.getApplication())
				.GetNewsList(0, NewsApplication.PHONE_NEWS, false, NewsApplication.MODE_NEW);
		assertTrue(none == null || none.isEmpty());
		// 翻页时没有网络不给本地数据
		assertNull(new NewsHelper(RuntimeEnvironment.getApplication())
				.GetNewsList(100, NewsApplication.SOFT_NEWS, false, NewsApplication.MODE_MORE));
	}

	/** 翻页没有更旧的: 不给上一次的列表 (图集、评测也一样) */
	@Test
	public void pagingWithNothingOlderGivesNoOldList() {
		helper.GetNewsList(0, NewsApplication.HARD_NEWS, false, NewsApplication.MODE_NEW);
		// With minId 1 the stub has nothing older, and the result must be null, not the list
		// fetched just before.
		assertNull(helper.GetNewsList(1, NewsApplication.HARD_NEWS, false, NewsApplication.MODE_MORE));
		helper.GetImgNewsList(0, NewsApplication.IMG_NEWS, false, NewsApplication.MODE_NEW);
		assertNull(helper.GetImgNewsList(1, NewsApplication.IMG_NEWS, false, NewsApplication.MODE_MORE));
		helper.GetReviewNewsList(0, NewsApplication.REVIEW_NEWS, false, NewsApplication.MODE_NEW);
		assertNull(helper.GetReviewNewsList(1, NewsApplication.REVIEW_NEWS, false, NewsApplication.MODE_MORE));
	}

	/** 离线的单条新闻、收藏列表取回 "0", 没有网络时取正文: 都不给上一次的列表 */
	@Test
	public void nothingFetchedGivesNoOldList() {
		helper.GetNewsList(0, NewsApplication.HARD_NEWS, false, NewsApplication.MODE_NEW);
		// Id 999999 is not among the stored rows.
		assertNull(helper.GetOneNewsOffline(999999));

		// A saved user is needed so that the collect list is requested at all.
		Users u = new Users();
		u.setUserName("测试用户");
		u.setUserPwd("abc123");
		u.setQqSinaFlag("");
		u.setLoginflag("");
		UserPreferences.saveUserInfo(RuntimeEnvironment.getApplication(), u);
		helper.GetNewsList(0, NewsApplication.HARD_NEWS, true, NewsApplication.MODE_NEW);
		assertNull(helper.GetCollectNewsList());

		// The newest stored id is taken while online; after the network is cut, its detail must
		// come back null.
		int id = helper.GetNewsList(0, NewsApplication.HARD_NEWS, true, NewsApplication.MODE_NEW).get(0).getId();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(helper.GetNewsDetail(id, 1));
	}
}
