/*
 * Runs an app upgrade download on its own thread. run takes the version and URL from the CGI037
 * extras, gets the file name from SDCardUtils, and hands the transfer to
 * HttpDownloaderUtils.downFile, which writes the file under SDCardUtils.PATH_FILE. Unless silent,
 * it broadcasts the start and the final success or failure state to SystemUIContralReceiver. The
 * static isDownload flag stays true for the whole run.
 */
package com.quateren.vyuan.utils;

import android.content.Intent;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.background.SystemUIContralReceiver;
import com.quateren.vyuan.net.api.cgi.CGI037;

/**
 * 升级的下载逻辑类。
 */
public class DownloadFileUtils extends Thread {

    private static final String TAG = "DownloadFileUtils";

    private static final boolean DEBUG = false;

    /**
     * Static, so it is shared by every instance; run sets it first and clears it in finally, so it
     * returns to false after success, failure or an exception.
     */
    public static boolean isDownload = false;// 判断当前是否正在下载

    private String filePath = null;

    private boolean isSlient;

    private CGI037 bean;

    public DownloadFileUtils(CGI037 cgi037, boolean isSlient) {
        super("APP_UPGRADE_THREAD");
        this.bean = cgi037;
        this.isSlient = isSlient;
    }

    @Override
    public void run() {
        super.run();
        if (bean == null) {
            return;
        }
        try {
            isDownload = true;
            if (!isSlient) {
                sendDownloadState(12625, 0);
            }
            String fileName = SDCardUtils.getDownloadUpgradeApkName(bean
                    .getExtras().getVersion());
            // Stored in the field so sendDownloadState can attach it; the start broadcast at 42
            // goes out before this and so carries a null path.
            filePath = SDCardUtils.PATH_FILE + fileName;
            HttpDownloaderUtils http = new HttpDownloaderUtils();
            int code = http.downFile(bean.getExtras().getUrl(), fileName,
                    isSlient);
            if (!isSlient) {
                // downFile returns 0 only when both the temp and the final copy were written; any
                // other code reports the failure state, still with progress 100.
                sendDownloadState(
                        (code == 0) ? 12627
                                : 12628, 100);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "升级失败:", e);
            if (!isSlient) {
                sendDownloadState(12628, 0);
            }
        } finally {
            isDownload = false;
        }
    }

    /**
     * Every state change uses one explicit intent to SystemUIContralReceiver that carries the
     * action name, the state, the progress and the current filePath.
     */
    private void sendDownloadState(int state, int progress) {
        Intent sender = new Intent(MyApp.appContext, SystemUIContralReceiver.class);
        sender.putExtra("extra_action",
                "action.download.state.change");
        sender.putExtra("extra_download_state", state);
        sender.putExtra("extra_download_progress",
                progress);
        sender.putExtra("extra_download_filepath",
                filePath);
        MyApp.appContext.sendBroadcast(sender);
    }
}
