package com.quateren.vyuan.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging through android.util.Log. ENABLE_D and ENABLE_I let callers skip building debug and
 * info texts; MyApp sets both from the debug flag.
 */
public class AppLog {

    public static boolean ENABLE_D = false;

    public static boolean ENABLE_I = false;

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e("AppLog", String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Joins alternating keys and values as "title {"key":"value",...}". A key without a value
     * gets null.
     */
    public static String getJsonLogs(String title, Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = i + 1 < keyValues.length ? keyValues[i + 1] : null;
            try {
                json.put(String.valueOf(keyValues[i]),
                        value == null ? JSONObject.NULL : String.valueOf(value));
            } catch (JSONException e) {
            }
        }
        return title + " " + json.toString();
    }
}
