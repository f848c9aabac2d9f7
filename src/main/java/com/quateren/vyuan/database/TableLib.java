/*
 * Holds schema constants for TABLE_LIB, whose five required text columns are keyed on the pair
 * SUBCLASS and ITEM_ID, so any one pair can be stored only once. The CREATE statement has no _ID
 * column, so the INDEX values 0 to 4 follow the CREATE column order, starting at SUBCLASS.
 */
package com.quateren.vyuan.database;

import android.provider.BaseColumns;

public interface TableLib extends BaseColumns {

	public final static String TABLE_NAME = "TABLE_LIB";

	public final static String SUBCLASS = "SUBCLASS";

	public final static int INDEX_SUBCLASS = 0;

	public final static String ITEM_ID = "ITEM_ID";

	public final static int INDEX_ITEM_ID = 1;

	public final static String ITEM_TEXT = "ITEM_TEXT";

	public final static int INDEX_ITEM_TEXT = 2;

	public final static String ITEM_ID2 = "ITEM_ID2";

	public final static int INDEX_ITEM_ID2 = 3;

	public final static String ITEM_TEXT2 = "ITEM_TEXT2";

	public final static int INDEX_ITEM_TEXT2 = 4;

	/**
	 * ITEM_ID is a TEXT column, so this sorts as text: "10" comes before "9".
	 */
	public final static String ORDER_KEY_ASC = ITEM_ID + " ASC ";

	public static final String SQL_TABLE_DROP = String.format(
			"DROP TABLE IF EXISTS %s;", TABLE_NAME);

	public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + SUBCLASS + " TEXT  NOT NULL, " + ITEM_ID
			+ " TEXT  NOT NULL, " + ITEM_TEXT + " TEXT  NOT NULL, " + ITEM_ID2
			+ " TEXT  NOT NULL, " + ITEM_TEXT2 + " TEXT  NOT NULL, "
			+ " PRIMARY KEY (" + SUBCLASS + ", " + ITEM_ID + ") " + ");";

}
