/*
 * Sets up the app-wide static state once, when the process starts. onCreate fills the public
 * static fields that the rest of the app reads directly. The application context and the DES
 * helper come first because the preference reads use them. Debug logging and the server base URL
 * follow the stored test settings. Then come version, channel and device identity, then the
 * network state plus a receiver for later changes. Last come the HTTP client, thread observer,
 * image loader, online config and push client. Fields set here stay null, false or zero until
 * onCreate has run.
 */
package com.quateren.vyuan.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quateren.vyuan.R;
import com.quateren.vyuan.net.Connectivity;
import com.quateren.vyuan.net.HttpClient;
import com.quateren.vyuan.net.NetworkDetector;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.backstage.BackstageRequestManager;
import com.quateren.vyuan.thread.ThreadObserver;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.DesUtils;
import com.quateren.vyuan.utils.ImageLoaderUtils;
import com.quateren.vyuan.utils.OnlineUtils;
import com.quateren.vyuan.utils.PushUtils;
import com.quateren.vyuan.utils.SharedPreferencesIds;
import com.quateren.vyuan.utils.SharedPreferencesUtils;

/**
 * Holds the state the whole app shares and sets it up at start.
 */
public class MyApp extends Application {

    /**
     * Log tag, used only for the package-info failure below.
     */
    private static final String TAG = "MyApp";

    public static Context appContext;

    /**
     * The logged-in user, null when logged out.
     */
    public static CGI001.CGI001_C01 loginUser;

    public static HttpClient httpClient;

    /**
     * Base of every relative API path; ends with "/".
     */
    public static String serverUrl;

    public static String channelId;

    public static String versionName;

    public static int versionCode;

    public static String deviceId;

    public static boolean isNetworkAvaliable;

    /**
     * One of NetworkDetector.NETWORKTYPE_*, read at start.
     */
    public static int networkType;

    public static ThreadObserver threadObserver;

    /**
     * Set from the test screen's pref ID_APP_DEBUG; false in a fresh install.
     */
    public static boolean APP_DEBUG = false;

    public static String photo40;
    public static String photo50;
    public static String photo60;
    public static String photo100;
    public static String photoFix50;

    public static OnlineUtils onlineConfig;

    public static DesUtils desUtils;

    /**
     * Passes through to the BackstageRequestManager singleton, so no instance is held in this
     * class.
     */
    public static BackstageRequestManager getBackstageRequestManager() {
        return BackstageRequestManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The prefs need both of these.
        appContext = getApplicationContext();
        desUtils = new DesUtils();

        // The stored flag wins; with no stored value the default false is kept, so debug and info
        // logging stay off.
        APP_DEBUG = SharedPreferencesUtils.getBoolean(SharedPreferencesIds.ID_APP_DEBUG, APP_DEBUG);
        AppLog.ENABLE_D = APP_DEBUG;
        AppLog.ENABLE_I = APP_DEBUG;
        String testServerUrl = SharedPreferencesUtils.getString(SharedPreferencesIds.ID_TEST_SERVER_URL, null);
        // A non-empty test URL replaces the built-in one; null or "" falls back to
        // R.string.server_url.
        serverUrl = !TextUtils.isEmpty(testServerUrl) ? testServerUrl : getString(R.string.server_url);

        // If the package lookup fails, the error is logged and versionName stays null and
        // versionCode stays 0.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e(TAG, "package info error", e);
        }
        channelId = getString(R.string.channel);
        // ANDROID_ID from the secure settings provider, read once here.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Initial snapshot of the network; later changes arrive through the NetworkDetector
        // registered just below.
        isNetworkAvaliable = NetworkDetector.isNetworkAvaliable(this);
        networkType = Connectivity.getConnectType(this);
        // Connectivity changes reach only a receiver registered at run time.
        registerReceiver(new NetworkDetector(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        httpClient = new HttpClient();
        threadObserver = new ThreadObserver();

        ImageLoaderUtils.initImageLoader(this);
        ImageLoaderUtils.loadPhotoSize();

        onlineConfig = OnlineUtils.getInstance(this);
        PushUtils.initPushClient();
    }
}
