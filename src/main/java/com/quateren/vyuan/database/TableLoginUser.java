/*
 * Holds schema constants for TABLE_LOGIN, which stores login records under an autoincrementing
 * _ID. ONLINE, LOGINTIME and AUTOCREATEPWD are required integers, and the other columns may be
 * null. The INDEX values follow the column order in SQL_TABLE_CREATE, not the order they are
 * declared in: ONLINE is 1 and ACCESS_TOKEN is 7, for example.
 */
package com.quateren.vyuan.database;

import android.provider.BaseColumns;

public interface TableLoginUser extends BaseColumns {

    public final static String TABLE_NAME = "TABLE_LOGIN";

    public final static String OPENID = "OPENID";
    public final static int INDEX_OPENID = 2;

    public final static String UID = "UID";
    public final static int INDEX_UID = 3;

    public final static String UPWD = "UPWD";
    public final static int INDEX_UPWD = 4;

    public final static String ONLINE = "ONLINE";
    public final static int INDEX_ONLINE = 1;

    public final static String ACCESS_TOKEN = "ACCESS_TOKEN";
    public final static int INDEX_ACCESS_TOKEN = 7;

    public final static String EXPIRES_IN = "EXPIRES_IN";
    public final static int INDEX_EXPIRES_IN = 8;

    public final static String LOGINTIME = "LOGINTIME";
    public final static int INDEX_LOGINTIME = 5;

    public final static String AUTOCREATEPWD = "AUTOCREATEPWD";
    public final static int INDEX_AUTOCREATEPWD = 6;

    /**
     * Puts the highest LOGINTIME first, so with growing timestamps the latest login comes first.
     */
    public final static String ORDER_LAST_LOGIN_DESC = LOGINTIME + " DESC ";
    public final static int INDEX_ID = 0;

    public static final String SQL_TABLE_DROP = String.format(
            "DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * Moving a column here shifts the INDEX values above. IF NOT EXISTS keeps an existing table as
     * it is, so a changed definition only takes effect after SQL_TABLE_DROP has run.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ONLINE
            + " INTEGER NOT NULL, "
            + OPENID
            + " TEXT, "
            + UID
            + " TEXT, "
            + UPWD
            + " TEXT, "
            + LOGINTIME
            + " INTEGER NOT NULL, "
            + AUTOCREATEPWD
            + " INTEGER NOT NULL, "
            + ACCESS_TOKEN
            + " TEXT, "
            + EXPIRES_IN
            + " INTEGER "
            + ");";


}
