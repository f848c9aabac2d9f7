/*
 * Opens the app's SQLite database once and hands the same handle to the DAOs. getInstance builds
 * the single MyDatabase from MyApp.appContext. The constructor asks the SQLiteOpenHelper for a
 * writable database and falls back to a readable one if that throws SQLiteException. The helper
 * creates the tables through DataBaseUtils on first open, and drops and recreates them when
 * DATABASE_VERSION rises.
 */
package com.quateren.vyuan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.DataBaseUtils;

/**
 * 应用数据库
 * 
 */
public class MyDatabase {

	private static final String TAG = "MyDatabase";

	// 数据库名
	private static final String DATABASE_NAME = "database";
	// 数据库版本号
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase sqliteDatabase;

	private static MyDatabase db;

	private MyDatabase(Context context) {
		// On a newly built object both fields are null, so this branch runs and the database is
		// opened eagerly here.
		if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
			try {
				if (dbHelper == null) {
					dbHelper = new DatabaseHelper(context);
				}
				sqliteDatabase = dbHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				AppLog.w(TAG, "获得可写数据库异常：" + e.getMessage());
				sqliteDatabase = dbHelper.getReadableDatabase();
			}
		}
	}
	
	
	/**
	 * Synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized MyDatabase getInstance() {
		if (db == null) {
			db = new MyDatabase(MyApp.appContext);
		}
		AppLog.d(TAG,
				String.format("获得数据库对象，耗时= %s , 数据库=" + db,
						System.currentTimeMillis()));
		return db;
	}

	public SQLiteDatabase getSqlDateBase() {
		return sqliteDatabase;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 初始化数据表
			DataBaseUtils.createTables(db);
		}

		/**
		 * Receives the old and new versions, passes them to DataBaseUtils.dropTables, and then
		 * rebuilds the schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 删除旧数据表
			DataBaseUtils.dropTables(db, oldVersion, newVersion);
			// 重新初始化数据表
			DataBaseUtils.createTables(db);
		}

	}

	/**
	 * Closes the handle and the helper; the DAO singletons keep the references they already took.
	 */
	public void close() {
		sqliteDatabase.close();
		dbHelper.close();
	}

	@Override
	protected void finalize() throws Throwable {
		AppLog.d(TAG, "数据库关闭");
		this.close();
		super.finalize();
	}

}
