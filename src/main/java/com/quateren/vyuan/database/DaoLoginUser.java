/*
 * Stores and reads login records in TABLE_LOGIN, where each row holds a uid, an optional OPENID,
 * an online flag, the login time, an auto-created-password flag, an access token and an expiry.
 * One shared instance works on the database handle it takes from MyDatabase when it is first
 * built. login is the high-level entry point: logout clears every ONLINE flag, getUserId looks for
 * an existing row by uid and/or openId, and then relogin updates that row or addUser inserts a new
 * one. Passwords pass through DesUtils encrypt on the way in and DesUtils decrypt on the way out.
 * Rows with a non-null OPENID are what isQQUser counts as QQ logins.
 */
package com.quateren.vyuan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.DesUtils;

import java.util.ArrayList;

public class DaoLoginUser implements TableLoginUser {

    private static final String TAG = "DaoLoginUser";

    /**
     * Created lazily by getInstance and kept for the rest of the process, since nothing resets it.
     */
    private static DaoLoginUser dao;

    /**
     * Read once when the instance is built; if MyDatabase has no handle, the constructor only logs
     * it and never fetches it again.
     */
    private SQLiteDatabase db = MyDatabase.getInstance().getSqlDateBase();

    private DaoLoginUser() {
        if (db == null) {
            AppLog.e(TAG, "初始化库异常", null);
        }
    }

    public static final DaoLoginUser getInstance() {
        if (dao == null) {
            dao = new DaoLoginUser();
        }
        return dao;
    }

