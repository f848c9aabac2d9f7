/*
 * Shows a toast for a broadcast with the action constant, but only when its "data" extra is
 * non-empty and its "app" extra equals this app's package name.
 */
package com.quateren.vyuan.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.ToastUtils;

public class ToastBroadcastReceiver extends BroadcastReceiver {

	public static final String action = "action.intent.toast.Broadcast";
@Override
public void onReceive(Context context, Intent intent) {
    if(intent != null && !TextUtils.isEmpty(intent.getAction()) &&  action.equals(intent.getAction())) {
        String msg = intent.getStringExtra("data");
        String app = intent.getStringExtra("app");
        // A missing "app" extra makes equals return false, so such broadcasts are ignored.
        if(!TextUtils.isEmpty(msg) && CommonUtils.getPackageName().equals(app)) {
        	ToastUtils.showToast(msg);
        }
    }
}
}
