/*
 * Handles the result of a finished background request by matching the CGI's thread id against
 * RequestApi ids. Profile and mate-profile edits broadcast a profile-change intent and show a
 * result toast. A private-message send either deletes its local copy and lowers the cached
 * balance, or marks the local copy failed and shows the server memo. It depends on the thread id
 * and request id already being set on the CGI, as BackstageRequestManager's worker does before any
 * callback runs.
 */
package com.quateren.vyuan.net.backstage;

import android.content.Intent;
import android.text.TextUtils;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoMmsLocal;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.utils.ToastUtils;

/**
 * 后台请求执行完成后的结果处理类
 */
public class BackstageCallbackHandler {

    public static void callback(CGI cgi) {
        if (cgi.getThreadId() == RequestApi.editProfile.id()) { // 修改资料
            if (cgi.isRetSuccess()) {
                MyApp.appContext.sendBroadcast(new Intent("action_user_profile_change_vyuan"));
                ToastUtils.showBackgroundToast("资料修改成功");
            } else {
                ToastUtils.showBackgroundToast("资料修改失败");
            }
        } else if (cgi.getThreadId() == RequestApi.editMateProfile.id()) { // 修改择偶资料
            if (cgi.isRetSuccess()) {
                MyApp.appContext.sendBroadcast(new Intent("action_user_profile_change_vyuan"));
                ToastUtils.showBackgroundToast("资料修改成功");
            } else {
                ToastUtils.showBackgroundToast("资料修改失败");
            }
        } else if (cgi.getThreadId() == RequestApi.editMmsSend.id()) { // 发送私信
            if (cgi.isRetSuccess()) {
                // The request id ties this result to the local message row; on success that row is
                // removed.
                DaoMmsLocal.getInstance().deleteLocalMms(cgi.getRequestId());
                try {
                    // The balance is only reduced when the api carries a tag, by one unit per sent
                    // message.
                    if (cgi.getApi().getTag() != null) {
                        int gold = (int) MyApp.loginUser.getAmount();
                        gold -= 1;
                        // 扣减后余额不小于0
                        MyApp.loginUser.setAmount(gold > 0 ? gold : 0);
                        MyApp.appContext.sendBroadcast(new Intent("action.service.change_vyuan"));
                        MyApp.appContext.sendBroadcast(new Intent("action_user_profile_change_vyuan"));
                    }
                } catch (Exception e) {
                    // 更新余额失败时忽略
                }
            } else {
                // 标记本地私信为发送失败状态
                DaoMmsLocal.getInstance().modifyStatus(cgi.getRequestId(), DaoMmsLocal.MmsLocal.STATUS_FAILED);
                // A null or empty memo shows no toast.
                if (!TextUtils.isEmpty(cgi.getMemo())) { // 非正常返回，一般为后台返回错误原因
                    ToastUtils.showBackgroundToast(cgi.getMemo());
                }
            }
        }
    }

}
