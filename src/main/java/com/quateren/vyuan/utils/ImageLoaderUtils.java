/*
 * Sets up Universal Image Loader and picks the image size codes kept in MyApp's static fields.
 * initImageLoader builds a configuration that uses the app cache directory as an unlimited disc
 * cache with MD5-hashed file names, lowered thread priority, one cached size per image in memory,
 * and last-in-first-out task order, then initialises the ImageLoader singleton. loadPhotoSize
 * first writes the default codes, then switches to an alternate set on a non-Wi-Fi connection.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quateren.vyuan.app.MyApp;

import java.io.File;

/**
 * 异步加载图片相关工具类
 */
public class ImageLoaderUtils {

    private static final String TAG = "ImageLoaderUtils";

    public static void initImageLoader(Context context) {
        File cacheFile = StorageUtils.getCacheDirectory(context);
        if (AppLog.ENABLE_D) {
            AppLog.d(
                    TAG,
                    AppLog.getJsonLogs("初始化图片加载", "cacheFile",
                            cacheFile.getAbsolutePath()));
        }
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheFile))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO); // LIFO
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 加载图片大小。
     */
    public static void loadPhotoSize() {
        MyApp.photo40 = "wKiHpN";//default xsrc size.
        MyApp.photo50 = "wKmSpN";
        MyApp.photo60 = "wKTupN";
        MyApp.photo100 = "wKLzpN";
        MyApp.photoFix50 = "wKmSpN";
        // The switch needs a network that MyApp reports as available, a type other than TYPE_WIFI,
        // and the "ID_NON_WIFI_PICTURE_SIZE" preference false or unset. Offline or on Wi-Fi the
        // defaults stay, and photoFix50 gets the same code either way.
        if(MyApp.isNetworkAvaliable && MyApp.networkType != ConnectivityManager.TYPE_WIFI){
            if(!SharedPreferencesUtils.getBoolean("ID_NON_WIFI_PICTURE_SIZE", false)){
                MyApp.photo40 = "wKoJpN";
                MyApp.photo50 = "wKAgpN";
                MyApp.photo60 = "wKAgpN";
                MyApp.photo100 = "wKTupN";
                MyApp.photoFix50 = "wKmSpN";
            }
        }
        if (AppLog.ENABLE_D) {
            AppLog.d(TAG, AppLog.getJsonLogs("loadPhotoSize", "photo40",
                    MyApp.photo40, "photo50", MyApp.photo50, "photo60",
                    MyApp.photo60, "photo100", MyApp.photo100, "photoFix50",
                    MyApp.photoFix50));
        }
    }
}
