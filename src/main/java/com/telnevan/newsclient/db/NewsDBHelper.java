/*
 * Stores news articles in the SQLite table news_list and reads them back as News objects, keeping
 * one row per article per channel id (news_tid) plus collect rows whose news_tid is empty. Every
 * public method takes the static Lock monitor, opens a database from dbHelper, does its work and
 * closes that database before returning, so no connection is held between calls. Writers filter
 * incoming items on their Isdel and Ispass text flags to decide between insert, update and delete.
 * Readers rebuild News objects column by column, and most of them turn a caught exception into a
 * null or zero result.
 */
package com.telnevan.newsclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnevan.newsclient.model.News;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewsDBHelper {

	protected SQLiteDatabase db;
	/**
	 * Supplies each readable or writable database that the methods open and then close.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Static, so every instance and the static Exist helpers synchronize on the same object; Java
	 * monitors are reentrant, so Exist can lock again while its caller already holds it.
	 */
	public static String Lock = "dblock";

	public NewsDBHelper(Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Trims the channel's stored rows before writing the new batch, but only when the batch is
	 * non-empty. A failed trim is printed and does not stop the insert.
	 */
	public long Insert(Context context, List<News> list, String tid) {
		if (list.size() > 0) {
			try {
				deleteExpireByTid(context, tid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return InsertNewsList(context, tid, list);
	}

	/**
	 * Writes a server batch for one channel inside a single transaction. The return value starts
	 * at the batch size and drops by one for each item that is not passed or is deleted: for 5
	 * items with one Isdel "True" and one with Isdel "False" and Ispass "False", it returns 3.
	 */
	public long InsertNewsList(Context context, String tid, List<News> list) {

		synchronized (Lock) {
			// Counts items that are kept or updated, not rows actually written; items in the last
			// else branch are still counted.
			long effected = (long) list.size();
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// If anything in the loop throws, setTransactionSuccessful is skipped,
				// endTransaction rolls back every write of the batch, and the count computed so
				// far is still returned.
				db.beginTransaction();

				ContentValues values;

				for (News news : list) {
					values = new ContentValues();
					String news_id = String.valueOf(news.getId());
					String news_title = news.getTitle();
					String news_postdate = news.getPostdate();
					String news_icon = news.getIcon();
					String news_desc = news.getDesc();
					String news_tid = tid;
					String news_editor = news.getEditor();
					String news_reviewcount = String.valueOf(news
							.getReviewcount());
					String news_content = news.getContent();
					String news_smallimgsrc = news.getSmallimgsrc();
					String news_bigimgsrc = news.getBigimgsrc();
					String news_imgcount = String.valueOf(news.getImgcount());
					String news_stress = news.getStress();
					// The flags are compared as the exact texts "True" and "False", so a null or
					// differently cased flag falls through to the last else branch.
					if ("False".equals(news.getIsdel())
							&& "True".equals(news.getIspass())) {
						// Exist is checked against this channel only, so the same article already
						// stored under another channel still gets its own row here.
						if (!Exist(db, news_id, news_tid)) {
							values.put("news_id", news_id);
							values.put("news_title", news_title);
							values.put("news_postdate", news_postdate);
							values.put("news_icon", news_icon);
							values.put("news_desc", news_desc);
							values.put("news_tid", news_tid);
							values.put("news_editor", news_editor);
							values.put("news_reviewcount", news_reviewcount);
							values.put("news_content", news_content);
							values.put("news_smallimgsrc", news_smallimgsrc);
							values.put("news_bigimgsrc", news_bigimgsrc);
							values.put("news_imgcount", news_imgcount);
							// The stress column is only set when a value is present, which leaves
							// the table default for empty items.
							if (news_stress != null && news_stress != "") {
								values.put("news_stress", news_stress);
							}
							db.insert("news_list", null, values);
						} else {
							// An article already in this channel only has its review count
							// refreshed; its other columns keep their stored values.
							values.put("news_reviewcount", news_reviewcount);
							// The update matches news_id alone, so the review count changes on
							// every row of that article, in every channel and in its collect row.
							db.update("news_list", values, "news_id = ?",
									new String[] { news_id });
						}
					} else if ("False".equals(news.getIsdel())
							&& "False".equals(news.getIspass())) {
						effected = effected - 1;
					} else if ("True".equals(news.getIsdel())) {
						// Deletion is by news_id alone and removes the article from every channel,
						// including any collect row.
						db.delete("news_list", " news_id = ?",
								new String[] { String.valueOf(news.getId()) });
						effected = effected - 1;
					} else {
						// Reached when Isdel is "False" and Ispass is neither "True" nor "False",
						// or when Isdel is null or some other text; the item is counted but only
						// its review count is refreshed.
						values.put("news_reviewcount", news_reviewcount);
						db.update("news_list", values, "news_id = ?",
								new String[] { news_id });
					}
				}

				db.setTransactionSuccessful();

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}

			return effected;
		}
	}

	/**
	 * Saves one article with its full content for offline reading, without a transaction. Returns
	 * the new row id, or -1 from insert, when a row is inserted, and 0 for the update and delete
	 * branches.
	 */
	public long InsertOffline(Context context, String tid, News news) {
		synchronized (Lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long effected = 0;
			try {
				ContentValues values = new ContentValues();
				String news_id = String.valueOf(news.getId());
				String news_title = news.getTitle();
				String news_postdate = news.getPostdate();
				String news_icon = news.getIcon();
				String news_desc = news.getDesc();
				String news_tid = tid;
				String news_editor = news.getEditor();
				String news_reviewcount = String.valueOf(news.getReviewcount());
				String news_content = news.getContent();
				String news_smallimgsrc = news.getSmallimgsrc();
				String news_bigimgsrc = news.getBigimgsrc();
				String news_imgcount = String.valueOf(news.getImgcount());
				// Unlike the batch insert, this path also stores the read flag.
				String news_isRead = String.valueOf(news.getIsRead());
				String news_stress = news.getStress();

				if ("False".equals(news.getIsdel())
						&& "True".equals(news.getIspass())) {
					if (!Exist(db, news_id, news_tid)) {
						values.put("news_id", news_id);
						values.put("news_title", news_title);
						values.put("news_postdate", news_postdate);
						values.put("news_icon", news_icon);
						values.put("news_desc", news_desc);
						values.put("news_tid", news_tid);
						values.put("news_editor", news_editor);
						values.put("news_reviewcount", news_reviewcount);
						values.put("news_content", news_content);
						values.put("news_smallimgsrc", news_smallimgsrc);
						values.put("news_bigimgsrc", news_bigimgsrc);
						values.put("news_imgcount", news_imgcount);
						values.put("news_isRead", news_isRead);
						if (news_stress != null && news_stress != "") {
							values.put("news_stress", news_stress);
						}

						// The return value here is SQLite's row id of the inserted row, not a row
						// count.
						effected = db.insert("news_list", null, values);
						// 别的栏目里已有的同一文章也写上离线内容
						values.clear();
						values.put("news_content", news_content);
						db.update("news_list", values, "news_id = ? ", new String[] { news_id });
					} else {
						values.put("news_reviewcount", news_reviewcount);
						values.put("news_content", news_content);
						db.update("news_list", values, "news_id = ? ",
								new String[] { news_id });
					}

				} else if ("True".equals(news.getIsdel())) {

					db.delete("news_list", " news_id = ?",
							new String[] { String.valueOf(news.getId()) });

				} else {
					values.put("news_reviewcount", news_reviewcount);
					values.put("news_content", news_content);
					db.update("news_list", values,
							"news_id = ? AND news_tid = ? ", new String[] {
									news_id, tid });
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return effected;
		}
	}

	// 收藏
	public long InsertCollect(Context context, String isCollect, News news) {
		synchronized (Lock) {
			long effected = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				String news_id = String.valueOf(news.getId());
				String news_title = news.getTitle();
				String news_postdate = news.getPostdate();
				String news_icon = news.getIcon();
				String news_desc = news.getDesc();
				// The empty channel id is what marks this row as a collect row; the later update
				// matches on it.
				String news_tid = "";
				String news_editor = news.getEditor();
				String news_reviewcount = String.valueOf(news.getReviewcount());
				String news_content = news.getContent();
				String news_smallimgsrc = news.getSmallimgsrc();
				String news_bigimgsrc = news.getBigimgsrc();
				String news_imgcount = String.valueOf(news.getImgcount());
				String news_isRead = String.valueOf(news.getIsRead());
				String news_collect = String.valueOf(isCollect);
				String news_stress = String.valueOf(news.getStress());

				values.put("news_id", news_id);
				values.put("news_title", news_title);
				values.put("news_postdate", news_postdate);
				values.put("news_icon", news_icon);
				values.put("news_desc", news_desc);
				values.put("news_tid", news_tid);
				values.put("news_editor", news_editor);
				values.put("news_reviewcount", news_reviewcount);
				values.put("news_content", news_content);
				values.put("news_smallimgsrc", news_smallimgsrc);
				values.put("news_bigimgsrc", news_bigimgsrc);
				values.put("news_imgcount", news_imgcount);
				values.put("news_isRead", news_isRead);
				values.put("news_collect", news_collect);
				if (news_stress != null && news_stress != "") {
					values.put("news_stress", news_stress);
				}

				// ExistCollect also deletes matching rows whose content is empty, so a placeholder
				// collect row is replaced by a fresh insert here.
				if (!ExistCollect(db, news_id, isCollect)) {
					effected = db.insert("news_list", null, values);
				} else {
					values.put("news_reviewcount", news_reviewcount);
					// 只更新收藏行 (news_tid 为空), 栏目里的同一文章不动
					db.update("news_list", values, "news_id = ? and news_tid = ?",
							new String[] { news_id, news_tid });
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return effected;
		}
	}

	/**
	 * Sets the content of every row with this news_id, whatever its channel, and returns the
	 * number of rows changed, or 0 after a caught error.
	 */
	public long update(Context context, String newsContent, int newsId)
			throws Exception {
		synchronized (Lock) {
			long effected = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("news_content", newsContent);
				String whereClause = " news_id = ?";
				String[] whereArgs = new String[] { String.valueOf(newsId) };
				effected = db.update("news_list", values, whereClause,
						whereArgs);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return effected;
		}
	}

	/**
	 * Same pattern as update, but for the review count; all rows of the article change together.
	 */
	public long updateReviewCount(Context context, int reviewcount, int newsId)
			throws Exception {
		synchronized (Lock) {
			long effected = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("news_reviewcount", reviewcount);
				String whereClause = " news_id = ?";
				String[] whereArgs = new String[] { String.valueOf(newsId) };
				effected = db.update("news_list", values, whereClause,
						whereArgs);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return effected;
		}
	}

	/**
	 * Marks the read flag on every row of the article, across channels and collect rows.
	 */
	public long updateIsRead(Context context, int newsId, int isRead)
			throws Exception {
		synchronized (Lock) {
			long effected = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("news_isRead", isRead);
				String whereClause = " news_id = ?";
				String[] whereArgs = new String[] { String.valueOf(newsId) };
				effected = db.update("news_list", values, whereClause,
						whereArgs);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return effected;
		}
	}

	/**
	 * Changes the collect flag on every row with this news_id and returns how many changed.
	 */
	public long updateIsCollect(Context context, int newsId, int isCollect)
			throws Exception {
		synchronized (Lock) {
			long effected = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("news_collect", isCollect);
				String whereClause = " news_id = ?";
				String[] whereArgs = new String[] { String.valueOf(newsId) };
				effected = db.update("news_list", values, whereClause,
						whereArgs);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return effected;
		}
	}

	/**
	 * Rewrites the collect flag on every row that currently holds oldCollect, regardless of
	 * article or channel; calling it with (0, 1) would set every row flagged 1 back to 0.
	 */
	public long cleanCollect(Context context, int newCollect, int oldCollect)
			throws Exception {
		synchronized (Lock) {
			long effected = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("news_collect", newCollect);
				String whereClause = " news_collect = ?";
				String[] whereArgs = new String[] { String.valueOf(oldCollect) };
				effected = db.update("news_list", values, whereClause,
						whereArgs);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return effected;
		}
	}

	/**
	 * Removes the article from all channels and any collect row in one delete.
	 */
	public void deleteById(Context context, int newsid) throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				String table = "news_list";
				String whereClause = " news_id = ?";
				String[] whereArgs = new String[] { String.valueOf(newsid) };
				db.delete(table, whereClause, whereArgs);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Caps one channel's stored rows at the cost of older uncollected items. Collected rows are
	 * never deleted here.
	 */
	public void deleteExpireByTid(Context context, String tid) throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				int ExpireCount = 10000;
				db = dbHelper.getWritableDatabase();
				// count(1) without grouping always returns exactly one row, so the loop below
				// reads that single value.
				Cursor cur = db.rawQuery(
						"select count(1) from news_list where news_tid=?",
						new String[] { tid });

				cur.moveToFirst();
				int count = 0;
				for (int i = 0; i < cur.getCount(); i++) {
					count = cur.getInt(0);
				}
				cur.moveToNext();
				cur.close();

				// Worked numbers: with a threshold of 10000 the query uses LIMIT 7000,11000,
				// skipping the 7000 highest news_id rows and deleting up to the next 11000. A
				// channel holding 12000 uncollected rows keeps its newest 7000 and loses 5000.
				if (count > ExpireCount) {
					// The offset counts only rows with news_collect 0, so collected rows do not
					// take up any of the 7000 kept places.
					String sqlString = "delete from news_list where news_auto_id in(select news_auto_id from news_list where news_collect = 0 and news_tid=?"
							+ " order by news_id desc limit "
							+ (ExpireCount - 3000)
							+ ","
							+ (ExpireCount + 1000) + ")";
					db.execSQL(sqlString, new Object[] { tid });
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Drops the whole news_list table. There is no catch, so an SQL error reaches the caller after
	 * the database is closed.
	 */
	public void drop(Context context) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				String tableNameString = "news_list";
				String sql = "DROP TABLE IF EXISTS " + tableNameString;
				db.execSQL(sql);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Returns the highest news_id stored for the channel, found by sorting descending with limit
	 * 1, or 0 when the channel is empty or the query fails.
	 */
	public int getDBMaxId(Context context, int tid) throws Exception {
		synchronized (Lock) {
			int result = 0;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dbHelper.getReadableDatabase();
				String[] whereArgs = { String.valueOf(tid) };
				cur = db.query("news_list", new String[] { "news_id" },
						"news_tid=?", whereArgs, null, null,
						"news_id DESC", "1");
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					result = cur.getInt(0);
				}
				cur.moveToNext();
				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				result = 0;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return result;
		}
	}

	/**
	 * 判断document是否在表中存在 如果存在，返回 true，否则返回False
	 */
	public static boolean ExistCollect(SQLiteDatabase db,
			String document_id, String isCollect) throws Exception {
		synchronized (Lock) {
			Boolean result = false;
			Cursor cur = null;
			try {
				String[] whereArgs = { document_id, isCollect };
				cur = db.query("news_list",
						new String[] { "news_content" },
						"news_id=? and news_collect=?", whereArgs, null,
						null, null, "1");
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					if (cur != null && !cur.getString(0).equals("")) {
						result = true;
					}
				}
				cur.moveToNext();
				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}

			if (!result) {
				try {

					db.delete("news_list", "news_id=? and news_collect=?",
							new String[] { document_id, isCollect });

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return result;
		}
	}

	/**
	 * 判断document是否在表中存在 如果存在，返回 true，否则返回False
	 */
	public static boolean Exist(SQLiteDatabase db, String document_id,
			String document_tid) throws Exception {
		synchronized (Lock) {
			Boolean result = false;
			Cursor cur = null;
			try {
				String[] whereArgs = { document_id, document_tid };
				cur = db.query("news_list",
						new String[] { "news_id" },
						"news_id=? and news_tid=?", whereArgs, null, null,
						null, null);
				result = cur.getCount() > 0;
				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}
			return result;
		}
	}

	/**
	 * 判断document是否在表中存在 如果存在，返回 true，否则返回False
	 */
	public boolean ExistNewsId(Context context, String document_id)
			throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			Boolean result = false;
			Cursor cur = null;
			try {
				String[] whereArgs = { document_id };
				cur = db.query("news_list",
						new String[] { "news_id" }, "news_id=? ",
						whereArgs, null, null, null, null);
				result = cur.getCount() > 0;
				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return result;
		}
	}

	/**
	 * Pages backwards through one channel: returns rows with news_id below maxid, newest first, at
	 * most limit rows, where limit is passed as SQL LIMIT text such as "20". Passing the smallest
	 * id from the previous page as maxid gives the next older page.
	 */
	public List<News> GetDataList(Context context, int tid, int maxid,
			String limit) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			// Starts as an empty list, so no matching rows gives an empty list while an error
			// gives null.
			List<News> list = new LinkedList<News>();
			try {
				db = dbHelper.getReadableDatabase();
				String[] whereArgs = { String.valueOf(tid),
						String.valueOf(maxid) };
				Cursor cur = db.query(
						"news_list",
						new String[] { "news_id", "news_title",
								"news_postdate", "news_desc", "news_icon",
								"news_editor", "news_reviewcount",
								"news_smallimgsrc", "news_bigimgsrc",
								"news_imgcount", "news_isRead",
								"news_collect", "news_stress" },
						"news_tid=? and news_id < ?", whereArgs, null, null,
						"news_id DESC", limit);
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					News item = new News();
					item.setId(cur.getInt(cur.getColumnIndex("news_id")));
					item.setTitle(cur.getString(cur
							.getColumnIndex("news_title")));
					item.setPostdate(cur.getString(cur
							.getColumnIndex("news_postdate")));
					item.setDesc(cur.getString(cur.getColumnIndex("news_desc")));
					item.setIcon(cur.getString(cur.getColumnIndex("news_icon")));
					item.setEditor(cur.getString(cur
							.getColumnIndex("news_editor")));
					item.setReviewcount(cur.getInt(cur
							.getColumnIndex("news_reviewcount")));
					item.setSmallimgsrc(cur.getString(cur
							.getColumnIndex("news_smallimgsrc")));
					item.setBigimgsrc(cur.getString(cur
							.getColumnIndex("news_bigimgsrc")));
					item.setImgcount(cur.getInt(cur
							.getColumnIndex("news_imgcount")));
					item.setIsRead(cur.getInt(cur.getColumnIndex("news_isRead")));
					item.setCollect(cur.getInt(cur
							.getColumnIndex("news_collect")));
					item.setStress(cur.getString(cur
							.getColumnIndex("news_stress")));
					list.add(item);
					cur.moveToNext();
				}
				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				list = null;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return list;
		}
	}

	/**
	 * Returns the newest rows of one channel, up to limit. Unlike the paged overload it returns
	 * null both when the channel has no rows and on error, because the list is only created when
	 * the cursor has rows.
	 */
	public List<News> GetDataList(Context context, int tid, String limit) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			List<News> list = null;
			try {
				db = dbHelper.getReadableDatabase();
				String[] whereArgs = { String.valueOf(tid) };
				Cursor cur = db.query("news_list", new String[] {
						"news_id", "news_title", "news_postdate",
						"news_desc", "news_icon", "news_editor",
						"news_reviewcount", "news_smallimgsrc",
						"news_bigimgsrc", "news_imgcount", "news_isRead",
						"news_collect", "news_stress" }, "news_tid=?",
						whereArgs, null, null, "news_id DESC", limit);
				if (cur != null && cur.getCount() > 0) {
					list = new ArrayList<News>(cur.getCount());
				}
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					News item = new News();
					item.setId(cur.getInt(cur.getColumnIndex("news_id")));
					item.setTitle(cur.getString(cur
							.getColumnIndex("news_title")));
					item.setPostdate(cur.getString(cur
							.getColumnIndex("news_postdate")));
					item.setDesc(cur.getString(cur.getColumnIndex("news_desc")));
					item.setIcon(cur.getString(cur.getColumnIndex("news_icon")));
					item.setEditor(cur.getString(cur
							.getColumnIndex("news_editor")));
					item.setReviewcount(cur.getInt(cur
							.getColumnIndex("news_reviewcount")));
					item.setSmallimgsrc(cur.getString(cur
							.getColumnIndex("news_smallimgsrc")));
					item.setBigimgsrc(cur.getString(cur
							.getColumnIndex("news_bigimgsrc")));
					item.setImgcount(cur.getInt(cur
							.getColumnIndex("news_imgcount")));
					item.setIsRead(cur.getInt(cur.getColumnIndex("news_isRead")));
					item.setCollect(cur.getInt(cur
							.getColumnIndex("news_collect")));
					item.setStress(cur.getString(cur
							.getColumnIndex("news_stress")));
					list.add(item);
					cur.moveToNext();
				}
				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				list = null;
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return list;
		}
	}

	/**
	 * Lists rows with the given collect flag, keeping for each title only the row with the largest
	 * news_auto_id, which is the latest inserted, then sorts the survivors by news_id descending.
	 * Errors are not caught and reach the caller.
	 */
	public List<News> GetCollectDataList(Context context, int collect)
			throws Throwable {
		synchronized (Lock) {
			List<News> list = new LinkedList<News>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cur = db
					.rawQuery(
							"select * from news_list "
									+ " where (news_auto_id in (select max(news_auto_id) from news_list where news_collect=? group by news_title)) order by news_id DESC",
							new String[] { String.valueOf(collect) });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				News news = new News();
				news.setId(cur.getInt(cur.getColumnIndex("news_id")));
				news.setTitle(cur.getString(cur.getColumnIndex("news_title")));
				news.setPostdate(cur.getString(cur
						.getColumnIndex("news_postdate")));
				news.setDesc(cur.getString(cur.getColumnIndex("news_desc")));
				news.setIcon(cur.getString(cur.getColumnIndex("news_icon")));
				news.setEditor(cur.getString(cur.getColumnIndex("news_editor")));
				news.setReviewcount(cur.getInt(cur
						.getColumnIndex("news_reviewcount")));
				news.setIsRead(cur.getInt(cur.getColumnIndex("news_isRead")));
				news.setCollect(cur.getInt(cur.getColumnIndex("news_collect")));
				news.setStress(cur.getString(cur.getColumnIndex("news_stress")));
				list.add(news);
				cur.moveToNext();
			}
			cur.close();
			if (db != null) {
				db.close();
			}
			return list;
		}
	}

	/**
	 * Lists flagged rows whose title also appears in the syn_collect_news table. Duplicate titles
	 * are not collapsed here, unlike GetCollectDataList.
	 */
	public List<News> GetLocalCollectList(Context context, int collect)
			throws Throwable {
		synchronized (Lock) {
			List<News> list = new LinkedList<News>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cur = db
					.rawQuery(
							"select * from news_list "
									+ " where (news_title in (select news_title from syn_collect_news group by news_title)) and (news_collect=?) order by news_id DESC",
							new String[] { String.valueOf(collect) });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				News news = new News();
				news.setId(cur.getInt(cur.getColumnIndex("news_id")));
				news.setTitle(cur.getString(cur.getColumnIndex("news_title")));
				news.setPostdate(cur.getString(cur
						.getColumnIndex("news_postdate")));
				news.setDesc(cur.getString(cur.getColumnIndex("news_desc")));
				news.setIcon(cur.getString(cur.getColumnIndex("news_icon")));
				news.setEditor(cur.getString(cur.getColumnIndex("news_editor")));
				news.setReviewcount(cur.getInt(cur
						.getColumnIndex("news_reviewcount")));
				news.setIsRead(cur.getInt(cur.getColumnIndex("news_isRead")));
				news.setCollect(cur.getInt(cur.getColumnIndex("news_collect")));
				news.setStress(cur.getString(cur.getColumnIndex("news_stress")));
				list.add(news);
				cur.moveToNext();
			}
			cur.close();
			if (db != null) {
				db.close();
			}
			return list;
		}
	}

	/**
	 * The counterpart of GetLocalCollectList: flagged rows whose title is absent from
	 * syn_collect_news.
	 */
	public List<News> GetServerCollectList(Context context, int collect)
			throws Throwable {
		synchronized (Lock) {
			List<News> list = new LinkedList<News>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cur = db
					.rawQuery(
							"select * from news_list "
									+ " where (news_title not in (select news_title from syn_collect_news group by news_title)) and (news_collect=?) order by news_id DESC",
							new String[] { String.valueOf(collect) });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				News news = new News();
				news.setId(cur.getInt(cur.getColumnIndex("news_id")));
				news.setTitle(cur.getString(cur.getColumnIndex("news_title")));
				news.setPostdate(cur.getString(cur
						.getColumnIndex("news_postdate")));
				news.setDesc(cur.getString(cur.getColumnIndex("news_desc")));
				news.setIcon(cur.getString(cur.getColumnIndex("news_icon")));
				news.setEditor(cur.getString(cur.getColumnIndex("news_editor")));
				news.setReviewcount(cur.getInt(cur
						.getColumnIndex("news_reviewcount")));
				news.setIsRead(cur.getInt(cur.getColumnIndex("news_isRead")));
				news.setCollect(cur.getInt(cur.getColumnIndex("news_collect")));
				news.setStress(cur.getString(cur.getColumnIndex("news_stress")));
				list.add(news);
				cur.moveToNext();
			}
			cur.close();
			if (db != null) {
				db.close();
			}
			return list;
		}
	}

	/**
	 * Returns every row stored for the id, including content, so an article held in several
	 * channels or also collected yields several list items. Returns null on error.
	 */
	public List<News> GetNewsDetail(Context context, int id) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			List<News> list = new LinkedList<News>();
			try {
				db = dbHelper.getReadableDatabase();
				String[] whereArgs = { String.valueOf(id) };
				Cursor cur = db.query("news_list", new String[] {
						"news_id", "news_title", "news_postdate",
						"news_icon", "news_editor", "news_reviewcount",
						"news_content", "news_isRead", "news_collect" },
						"news_id=?", whereArgs, null, null, null, null);
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					News item = new News();
					item.setId(cur.getInt(cur.getColumnIndex("news_id")));
					item.setTitle(cur.getString(cur
							.getColumnIndex("news_title")));
					item.setPostdate(cur.getString(cur
							.getColumnIndex("news_postdate")));
					item.setIcon(cur.getString(cur.getColumnIndex("news_icon")));
					item.setEditor(cur.getString(cur
							.getColumnIndex("news_editor")));
					item.setReviewcount(cur.getInt(cur
							.getColumnIndex("news_reviewcount")));
					item.setContent(cur.getString(cur
							.getColumnIndex("news_content")));
					item.setIsRead(cur.getInt(cur.getColumnIndex("news_isRead")));
					item.setCollect(cur.getInt(cur
							.getColumnIndex("news_collect")));
					list.add(item);
					cur.moveToNext();
				}
				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				list = null;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return list;
		}
	}

	/**
	 * Returns a News built only from the id and collect flag of the first matching row, or null
	 * when no row has this id. Query errors propagate to the caller.
	 */
	public News GetNewsById(Context context, int newsId) throws Throwable {
		synchronized (Lock) {
			News news = null;
			Cursor cur = null;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] whereArgs = { String.valueOf(newsId) };
			cur = db.query("news_list", new String[] { "news_id",
					"news_collect" }, "news_id=?", whereArgs, null, null,
					null, null);
			if (cur != null && cur.moveToNext()) {
				int news_Id = cur.getInt(cur.getColumnIndex("news_id"));
				int news_Collect = cur.getInt(cur.getColumnIndex("news_collect"));
				news = new News(news_Id, news_Collect);
				cur.close();
				db.close();
			} else {
				if (cur != null) {
					cur.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return news;
		}
	}
}
