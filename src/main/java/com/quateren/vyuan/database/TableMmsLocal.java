/*
 * Holds schema constants for TABLE_MMS. Each message row has an autoincrementing _ID, sender and
 * receiver ids, an integer status and time, and the text, all required. INDEX values 0 to 5 match
 * the column order in SQL_TABLE_CREATE.
 */
package com.quateren.vyuan.database;

import android.provider.BaseColumns;

public interface TableMmsLocal extends BaseColumns {

    public final static String TABLE_NAME = "TABLE_MMS";

    public final static String UID_FROM = "UID_FROM";

    public final static int INDEX_UID_FROM = 1;

    public final static String UID_TO = "UID_TO";

    public final static int INDEX_UID_TO = 2;

    public final static String STATUS = "STATUS";

    public final static int INDEX_STATUS = 3;

    public final static String TIME = "TIME";

    public final static int INDEX_TIME = 4;

    public final static String MSG = "MSG";

    public final static int INDEX_MSG = 5;

    public final static int INDEX_ID = 0;

    public static final String SQL_TABLE_DROP = String.format(
            "DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * IF NOT EXISTS leaves an existing table untouched, so changes to this definition need
     * SQL_TABLE_DROP to run first.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + UID_FROM
            + " TEXT NOT NULL, "
            + UID_TO
            + " TEXT NOT NULL, "
            + STATUS
            + " INTEGER NOT NULL, "
            + TIME
            + " INTEGER NOT NULL, "
            + MSG
            + " TEXT NOT NULL "
            + ");";

}
