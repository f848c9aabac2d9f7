/*
 * Keeps outgoing messages in TABLE_MMS so they can be tracked while sending and looked up per
 * recipient. A message is usually built with MmsLocal.buildSendingMms and inserted by addLocalMms.
 * Its status is then changed through the modifyStatus overloads, which act on one row, on one
 * recipient's rows or on every row, and deleteLocalMms removes it. Both lookups also filter on the
 * current sender from MyApp.loginUser, so that object has to be set before they are called.
 */
package com.quateren.vyuan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.AppLog;

import java.util.ArrayList;

public class DaoMmsLocal implements TableMmsLocal {

    private static final String TAG = "DaoMmsLocal";

    private static DaoMmsLocal dao;

    /**
     * Set in the constructor from MyDatabase; a null handle is only logged.
     */
    private SQLiteDatabase db;

    private DaoMmsLocal() {
        db = MyDatabase.getInstance().getSqlDateBase();
        if (db == null) {
            AppLog.e(TAG, "初始化库异常", null);
        }
    }

    public static final DaoMmsLocal getInstance() {
        if (dao == null) {
            dao = new DaoMmsLocal();
        }
        return dao;
    }

    /**
     * 添加待发信息
     */
    public long addLocalMms(MmsLocal mmsLocal) {
        // A null message is not stored and gives 0; otherwise the result is the new row id, or -1
        // when the insert fails.
        if (mmsLocal == null) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("UID_FROM", mmsLocal.uidFrom);
        cv.put("UID_TO", mmsLocal.uidTo);
        cv.put("MSG", mmsLocal.msg);
        cv.put("TIME", mmsLocal.time);
        cv.put("STATUS", mmsLocal.status);
        return db.insert("TABLE_MMS", null, cv);
    }

    /**
     * 删除离线消息
     */
    public long deleteLocalMms(long id) {
        // Returns the number of rows removed.
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        return db.delete("TABLE_MMS", where, whereArgs);
    }

    /**
     * 更改消息状态
     */
    public long modifyStatus(long id, int status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        String criteria = "_id= ?";
        String[] criteriaArgs = new String[]{String.valueOf(id)};

        // Returns the number of rows updated, which is 0 when no row has this _id.
        return db.update("TABLE_MMS", cv, criteria, criteriaArgs);
    }

    /**
     * 更改发往指定用户的消息状态
     */
    public long modifyStatus(String uidTo, int status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        // Matches messages to uidTo from any sender, unlike findMmsLocal, which also filters by
        // sender.
        String criteria = "UID_TO= ?";
        String[] criteriaArgs = new String[]{uidTo};

        return db.update("TABLE_MMS", cv, criteria, criteriaArgs);
    }

    /**
     * 更改所有消息状态
     */
    public long modifyStatus(int status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);

        // A null selection updates every row in the table.
        return db.update("TABLE_MMS", cv, null, null);
    }

    /**
     * 查询待发离线消息
     */
    public ArrayList<MmsLocal> findMmsLocal(String uidTo) {
        ArrayList<MmsLocal> data = new ArrayList<>();
        // Only messages from the logged-in user to uidTo match; there is no ORDER BY, so rows come
        // back in whatever order SQLite returns.
        String criteria = "UID_TO=? and UID_FROM =?";
        String[] criteriaArgs = new String[]{uidTo,
                MyApp.loginUser.getUid()};

        Cursor cursor = null;
        try {
            cursor = db.query("TABLE_MMS", null, criteria, criteriaArgs, null,
                    null, null);

            // All columns are selected, so the INDEX_ constants of TableMmsLocal must match the
            // table's column order.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MmsLocal mms = new MmsLocal();
                    mms.id = cursor.getLong(INDEX_ID);
                    mms.uidFrom = cursor.getString(INDEX_UID_FROM);
                    mms.uidTo = cursor.getString(INDEX_UID_TO);
                    mms.status = cursor.getInt(INDEX_STATUS);
                    mms.time = cursor.getLong(INDEX_TIME);
                    mms.msg = cursor.getString(INDEX_MSG);
                    data.add(mms);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Errors are logged and the list gathered so far is returned, never null.
            AppLog.e(TAG, "查询Mms异常 error:", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 查询待发个数
     */
    public int findMmsLocalCount(String uidTo) {
        // Same filter as findMmsLocal, but it only counts; status is not filtered, so sending and
        // failed messages are both counted.
        String criteria = "UID_TO=? and UID_FROM =?";
        String[] criteriaArgs = new String[]{uidTo,
                MyApp.loginUser.getUid()};
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("TABLE_MMS", null, criteria, criteriaArgs, null,
                    null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            AppLog.e(TAG, "查询Mms待发个数异常 error:", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static class MmsLocal {
        /**
         * Values written to the STATUS column.
         */
        public static final int STATUS_SENDING = 1;
        public static final int STATUS_FAILED = 2;

        public long id;
        public String uidFrom;
        public String uidTo;
        public String msg;
        public long time;
        public int status;

        /**
         * 创建发送中的短信
         */
        public static MmsLocal buildSendingMms(String uidFrom, String uidTo,
                                               String msg) {
            MmsLocal msgLocal = new MmsLocal();
            msgLocal.uidFrom = uidFrom;
            msgLocal.uidTo = uidTo;
            msgLocal.msg = msg;
            // Creation time in epoch milliseconds; id stays 0 here because the insert's row id is
            // not stored back into the object.
            msgLocal.time = System.currentTimeMillis();
            msgLocal.status = STATUS_SENDING;
            return msgLocal;
        }
    }

}
