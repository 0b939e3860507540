/*
 * Creates and upgrades the app's SQLite database, which holds three tables: news_list,
 * syn_collect_news and column_order. onCreate builds all three on a fresh install. onUpgrade
 * applies the changes for the two upgrade paths it handles, from version 1 and from version 3.
 */
package com.telnevan.newsclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    protected static final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context) {
        // Passing a version higher than the one stored on the device makes SQLiteOpenHelper call
        // onUpgrade with the stored and new versions.
        this(context, "TELNEVAN_NEWS", null, 4);
    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // All errors during creation are swallowed, so a failed statement leaves the later tables
        // missing without any report.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS news_list (news_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "news_id NTEXT," +
                    "news_title NTEXT," +
                    "news_postdate NTEXT," +
                    "news_icon NTEXT," +
                    "news_desc NTEXT," +
                    "news_tid NTEXT," +
                    "news_editor NTEXT," +
                    "news_reviewcount NTEXT," +
                    "news_content NTEXT," +
                    "news_smallimgsrc NTEXT," +
                    "news_bigimgsrc NTEXT," +
                    "news_imgcount NTEXT," +
                    "news_isRead NTEXT default(0)," +
                    "news_collect NTEXT default(0)," +
                    "news_stress NTEXT default(0)," +
                    "news_isdel NTEXT default(0)" +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS syn_collect_news (news_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "news_id NTEXT," +
                    "news_title NTEXT," +
                    "add_or_del NTEXT" +
                    ");");
            // There is no primary key or unique constraint on column_order_id. Duplicate ids are
            // prevented only by the Exist check in ColumnOrderDBHelper.Insert.
            db.execSQL("CREATE TABLE IF NOT EXISTS column_order (column_order_id INTEGER ," +
                        "column_order_title NTEXT ," +
                    "column_order_num INTEGER ," +
                    "column_order_status INTEGER default(0) ," +
                    "column_order_isoffline INTEGER default(0)" +
                    ");");
        } catch (Exception e) {

        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// 从数据库版本为3，升级到4.
		if(oldVersion == 3 && newVersion == 4){
    		// 开始事务。
    		db.beginTransaction();
    		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
    		// change back. The error is then swallowed.
    		try {
    			db.execSQL("CREATE TABLE IF NOT EXISTS column_order (column_order_id INTEGER ," +
                                "column_order_title NTEXT ," +
                        "column_order_num INTEGER ," +
                        "column_order_status INTEGER default(0) ," +
                        "column_order_isoffline INTEGER default(0)" +
    					");");
    			db.setTransactionSuccessful();
    		} catch(Throwable e) {
    		}
    		finally{
    			// 结束事务。
    			db.endTransaction();
    		}
    	}
    	// 数据库 从1开始升级到4
    	if(oldVersion == 1 && newVersion == 4){
    		// 开始事务。
    		db.beginTransaction();
    		try {
    			db.execSQL("CREATE TABLE IF NOT EXISTS column_order (column_order_id INTEGER ," +
                                "column_order_title NTEXT ," +
                        "column_order_num INTEGER ," +
                        "column_order_status INTEGER default(0) ," +
                        "column_order_isoffline INTEGER default(0)" +
    					");");
    			// A version 1 database lacks news_stress, so it is added with the same default as
    			// in onCreate. Both statements commit or roll back together in one transaction.
    			String sql = "alter table [news_list] add news_stress NTEXT default(0)";                
    			db.execSQL(sql);
    			db.setTransactionSuccessful();
    		} catch(Throwable e) {
    		}
    		finally{
    			// 结束事务。
    			db.endTransaction();
    		}
    	}
    }
}
