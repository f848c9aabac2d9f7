/*
 * Receives JPush message broadcasts and parses the extra JSON into CGI606 with Gson. Only tran
 * code NULL or MMS is kept; the item is wrapped in a one-element ArrayList and MainCheckService is
 * started with ACTION_SHOW_NOTIFICATION. MMS pushes also record an analytics event. Every
 * non-empty action then also starts MainCheckService with no extras, unless the push returned
 * early.
 */
package com.quateren.vyuan.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.quateren.vyuan.net.api.cgi.CGI606;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.UmengUtils;

import java.util.ArrayList;

/**
 * push 消息接收BroadcastReceiver
 * 
 */
public class SystemUIReceiver extends BroadcastReceiver {
	private static final boolean DEBUG = true;
	public static final String TAG = "SystemUIReceiver";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			// 正常推送的处理
			if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
				String pushData = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
				if (DEBUG) {
					Log.d(TAG, "pushData:" + pushData);
				}
				try {
					if (!TextUtils.isEmpty(pushData)) {
						CGI606 data = null;
						try {
							// A parse failure is logged and leaves data null, which makes the
							// check below return.
							data = new Gson().fromJson(pushData, CGI606.class);
						} catch (Exception e) {
							AppLog.e(TAG, "pushData parse Error", e);
						}
						// 只处理空交易码和彩信的消息推送
						if (data == null
								|| (data.getTran_code() != SystemUITranCode.TRAN_CODE_NULL && SystemUITranCode.TRAN_CODE_MMS != data
										.getTran_code())) {
							return;
						}
						// ArrayList is Serializable, so it travels as a serializable extra and
						// matches getSerializableExtra in MainCheckService.
						ArrayList<CGI606> result = new ArrayList<CGI606>();
						result.add(data);
						if (result.size() > 0) {
							Intent recomIntent = new Intent(ctx, MainCheckService.class);
							recomIntent.putExtra(MainCheckService.EXTRA_ACTION,
									MainCheckService.ACTION_SHOW_NOTIFICATION);
							recomIntent.putExtra("extra_push_data", result);
							ctx.startService(recomIntent);
							// The analytics call comes after the service start and its exceptions
							// are swallowed, so it cannot stop the notification.
							try {
								if (result.get(0).getTran_code() == SystemUITranCode.TRAN_CODE_MMS) {
									UmengUtils.onEvent(ctx, UmengUtils.EventCount.NotifyMmsRec);
								}
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
					AppLog.e(TAG, "push data error", e);
				}
			}
			// Skipped when the push is unparseable or carries another tran code, because those
			// paths return early.
			ctx.startService(new Intent(ctx, MainCheckService.class));
		}
	}
}
