package com.quateren.vyuan.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs a line and appends it to a file per day under SDCardUtils.PATH_LOGS, when storage is
 * mounted. A failed write is ignored.
 */
public class FileLog {

    public static synchronized void log(String tag, String msg) {
        AppLog.i(tag, msg);
        if (!SDCardUtils.getExternalStorageCard()) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = new File(SDCardUtils.PATH_LOGS);
            dir.mkdirs();
            writer = new FileWriter(new File(dir, CommonUtils.getCurrentDateString() + ".log"), true);
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + tag
                    + ": " + msg + "\n");
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
