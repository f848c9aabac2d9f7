// Stand-in for the Umeng analytics SDK: records nothing and delivers no online configuration.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** Online configuration never arrives, so the listener is never called. */
    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
    }
}
