/*
 * Fetches URLs over HttpURLConnection. download reads a whole text body. downFile streams a file
 * into SDCardUtils.PATH_TEMP, silently copies the finished temp file into SDCardUtils.PATH_FILE,
 * then deletes the temp copy and closes both streams, returning 0 or -1. getInputStreamFromURL
 * opens a second connection when downFile's first attempt yields no stream. Each call overwrites
 * the url field.
 */
package com.quateren.vyuan.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络获取文件.
 */
public class HttpDownloaderUtils {

    private static final String TAG = "HttpDownloaderUtils";

    private static final boolean DEBUG = false;

    private URL url = null;

    /**
     * 根据URL下载文本信息。
     *
     * @param urlStr
     * @return String 字符串
     */
    public String download(String urlStr) {
        // Lines are joined without their line breaks; on any error the text read so far, possibly
        // empty, is returned.
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();
            buffer = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public int downFile(String urlStr, String fileName, boolean isSlient) {
        InputStream inputStream = null;
        FileInputStream fis = null;
        File tempFile = null;
        try {
            FileUtils fileUtils = new FileUtils();
            long apkFileTotalSize = 0L;
            try {
                url = new URL(urlStr);
                HttpURLConnection urlConn = (HttpURLConnection) url
                        .openConnection();
                inputStream = urlConn.getInputStream();
                // getContentLength returns -1 when the server sends no length; write2SDFromInput
                // then computes onePercentage as 0 and sends no progress.
                apkFileTotalSize = urlConn.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stream opened above is used; a second request only replaces one that failed.
            if (inputStream == null) {
                inputStream = getInputStreamFromURL(urlStr);
            }
            // 先写入临时目录，完成后再复制到正式目录
            tempFile = fileUtils.write2SDFromInput(SDCardUtils.PATH_TEMP, fileName, inputStream, apkFileTotalSize, isSlient);
            File file = null;
            if (tempFile != null) {
                fis = new FileInputStream(tempFile);
                file = fileUtils.write2SDFromInput(SDCardUtils.PATH_FILE, fileName, fis, apkFileTotalSize, true);
            }
            // Returns -1 when either write returned null.
            if (file == null) {
                return -1;
            }
            return 0;
        } catch (Exception e) {
            AppLog.e(TAG, "写外部文件错误", e);
            return -1;
        } finally {
            // Runs on every path, success included, so only the copy in PATH_FILE remains.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                AppLog.e(TAG, "关闭流错误", e);
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                AppLog.e(TAG, "关闭流错误", e);
            }
        }
    }

    /**
     * 供下载引用的file接口。
     *
     * @param urlStr
     * @return
     */
    public InputStream getInputStreamFromURL(String urlStr) {
        InputStream inputStream = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
