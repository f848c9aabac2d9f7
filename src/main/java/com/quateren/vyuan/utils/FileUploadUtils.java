/*
 * Uploads one file with form parameters on a background thread and reports the outcome to a
 * Handler. upload checks the address and the file, pairs the varargs into name-value pairs, and
 * posts through the shared MyApp.httpClient after merging its initial cookies. It then
 * Base64-decodes the "_d" field of the JSON reply and parses it with Gson into a CGI. run turns
 * that CGI into an UPLOAD_FILE_SUCCESS or UPLOAD_FILE_FAILED message whose obj is the CGI itself.
 */
package com.quateren.vyuan.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.base64.Base64;
import com.quateren.vyuan.net.HttpClient;
import com.quateren.vyuan.net.api.cgi.CGI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上传文件工具类
 */
public class FileUploadUtils extends Thread {

    private static final String TAG = "FileUploadUtils";

    /**
     * 上传文件成功
     */
    public static final int UPLOAD_FILE_SUCCESS = 0xb1;

    /**
     * 上传文件失败
     */
    public static final int UPLOAD_FILE_FAILED = 0xb2;

    private Handler uiHandler;

    private String uploadUri;

    private String filePath;

    /**
     * Holds alternating names and values; for example "id", "7", "type", "2" becomes two pairs.
     */
    private String[] params;

    public FileUploadUtils(Handler uiHandler, String uploadUri, String filePath,
                           String... params) {
        this.uiHandler = uiHandler;
        this.uploadUri = uploadUri;
        this.filePath = filePath;
        this.params = params;
    }

    @Override
    public void run() {
        super.run();
        CGI cgi = upload();
        // Without a handler the upload still runs, but its result is dropped.
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = cgi.isRetSuccess() ? UPLOAD_FILE_SUCCESS
                    : UPLOAD_FILE_FAILED;
            msg.obj = cgi;
            uiHandler.sendMessage(msg);
        }
    }

    private CGI upload() {
        CGI cgi = new CGI();
        // Starts as a failure (-1), so every early return and error path reports failure; only a
        // parsed server reply replaces it.
        cgi.setRet(-1);
        if (TextUtils.isEmpty(uploadUri)) {
            cgi.setMemo("网络请求地址无效");
            return cgi;
        }
        if (TextUtils.isEmpty(filePath)) {
            cgi.setMemo("图片不存在");
            return cgi;
        }
        File uploadFile = new File(filePath);
        if (!uploadFile.exists()) {
            cgi.setMemo("图片不存在2");
            return cgi;
        }
        // 参数按 key, value 成对排列
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (this.params != null && this.params.length > 0) {
            // Moves two slots per pair: the loop increment plus the i++ at 165.
            for (int i = 0; i < this.params.length; i++) {
                params.add(new BasicNameValuePair(this.params[i],
                        this.params[i + 1]));
                i++;
            }
        }
        HttpClient client = getHasCookieHttpClient();
        JSONObject jr;
        try {
            jr = client.upload(uploadUri, uploadFile, params).asJSONObject();
            jr.toString();
            // The reply carries its real payload Base64-encoded in "_d"; the decoded text is the
            // JSON for a CGI.
            String encodingJson = jr.optString("_d");
            String json = Base64.decode(encodingJson);
            AppLog.i(TAG, json);
            // An empty payload parses to null and keeps the failure answer.
            CGI result = new Gson().fromJson(json, CGI.class);
            if (result != null) {
                cgi = result;
            } else {
                cgi.setMemo("上传图片失败");
            }
        } catch (Exception e) {
            cgi.setMemo("上传图片失败");
        }
        return cgi;
    }

    /**
     * Changes the app-wide client in place. It creates the cookie map if there is none, then
     * overlays the initCookie entries with putAll, so those values replace any entries with the
     * same keys.
     */
    private HttpClient getHasCookieHttpClient() {
        HttpClient client = MyApp.httpClient;
        HashMap<String, String> cookie = client.getCookie();
        if (cookie == null) {
            cookie = new HashMap<String, String>();
            client.setCookie(cookie);
        }
        cookie.putAll(MyApp.httpClient.initCookie());
        return client;
    }
}
