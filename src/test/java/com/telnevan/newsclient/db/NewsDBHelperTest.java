/*
 * Checks NewsDBHelper against the Robolectric application database. It covers the insert rules for
 * approved, deleted and existing stories, re-saving a collected story, and that the database is
 * closed after a lookup by id.
 */
package com.telnevan.newsclient.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnevan.newsclient.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsDBHelperTest {

	/**
	 * isdel and ispass are passed as the strings "True" or "False"; the title is built from the
	 * id.
	 */
	private static News news(int id, String isdel, String ispass, int reviews) {
		News n = new News();
		n.setId(id);
		n.setTitle("新闻" + id);
		n.setPostdate("2013-05-20 10:30:00");
		n.setIsdel(isdel);
		n.setIspass(ispass);
		n.setReviewcount(reviews);
		return n;
	}

	private static List<Integer> ids(List<News> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (News n : list)
			ids.add(n.getId());
		return ids;
	}

	/** 插入规则: 审核通过的才存, 已存的只更新评论数, 未通过的不算, 已删除的从库里删掉 */
	@Test
	public void insertKeepsPassedNewsAndDropsDeletedOnes() {
		Context ctx = RuntimeEnvironment.getApplication();
		NewsDBHelper db = new NewsDBHelper(ctx);
		assertEquals(3, db.Insert(ctx, Arrays.asList(news(3, "False", "True", 1), news(2, "False", "True", 1),
				news(1, "False", "True", 1)), "1"));

		// Four cases in one batch: id 4 is new and approved, id 3 already exists with a new review
		// count of 9, id 5 is not approved, and id 2 is marked deleted.
		long count = db.Insert(ctx, Arrays.asList(news(4, "False", "True", 0), news(3, "False", "True", 9),
				news(5, "False", "False", 0), news(2, "True", "True", 0)), "1");
		assertEquals(2, count);
		List<News> stored = db.GetDataList(ctx, 1, "20");
		// Newest first: 4, then 3, then 1; id 2 was removed and id 5 never stored.
		assertEquals(Arrays.asList(4, 3, 1), ids(stored));
		// Index 1 is id 3, which now carries the updated count.
		assertEquals(9, stored.get(1).getReviewcount());
		// 翻页: 比给定 id 旧的
		assertEquals(Arrays.asList(1), ids(db.GetDataList(ctx, 1, 3, "20")));
	}

	/** 服务器收藏再存一次: 只更新收藏行, 栏目里的同一文章还在栏目里 */
	@Test
	public void collectAgainKeepsTheArticleInItsColumn() {
		Context ctx = RuntimeEnvironment.getApplication();
		NewsDBHelper db = new NewsDBHelper(ctx);
		News n = news(7, "False", "True", 0);
		n.setContent("<p>正文</p>");
		db.Insert(ctx, Arrays.asList(n), "1");
		db.InsertCollect(ctx, "1", n);
		db.InsertCollect(ctx, "1", n);
		// Inserting into the collect table twice must not duplicate or move id 7 in column 1.
		assertEquals(Arrays.asList(7), ids(db.GetDataList(ctx, 1, "20")));
	}

	/** 按 id 找到新闻后关上游标和数据库 */
	@Test
	public void lookupByIdClosesTheDatabase() throws Throwable {
		Context ctx = RuntimeEnvironment.getApplication();
		NewsDBHelper db = new NewsDBHelper(ctx);
		db.Insert(ctx, Arrays.asList(news(8, "False", "True", 0)), "1");
		assertEquals(8, db.GetNewsById(ctx, 8).getId());
		// This reaches through the private fields dbHelper and then mDatabase, so renaming either
		// field breaks the test.
		SQLiteDatabase sql = ReflectionHelpers.getField(ReflectionHelpers.getField(db, "dbHelper"), "mDatabase");
		assertFalse(sql.isOpen());
	}
}
