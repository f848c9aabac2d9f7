/*
 * Runs the create and drop statements of the four tables against a given SQLiteDatabase.
 */
package com.quateren.vyuan.utils;

import android.database.sqlite.SQLiteDatabase;

import com.quateren.vyuan.database.TableLib;
import com.quateren.vyuan.database.TableLoginUser;
import com.quateren.vyuan.database.TableMmsLocal;
import com.quateren.vyuan.database.TableOnline;

/**
 * Creates and drops the tables with the statements their Table interfaces declare.
 */
public class DataBaseUtils {

    /**
     * Creates the tables in a fixed order: dictionary, login user, local messages, online.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL(TableLib.SQL_TABLE_CREATE);
        db.execSQL(TableLoginUser.SQL_TABLE_CREATE);
        db.execSQL(TableMmsLocal.SQL_TABLE_CREATE);
        db.execSQL(TableOnline.SQL_TABLE_CREATE);
    }

    /**
     * Drops the same four tables that createTables makes, so calling createTables afterwards gives
     * an empty schema.
     */
    public static void dropTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(TableLib.SQL_TABLE_DROP);
        db.execSQL(TableLoginUser.SQL_TABLE_DROP);
        db.execSQL(TableMmsLocal.SQL_TABLE_DROP);
        db.execSQL(TableOnline.SQL_TABLE_DROP);
    }
}
