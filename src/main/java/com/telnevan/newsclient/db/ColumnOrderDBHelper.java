/*
 * Reads and writes the column_order table through DatabaseHelper, one row per news column with its
 * title, sort number, status and offline flag. Each method opens its own database, holds the
 * shared Lock while it works and closes the database in finally. Most failures are caught and
 * printed, and the method then returns 0 or null instead of throwing. The constructor seeds five
 * default columns the first time it runs, as recorded in UserPreferences.
 */
package com.telnevan.newsclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnevan.newsclient.model.ColumnOrder;
import com.telnevan.newsclient.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class ColumnOrderDBHelper {


	private DatabaseHelper dbHelper;
	protected SQLiteDatabase db;
	private Context context;
	/**
	 * Every method here synchronizes on this one object, so only one of them uses the database at
	 * a time across all instances. Exist takes it again while Insert already holds it, which Java
	 * monitors allow.
	 */
	public static String Lock = "dblock";

	/**
	 * The constructor seeds the table, so creating an instance can write to the database.
	 */
	public ColumnOrderDBHelper(Context context) {
		dbHelper = new DatabaseHelper(context);
		this.context = context;
		initColumnOrders();
	}

	/**
	 * 插入Column，已存在时更新，此时返回0
	 * 
	 * @param nl
	 */
	public long Insert(ColumnOrder nl) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("column_order_id", nl.getColumnOrderId());
				values.put("column_order_title", nl.getColumnOrderTitle());
				values.put("column_order_num", nl.getColumnOrderNum());
				values.put("column_order_status", nl.getColumnOrderStatus());
				values.put("column_order_isoffline", nl.getColumnOrderIsOffline());

				// The row's existence decides between insert and update, because the table has no
				// key on column_order_id and a plain insert would add a duplicate.
				if (!Exist(db, nl.getColumnOrderId())) {
					// A new row returns the rowid from insert, or -1 if SQLite rejects it. An
					// update and a caught exception both fall through to return 0.
					return db.insert("column_order", null, values);
				} else {
					values.put("column_order_title", nl.getColumnOrderTitle());
					db.update("column_order",
							values,
							"column_order_id = ?",
							new String[] { String.valueOf(nl
									.getColumnOrderId()) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return 0;
		}
	}

	/**
	 * 根据columnId 修改顺序
	 * 
	 * @param column_order_id
	 * @param column_order_num
	 * @throws Exception
	 */
	public long updateOrderNum(int column_order_id, int column_order_num)
			throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("column_order_num", column_order_num);
				String where = " column_order_id = ?";
				String[] whereValue = { String.valueOf(column_order_id) };
				// Returns the number of rows changed, which is 0 when no row has this id. It also
				// returns 0 if an exception is caught.
				return db.update("column_order", values, where, whereValue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return 0;
		}

	}

	/**
	 * 根据columnId 修改状态
	 * 
	 * @param column_order_id
	 * @param column_order_status
	 * @throws Exception
	 */
	public long updateOrderStatus(int column_order_id, int column_order_status)
			throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("column_order_status", column_order_status);
				String where = " column_order_id = ?";
				String[] whereValue = { String.valueOf(column_order_id) };
				return db.update("column_order", values, where, whereValue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return 0;
		}
	}

	/**
	 * 根据columnId 修改是否离线
	 * 
	 * @param column_order_id
	 * @param column_order_isoffline
	 * @throws Exception
	 */
	public long updateIsOffLine(int column_order_id, int column_order_isoffline)
			throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("column_order_isoffline", column_order_isoffline);
				String where = " column_order_id = ?";
				String[] whereValue = { String.valueOf(column_order_id) };
				return db.update("column_order", values, where, whereValue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return 0;
		}

	}

	/**
	 * 根据状态取栏目，无结果时返回null
	 * 
	 * @param column_order_status
	 */
	public List<ColumnOrder> getColumnOrder(int column_order_status) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				// The list stays null unless the cursor has rows. On an empty result moveToFirst
				// leaves the cursor after the last row, the loop never runs and null is returned,
				// not an empty list.
				List<ColumnOrder> nls = null;
				db = dbHelper.getReadableDatabase();
				String[] whereArgs = new String[] { String
						.valueOf(column_order_status) };
				Cursor cur = db.query(
						"column_order",
						new String[] { "column_order_id", "column_order_title",
								"column_order_num", "column_order_status",
								"column_order_isoffline" },
						"column_order_status=?", whereArgs, null, null,
						"column_order_id ASC", null);
				if (null != cur && cur.getCount() > 0) {
					nls = new ArrayList<ColumnOrder>(cur.getCount());
				}
				cur.moveToFirst();
				while (false == cur.isAfterLast()) {
					ColumnOrder nl = new ColumnOrder();
					nl.setColumnOrderId(cur.getInt(cur.getColumnIndex("column_order_id")));
					nl.setColumnOrderTitle(cur.getString(cur.getColumnIndex("column_order_title")));
					nl.setColumnOrderNum(cur.getInt(cur.getColumnIndex("column_order_num")));
					nl.setColumnOrderStatus(cur.getInt(cur.getColumnIndex("column_order_status")));
					nl.setColumnOrderIsOffline(cur.getInt(cur.getColumnIndex("column_order_isoffline")));
					nls.add(nl);
					cur.moveToNext();
				}
				cur.close();
				return nls;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			// Also null when the query throws, so a null result can mean either no match or a
			// failure.
			return null;
		}
	}

	/**
	 * 根据状态和是否离线取栏目，无结果时返回null
	 * 
	 * @param column_order_status
	 * @param column_order_isoffline
	 */
	public List<ColumnOrder> getColumnOrder(int column_order_status,
			int column_order_isoffline) {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				List<ColumnOrder> nls = null;
				db = dbHelper.getReadableDatabase();
				String[] whereArgs = new String[] {
						String.valueOf(column_order_status),
						String.valueOf(column_order_isoffline) };
				Cursor cur = db.query(
						"column_order",
						new String[] { "column_order_id", "column_order_title",
								"column_order_num", "column_order_status",
								"column_order_isoffline" },
						"column_order_status = ? AND column_order_isoffline = ? ",
						whereArgs, null, null, "column_order_id ASC", null);
				if (null != cur && cur.getCount() > 0) {
					nls = new ArrayList<ColumnOrder>(cur.getCount());
				}
				cur.moveToFirst();
				while (false == cur.isAfterLast()) {
					ColumnOrder nl = new ColumnOrder();
					nl.setColumnOrderId(cur.getInt(cur.getColumnIndex("column_order_id")));
					nl.setColumnOrderTitle(cur.getString(cur.getColumnIndex("column_order_title")));
					nl.setColumnOrderNum(cur.getInt(cur.getColumnIndex("column_order_num")));
					nl.setColumnOrderStatus(cur.getInt(cur.getColumnIndex("column_order_status")));
					nl.setColumnOrderIsOffline(cur.getInt(cur.getColumnIndex("column_order_isoffline")));
					nls.add(nl);
					cur.moveToNext();
				}
				cur.close();
				return nls;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return null;
		}

	}

	/**
	 * 检测是否已经存在这个ID的栏目
	 * 
	 * @param db
	 * @param column_order_id
	 * @throws Exception
	 */
	public static boolean Exist(SQLiteDatabase db, int column_order_id)
			throws Exception {
		// This method is static and does not open or close the database, so the caller owns db. A
		// failed query is printed and reported as false, which makes Insert try an insert.
		synchronized (Lock) {
			boolean retVal = false;
			try {
				String[] whereArgs = new String[] { String
						.valueOf(column_order_id) };
				Cursor cur = db.query("column_order",
						new String[] { "column_order_id" },
						"column_order_id=?", whereArgs, null, null, null,
						null);
				retVal = cur.getCount() > 0;
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return retVal;
		}

	}

	/**
	 * 根据栏目ID删除记录
	 * 
	 * @param column_order_id
	 * @throws Exception
	 */
	public void deleteById(String column_order_id) throws Exception {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {

				db = dbHelper.getWritableDatabase();

				String sqlString = "delete from column_order where column_order_id = ?";
				// The id is bound as a string argument, and SQLite compares it with the INTEGER
				// column by type affinity. A missing id deletes nothing and raises no error.
				db.execSQL(sqlString, new Object[] { column_order_id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}

	}

	/**
	 * 删除栏目表
	 */
	public void drop() {
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();

				// Unlike the other methods this one has no catch, so an SQL error reaches the
				// caller. The table is not recreated here.
				db.execSQL("DROP TABLE IF EXISTS column_order");
			} finally {
				if (db != null)
					db.close();
			}
		}

	}

	/**
	 * Runs only while the preference flag is false. It inserts ids 0 to 4, each with a sort number
	 * equal to its id, status 0 and offline 0. Insert handles its own database errors, so the flag
	 * is saved as true even if some rows failed. Rerunning it after the flag is reset updates
	 * existing rows instead of duplicating them.
	 */
	public void initColumnOrders() {
		boolean isCreateColumnOrder = UserPreferences.getIsCreateColumnOrder(context);
		try {
			if (!isCreateColumnOrder) {
				for (int i = 0; i < 5; i++) {
					switch (i) {
					case 0:
						ColumnOrder columnNew = new ColumnOrder();
						columnNew.setColumnOrderId(0);
						columnNew.setColumnOrderTitle("最新");
						columnNew.setColumnOrderNum(0);
						columnNew.setColumnOrderStatus(0);
						columnNew.setColumnOrderIsOffline(0);
						Insert(columnNew);
						break;
					case 1:
						ColumnOrder columnHard = new ColumnOrder();
						columnHard.setColumnOrderId(1);
						columnHard.setColumnOrderTitle("硬件");
						columnHard.setColumnOrderNum(1);
						columnHard.setColumnOrderStatus(0);
						columnHard.setColumnOrderIsOffline(0);
						Insert(columnHard);
						break;
					case 2:
						ColumnOrder columnSoft = new ColumnOrder();
						columnSoft.setColumnOrderId(2);
						columnSoft.setColumnOrderTitle("软件");
						columnSoft.setColumnOrderNum(2);
						columnSoft.setColumnOrderStatus(0);
						columnSoft.setColumnOrderIsOffline(0);
						Insert(columnSoft);
						break;
					case 3:
						ColumnOrder columnPhone = new ColumnOrder();
						columnPhone.setColumnOrderId(3);
						columnPhone.setColumnOrderTitle("手机");
						columnPhone.setColumnOrderNum(3);
						columnPhone.setColumnOrderStatus(0);
						columnPhone.setColumnOrderIsOffline(0);
						Insert(columnPhone);
						break;
					case 4:
						ColumnOrder columnTech = new ColumnOrder();
						columnTech.setColumnOrderId(4);
						columnTech.setColumnOrderTitle("科技");
						columnTech.setColumnOrderNum(4);
						columnTech.setColumnOrderStatus(0);
						columnTech.setColumnOrderIsOffline(0);
						Insert(columnTech);
						break;
					default:
						break;
					}
				}
				UserPreferences.saveIsCreateColumnOrder(context, true);
			}

		} catch (Exception e) {
			// Reached only when an exception escapes from the code above, such as one thrown while
			// saving the flag. The flag is then cleared so a later instance will seed again.
			UserPreferences.saveIsCreateColumnOrder(context, false);
		}
	}

}
