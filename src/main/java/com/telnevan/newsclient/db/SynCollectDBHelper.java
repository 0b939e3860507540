/*
 * Keeps news items queued for sync in the syn_collect_news table, each row holding an id, a title
 * and an add_or_del flag. Every method synchronizes on the shared static lock, and most open a
 * database from the DatabaseHelper and close it before returning. Insert works as an upsert keyed
 * on news_id: it calls Exist on its already-open handle to choose between insert and update. Reads
 * filter on the flag and list the newest rows first. Most methods catch and print errors,
 * returning a default where they return a value; drop lets errors propagate.
 */
package com.telnevan.newsclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnevan.newsclient.model.SynCollect;

import java.util.ArrayList;
import java.util.List;

public class SynCollectDBHelper {
	private DatabaseHelper dbHelper;
	protected SQLiteDatabase db;
	/**
	 * Static, so calls from different helper instances are serialized; Exist takes it again while
	 * Insert holds it, which Java monitors allow.
	 */
	public static String Lock = "dblock";

	public SynCollectDBHelper(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the new row id only when a row is inserted; updating an existing news_id, or a
	 * caught error, leaves it 0. Inserting "42" twice returns the row id, then 0.
	 */
	public long Insert(Context context, String newsId,String newsTitle, int add_or_del) {
		synchronized (Lock) {
			long i = 0;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("news_id", newsId);
				cv.put("news_title", newsTitle);
				cv.put("add_or_del", String.valueOf(add_or_del));

				if (!SynCollectDBHelper.Exist(db, newsId)) {
					
					i = db.insert(
							"syn_collect_news", null, cv);
				} else {
					cv.put("add_or_del", String.valueOf(add_or_del));

					// Overwrites the title and flag of rows with this news_id, so a later add or
					// delete replaces the earlier state rather than adding a second row.
					db.update("syn_collect_news",
							cv, "news_id = ?",
							new String[]{newsId});
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return i;
		}
	}
	
	/**
	 * Returns null when nothing matches, because the list is created only for a non-empty cursor,
	 * and also when a query error is caught.
	 */
	public List<SynCollect> getCollectNews(Context context, int add_or_del) {
		synchronized (Lock) {
		String[] columns = new String[] { "news_id", "news_title", "add_or_del"};
		String[] selectionArgs = new String[] { String.valueOf(add_or_del)};
		List<SynCollect> dataList = null;
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();

			// Descending news_auto_id puts the most recently inserted rows first.
			cur = db.query("syn_collect_news", columns,
					"add_or_del=?", selectionArgs, null,
					null, "news_auto_id DESC", null);

				if (cur != null && cur.getCount() > 0) {
					dataList = new ArrayList<SynCollect>(cur.getCount());
				}
				SynCollect theNews = null;
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					theNews = new SynCollect();
					theNews.setId(cur.getInt(cur.getColumnIndex("news_id")));// id
					theNews.setTitle(cur.getString(cur.getColumnIndex("news_title")));//title
					theNews.setAdd_or_del(cur.getInt(cur.getColumnIndex("add_or_del")));

					dataList.add(theNews);
					cur.moveToNext();
				}
				cur.close();
				return dataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		}
	}

	/**
	 * Counts rows flagged 1; the loop reads the single count row, and 0 is returned on error.
	 */
	public int getLocalCollectNewsNum() throws Exception {
		synchronized (Lock) {
		int dataList = 0;
		Cursor cur;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cur = db
			.rawQuery(
					"select count(1) from syn_collect_news where add_or_del=?",
					new String[]{"1"});
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					dataList = cur.getInt(0);

				}
				cur.moveToNext();
				cur.close();
				return dataList;
		} catch (Exception e) {
			e.printStackTrace();
			return dataList;
		}
		}
	}

	/**
	 * Uses the caller's open handle without closing it, so Insert can keep using its connection
	 * afterwards.
	 */
	public static boolean Exist(SQLiteDatabase db, String newsid)
			throws Exception {
		synchronized (Lock) {
		Boolean dataList = false;
		Cursor cursor;
		try {
			String[] columns = new String[] { "news_id" };
			String[] selectionArgs = new String[] { newsid };
			cursor = db.query("syn_collect_news",
					columns, "news_id=?", selectionArgs, null,
					null, null, null);
			dataList = cursor.getCount()>0;
			cursor.close();
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		}
	}
	/**
	 * Removes every row with this id, whatever its flag.
	 */
	public void deleteById(Context context, String newsId) throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				String sql = "delete from syn_collect_news where news_id = ?";
				db.execSQL(sql, new Object[]{newsId});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Removes the table itself, not just its rows; with no catch, a failure propagates after the
	 * database is closed.
	 */
	public void drop(Context context) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				String sql = "DROP TABLE IF EXISTS syn_collect_news";
				db.execSQL(sql);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

	}
}
