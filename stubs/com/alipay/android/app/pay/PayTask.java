// Stand-in for the Alipay payment SDK (billing): every payment ends unpaid through onPayFailed.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PayTask {
    /** Result status of a payment that did not go through. */
    private static final String STATUS_FAILED = "4000";
    private static final String MEMO = "支付宝支付不可用，订单未支付";

    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Answers unpaid on the main thread, after pay returns. */
    public void pay(String payInfo) {
        Log.i("PayTask", "pay " + payInfo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayFailed(activity, STATUS_FAILED, MEMO, "");
            }
        });
    }
}
