/*
 * Shows centred short toasts built from the layout_toast_text view. One static Toast is created on
 * first use and reused, with a freshly inflated view each time. The int overloads resolve a string
 * resource and ignore ids of zero or less. showBackgroundToast(String) does not show anything
 * itself: it sends a broadcast carrying the message and the package name for a receiver to
 * display.
 */
package com.quateren.vyuan.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

public class ToastUtils {

    /**
     * Created lazily by the first non-empty message and kept for the life of the process.
     */
    private static Toast toast = null;

    /**
     * Toast显示Msg
     * 
     * @param msg
     */
    public static void showToast(String msg) {
	if (!TextUtils.isEmpty(msg)) {
	    View msgView = LayoutInflater.from(MyApp.appContext).inflate(R.layout.layout_toast_text, null);
	    TextView showTxt = (TextView) msgView.findViewById(R.id.toast_msg);
	    showTxt.setText(msg);

	    if (toast == null) {

		// The text given to makeText is replaced by the custom view set just below.
		toast = Toast.makeText(MyApp.appContext, msg, Toast.LENGTH_SHORT);
	    }
	    toast.setView(msgView);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}
    }

    /**
     * 
     * 函数介绍：根据消息资源id显示消息内容
     * 
     * @param resId
     * @return void
     */
    public static void showToast(int resId) {
	if (resId > 0) {
	    showToast(StringUtils.getString(resId));
	}
    }

    /**
     * 
     * 函数介绍：根据消息资源id显示消息内容
     * 
     * @param resId
     * @return void
     */
    public static void showBackgroundToast(int resId) {
	if (resId > 0) {
	    // Unlike the String overload, this shows the toast directly instead of broadcasting.
	    showToast(StringUtils.getString(resId));
	}
    }

    /**
     * 
     * 函数介绍：显示吐司，可以在前台显示，也可以在后台显示
     * 
     * @param msg
     * @return void
     */
    public static void showBackgroundToast(String msg) {

	// The message is sent even when empty, without the check showToast makes.
	Intent mIntent = new Intent("action.intent.toast.Broadcast");
	mIntent.putExtra("data", msg);
	mIntent.putExtra("app", CommonUtils.getPackageName());
	MyApp.appContext.sendBroadcast(mIntent);
    }
}