    /**
     * True when at least one row has this uid and a non-null OPENID; a null cursor or any query
     * exception gives false, and the cursor is closed on every path.
     */
    public boolean isQQUser(String uid) {
        String criteria = "UID=? AND OPENID IS NOT NULL ";
        String[] criteriaArgs = new String[]{uid};
        Cursor cursor = null;
        try {
            cursor = db.query("TABLE_LOGIN", null, criteria, criteriaArgs, null,
                    null, null);
            if (cursor == null) {
                return false;
            }
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            }
        } catch (Exception ex) {
            AppLog.d(TAG, "判断是否QQ登陆出错：", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询已记录登陆用户信息
     */
    public ArrayList<User> findUsers(boolean isAllUser) {
        ArrayList<User> data = new ArrayList<>();
        String criteria = null;
        String[] criteriaArgs = null;
        // With isAllUser false, only rows without OPENID are returned; with true, the selection
        // stays null and every row matches.
        if (!isAllUser) {
            criteria = "OPENID IS NULL ";
        }
        Cursor cursor = null;
        try {
            // Newest LOGINTIME comes first; because all columns are selected, the INDEX_ constants
            // from TableLoginUser must match the table's column order.
            cursor = db.query("TABLE_LOGIN", null, criteria, criteriaArgs, null,
                    null, "LOGINTIME DESC ");

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    User user = new User();
                    user.id = cursor.getLong(INDEX_ID);
                    user.uid = cursor.getString(INDEX_UID);
                    user.openId = cursor.getString(INDEX_OPENID);
                    user.online = cursor.getInt(INDEX_ONLINE);
                    user.logintime = cursor.getLong(INDEX_LOGINTIME);
                    user.autocreatepwd = cursor.getInt(INDEX_AUTOCREATEPWD);
                    user.accessToken = cursor.getString(INDEX_ACCESS_TOKEN);
                    user.expiresIn = cursor.getInt(INDEX_EXPIRES_IN);
                    // A decryption failure is caught per row, so that user is still added to the
                    // list with upwd left null.
                    try {
                        if (!TextUtils.isEmpty(cursor.getString(INDEX_UPWD))) {
                            user.upwd = new DesUtils()
                                    .decrypt(cursor.getString(INDEX_UPWD));
                        }
                    } catch (Exception ex) {
                        AppLog.d(TAG, "解码密码异常", ex);
                    }
                    data.add(user);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Errors are logged and the rows collected so far are returned, so the result may be
            // partial but is never null.
            AppLog.e(TAG, "查询账户异常 error:", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 查询初始化密码
     */
    public String findInitalPwd(String userid) {
        // Only rows flagged AUTOCREATEPWD=1 that still hold a password match, so the result is
        // that decrypted password or null.
        String criteria = "UID=? AND AUTOCREATEPWD= ? AND UPWD IS NOT NULL ";
        String[] criteriaArgs = new String[]{userid, String.valueOf(1)};
        String upwd = null;

        Cursor cursor = null;
        try {
            cursor = db.query("TABLE_LOGIN", null, criteria, criteriaArgs, null,
                    null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // If several rows match, only the first one the query returns is read.
                cursor.moveToFirst();
                upwd = cursor.getString(INDEX_UPWD);
                if (!TextUtils.isEmpty(upwd)) {
                    try {
                        upwd = new DesUtils().decrypt(upwd);
                    } catch (Exception ex) {
                        AppLog.d(TAG, "解码密码出错", ex);
                        // On a decryption failure the method returns null, not the stored text.
                        upwd = null;
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.d(TAG, "查询密码出错 error;", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return upwd;
    }

    /**
     * 更改Online用户的密码
     */
    public int modifyOnlinePwd(String pwd, boolean isAutocreatePwd) {
        ContentValues cv = new ContentValues();

        // A null pwd skips both encryption and the update, which gives 0; an empty string is not
        // encrypted and is written to UPWD as it is.
        if (!TextUtils.isEmpty(pwd)) {
            try {
                pwd = new DesUtils().encrypt(pwd);
            } catch (Exception ex) {
                AppLog.e(TAG, "密码解析异常:", ex);
            }
        }

        int result = 0;

        if (pwd != null) {
            cv.put("UPWD", pwd);

            cv.put("AUTOCREATEPWD", isAutocreatePwd ? "1" : "0");
            // The refreshed time puts this row first in findUsers' newest-first order.
            cv.put("LOGINTIME", String.valueOf(System.currentTimeMillis()));
            // Applies to every row whose ONLINE is 1; after login, that is the row it marked
            // online. The result is the number of rows changed.
            String criteria = "ONLINE= ?";
            String[] criteriaArgs = new String[]{String.valueOf(1)};
            result = db.update("TABLE_LOGIN", cv, criteria, criteriaArgs);
        }
        return result;
    }

    /**
     * 添加用户登陆记录
     */
    public long addUser(User user) {
        return addUser(db, user);
    }

    /**
     * Static, taking the database explicitly, so it can insert without the singleton's handle; it
     * returns 0 for a null user, otherwise the insert's row id, which is -1 if SQLite rejects the
     * row.
     */
    public static long addUser(SQLiteDatabase mdb, User user) {
        if (user == null) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("ONLINE", user.online);
        cv.put("OPENID", user.openId);
        cv.put("UID", user.uid);
        cv.put("UPWD", user.upwd);
        cv.put("LOGINTIME", user.logintime);
        cv.put("AUTOCREATEPWD", user.autocreatepwd);
        cv.put("ACCESS_TOKEN", user.accessToken);
        cv.put("EXPIRES_IN", user.expiresIn);
        // Replaces the UPWD put above with its encrypted form; a null or empty upwd is stored
        // unchanged.
        if (!TextUtils.isEmpty(user.upwd)) {
            try {
                cv.put("UPWD", new DesUtils().encrypt(user.upwd));
            } catch (Exception ex) {
                AppLog.e(TAG, "密码解析异:", ex);
            }
        }
        return mdb.insert("TABLE_LOGIN", null, cv);
    }

    /**
     * 清理之前登陆用户的登陆状态
     */
    public int logout() {
        // Clears ONLINE on every row, not just one user's, so that login can then leave exactly
        // one row online; it returns the number of rows touched.
        ContentValues cv = new ContentValues();
        cv.put("ONLINE", 0);
        return db.update("TABLE_LOGIN", cv, null, null);
    }

    /**
     * 重复登陆已有用户
     */
    public int relogin(long id, String upwd) {
        // Marks the row with this _id online and refreshes LOGINTIME; a null upwd leaves the
        // stored password alone, while an empty string overwrites it with an empty value.
        ContentValues cv = new ContentValues();
        cv.put("ONLINE", "1");
        if (!TextUtils.isEmpty(upwd)) {
            try {
                upwd = new DesUtils().encrypt(upwd);
            } catch (Exception ex) {
                AppLog.e(TAG, "重复登录异常：", ex);
            }
        }
        if (upwd != null) {
            cv.put("UPWD", upwd);
        }

        cv.put("LOGINTIME", String.valueOf(System.currentTimeMillis()));
        String criteria = "_id= ?";
        String[] criteriaArgs = new String[]{String.valueOf(id)};
        return db.update("TABLE_LOGIN", cv, criteria, criteriaArgs);
    }

    /********************** 高层功能函数 **********************/
    /**
     * 根据用户登陆时得到的用户信息，记录用户
     */
    public boolean login(String uid, String upwd, String openId,
                         boolean isInitPwd, String accessToken, long expiresIn) {
        // Has to run first so that the only row left with ONLINE=1 is the one touched below.
        this.logout();
        long id = this.getUserId(uid, openId);
        // For an existing row, only online, password and login time change; its openId, token,
        // expiry and AUTOCREATEPWD keep their old values.
        if (id > 0) {
            this.relogin(id, upwd);
        } else {
            User user = new User();
            user.uid = uid;
            user.upwd = upwd;
            user.openId = openId;
            user.online = 1;
            user.logintime = System.currentTimeMillis();
            user.autocreatepwd = isInitPwd ? 1 : 0;
            user.accessToken = accessToken;
            user.expiresIn = expiresIn;
            this.addUser(user);
        }
        // Returns true in every case, whatever the update or insert returned.
        return true;
    }

    /**
     * 删除登陆用户记录
     */
    public long deleteLoginUser(long id) {
        // Returns the number of rows deleted, which is 0 when no row has this _id.
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        return db.delete("TABLE_LOGIN", where, whereArgs);
    }

    /**
     * 获取用户ID
     */
    private long getUserId(String uid, String openId) {
        // 0 means not found, and login reads it as a cue to insert; SQLite row ids start at 1, so
        // 0 never names a real row.
        long id = 0;
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(openId)) {
            return id;
        }
        StringBuilder criteria = new StringBuilder();
        String[] criteriaArgs = null;
        // The selection is built from whichever keys are present: a uid alone gives "UID = ? ", an
        // openId alone gives "OPENID = ? ", and both give "UID = ?  AND OPENID = ? " with args
        // {uid, openId}.
        if (!TextUtils.isEmpty(uid)) {
            criteria.append("UID = ? ");
            criteriaArgs = new String[]{uid};
        }
        if (!TextUtils.isEmpty(openId)) {
            if (criteriaArgs == null) {
                criteria.append("OPENID = ? ");
                criteriaArgs = new String[]{openId};
            } else {
                criteria.append(" AND OPENID = ? ");
                criteriaArgs = new String[]{uid, openId};
            }
        }

        Cursor cursor = null;
        try {
            cursor = db.query("TABLE_LOGIN", null, criteria.toString(),
                    criteriaArgs, null, null, null);
            if (cursor.getCount() > 0) {
                // If several rows share these keys, the first one returned wins.
                cursor.moveToFirst();
                id = cursor.getLong(INDEX_ID);
            }
        } catch (Exception ex) {
            AppLog.e(
                    TAG,
                    AppLog.getJsonLogs("用户信息已存在", "uid", uid, "openId",
                            openId), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * 用户登陆信息表
     */
    public static class User {
        /**
         * Plain holder mirroring one TABLE_LOGIN row; online and autocreatepwd use 1 and 0 as
         * flags, and upwd holds the decrypted password in memory.
         */
        public long id;
        public int online;
        public String openId;
        public String uid;
        public String upwd;
        /**
         * Epoch milliseconds; login fills it from System.currentTimeMillis.
         */
        public long logintime;
        public int autocreatepwd;
        public String accessToken;
        public long expiresIn;
    }

}
