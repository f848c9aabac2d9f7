/*
 * File helpers rooted at the external storage path. write2SDFromInput copies an InputStream into a
 * file in 4 KB chunks and, unless silent, broadcasts download progress in 10-percent steps to
 * SystemUIContralReceiver. createSDDir and isFileExist resolve names against SDPATH, while
 * createSDFile and write2SDFromInput use the path exactly as given.
 */
package com.quateren.vyuan.utils;

import android.content.Intent;
import android.os.Environment;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.background.SystemUIContralReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final boolean DEBUG = false;

    /**
     * Read once, when each FileUtils instance is constructed.
     */
    private final String SDPATH = Environment.getExternalStorageDirectory()
            + "/";

    private static final int BUFFER_SIZE = 4 * 1024; // 4K

    public String getSDPATH() {
        return SDPATH;
    }

    /**
     * The result of createNewFile is not checked, so the File is returned whether it was just
     * created or already existed.
     */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(fileName);
        file.createNewFile();
        return file;
    }

    public File createSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdir();
        return dir;
    }

    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    public File write2SDFromInput(String path, String fileName,
                                  InputStream input, long apkTotalSize, boolean isSlient) {
        File file = null;
        OutputStream output = null;
        // Progress is bytes written divided by one hundredth of the total. For a total of
        // 1,000,000, onePercentage is 10,000; 250,000 bytes gives 25, which is not broadcast,
        // while 300,000 gives 30, which is. A total below 100, or -1 for an unknown length, gives
        // 0, so progress stays 0 and nothing is sent.
        long onePercentage = apkTotalSize / 100;
        int oldProgress = 0;
        long fileTotalSize = 0;
        try {
            file = createSDFile(path + fileName);
            // Deletes and recreates any existing file, so writing starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            output = new FileOutputStream(file);
            byte buffer[] = new byte[BUFFER_SIZE];
            int lenth = 0;
            while ((lenth = input.read(buffer)) != -1) {
                output.write(buffer, 0, lenth);
                fileTotalSize += lenth;
                // 每满 10% 发送一次进度广播
                long currentProgress = onePercentage > 0 ? (fileTotalSize / onePercentage) : 0;
                // Only the exact value after each chunk is tested, so a chunk that jumps from 29
                // to 31 sends no broadcast for that step.
                if (currentProgress > oldProgress && currentProgress % 10 == 0) {
                    oldProgress = (int) currentProgress;
                    if (!isSlient) {
                        Intent sender = new Intent(
                                MyApp.appContext, SystemUIContralReceiver.class);
                        sender.putExtra(
                                "extra_action",
                                "action.download.state.change");
                        sender.putExtra("extra_download_progress",
                                oldProgress);
                        sender.putExtra("extra_download_state",
                                12626);
                        MyApp.appContext.sendBroadcast(sender);
                    }
                }
            }
            output.flush();
        } catch (Exception e) {
            AppLog.e(TAG, "下载文件写出到外部存储介质-失败：", e);
            // A null return is how callers learn that the write failed.
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
