package com.quateren.vyuan.utils;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * A constant, so that static initialisers may use it before MyApp starts.
     */
    private static final String PACKAGE_NAME = "com.quateren.vyuan";

    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    /**
     * The whole text of an asset, read as UTF-8.
     */
    public static String getAssetString(String assetFileName) throws IOException {
        InputStream in = MyApp.appContext.getAssets().open(assetFileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Loads the local dictionary from the assets when no version is stored or a category is
     * empty. Runs on the start-up thread, so a failure is only logged.
     */
    public static void initLib() {
        try {
            DaoLib dao = DaoLib.getInstance();
            if (dao.getLocalDataDictionaryVersion() == 0 || !dao.checkDataIntegrity()) {
                dao.initLocalDataDictionary();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "initLib error", e);
        }
    }

    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
