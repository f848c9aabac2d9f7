/*
 * Stores and reads app settings in one private SharedPreferences file named "PREF_FILE_COMMON".
 * Every put and get passes its key through MyApp.desUtils.encrypt first, so a value can only be
 * read back with the same plain key through these methods. Non-empty strings are also encrypted on
 * write and decrypted on read. Each put commits synchronously, and each getter falls back to the
 * caller's default when something throws. getIdKey builds a per-user key from the logged-in user's
 * uid.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quateren.vyuan.app.MyApp;

/**
 * @方法描述：本地数据Sharedpreferences存储工具类
 */
public class SharedPreferencesUtils implements SharedPreferencesIds {

    /**
     * The file is looked up from the application context on each call, and MODE_PRIVATE limits it
     * to this app.
     */
    private static SharedPreferences getSharedPreferences() {
	return MyApp.appContext
		.getSharedPreferences("PREF_FILE_COMMON", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes to disk before returning, so callers block. Any exception, for example from
     * encryption, is printed and swallowed, so a failed write gives no signal.
     */
    public static void put(String key, boolean value) {
	try {
	    getSharedPreferences().edit()
		    .putBoolean(MyApp.desUtils.encrypt(key), value).commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    public static void put(String key, int value) {
	try {
	    getSharedPreferences().edit()
		    .putInt(MyApp.desUtils.encrypt(key), value).commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static void put(String key, long value) {
	try {
	    getSharedPreferences().edit()
		    .putLong(MyApp.desUtils.encrypt(key), value).commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static void put(String key, float value) {
	try {
	    getSharedPreferences().edit()
		    .putFloat(MyApp.desUtils.encrypt(key), value).commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Null or empty values are stored without encryption; getString makes the same check before
     * decrypting.
     */
    public static void put(String key, String value) {
	try {

	    getSharedPreferences()
		    .edit()
		    .putString(
			    MyApp.desUtils.encrypt(key),
			    !TextUtils.isEmpty(value) ? MyApp.desUtils
				    .encrypt(value) : value).commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static boolean getBoolean(String key, boolean defValue) {
	try {
	    return getSharedPreferences().getBoolean(
		    MyApp.desUtils.encrypt(key), defValue);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return defValue;
    }

    public static int getInt(String key, int defValue) {
	try {
	    return getSharedPreferences().getInt(MyApp.desUtils.encrypt(key),
		    defValue);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return defValue;
    }

    public static long getLong(String key, long defValue) {
	try {
	    return getSharedPreferences().getLong(MyApp.desUtils.encrypt(key),
		    defValue);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return defValue;
    }

    public static float getFloat(String key, float defValue) {
	try {
	    return getSharedPreferences().getFloat(MyApp.desUtils.encrypt(key),
		    defValue);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return defValue;
    }

    public static String getString(String key, String defValue) {
	try {
	    String tmp = getSharedPreferences().getString(
		    MyApp.desUtils.encrypt(key), defValue);
	    // A stored empty string comes back unchanged, mirroring put. If decryption throws, the
	    // catch returns defValue.
	    return !TextUtils.isEmpty(tmp) ? MyApp.desUtils.decrypt(tmp) : tmp;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return defValue;
    }

    /**
     * For key "avatar" and uid 42 this gives "avatar_42". MyApp.loginUser must already be set.
     */
    public static String getIdKey(String key) {
	return key + "_" + MyApp.loginUser.getUid();
    }
}
