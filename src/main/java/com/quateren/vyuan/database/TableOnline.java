/*
 * Holds schema constants for TABLE_ONLINE, a text key-value table where ONLINE_KEY is the primary
 * key, so each key is stored once; there is no _ID column, so the indexes are 0 and 1.
 */
package com.quateren.vyuan.database;

import android.provider.BaseColumns;

public interface TableOnline extends BaseColumns {

    public final static String TABLE_NAME = "TABLE_ONLINE";

    public final static String ONLINE_KEY = "ONLINE_KEY";

    public final static int INDEX_ONLINE_KEY = 0;

    public final static String ONLINE_VALUE = "ONLINE_VALUE";

    public final static int INDEX_ONLINE_VALUE = 1;

    public static final String SQL_TABLE_DROP = String.format(
            "DROP TABLE IF EXISTS %s;", TABLE_NAME);

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "(" + ONLINE_KEY + " TEXT PRIMARY KEY, "
            + ONLINE_VALUE + " TEXT NOT NULL " + ");";

}
