/*
 * Holds a key/value configuration in TABLE_ONLINE that is replaced as a whole. addOnlineConfig
 * deletes every row and then inserts each map entry through addOnline, and findOnlines reads all
 * rows back into a map. The shared instance uses the database handle it took from MyDatabase when
 * it was built.
 */
package com.quateren.vyuan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quateren.vyuan.utils.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 在线配置表
 */
public class DaoOnline implements TableOnline {

    private static final String TAG = "DaoOnline";

    private static DaoOnline dao;

    private SQLiteDatabase db = MyDatabase.getInstance().getSqlDateBase();

    private DaoOnline() {
        if (db == null) {
            AppLog.e(TAG, "初始化库异常", null);
        }
    }

    public static final DaoOnline getInstance() {
        if (dao == null) {
            dao = new DaoOnline();
        }
        return dao;
    }

    /**
     * 清除表中内容
     */
    public long deleteAll() {
        return db.delete("TABLE_ONLINE", null, null);
    }

    /**
     * Replaces the whole table, and a null map just empties it; the result counts successful
     * inserts, so a value below maps.size() means some entries were not stored.
     */
    public long addOnlineConfig(HashMap<String, String> maps) {
        deleteAll();
        long count = 0;
        if (maps != null) {
            Set<String> key = maps.keySet();
            Iterator<String> iter = key.iterator();
            if (iter != null) {
                while (iter.hasNext()) {
                    String onlineKey = iter.next();
                    String value = maps.get(onlineKey);
                    if (addOnline(onlineKey, value) > 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 单个添加Online
     */
    public long addOnline(String onlineKey, String onlineValue) {
        long count = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("ONLINE_KEY", onlineKey);
            cv.put("ONLINE_VALUE", onlineValue);
            // insert returns the new row id or -1; an exception is logged and gives 0, which is
            // why the caller tests for more than 0.
            count = db.insert("TABLE_ONLINE", null, cv);
        } catch (Exception ex) {
            AppLog.e(TAG, "add OnlineError", ex);
        }
        return count;
    }

    /**
     * 查询online
     */
    public HashMap<String, String> findOnlines() {
        HashMap<String, String> onlines = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = db.query("TABLE_ONLINE", null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Online online = new Online();
                    online.key = cursor.getString(INDEX_ONLINE_KEY);
                    online.value = cursor.getString(INDEX_ONLINE_VALUE);
                    // If the table holds a key twice, the row read later overwrites the earlier
                    // one in the map.
                    onlines.put(online.key, online.value);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            AppLog.e(TAG, "findOnlines OnlineError", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return onlines;
    }

    /**
     * Key/value pair for one TABLE_ONLINE row; findOnlines uses it only briefly before putting the
     * pair into the map.
     */
    public static class Online {
        // key
        public String key;
        // 值
        public String value;

        public static Online buildOnlineConfig(String key, String value, String remark) {

            Online online = new Online();
            online.key = key;
            online.value = value;
            return online;
        }
    }

}
