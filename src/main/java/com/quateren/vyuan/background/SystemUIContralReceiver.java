/*
 * Handles three "extra_action" values: cancel a notification by id, show or update the download
 * notification under TRAN_CODE_DOWNLOAD, and cancel that download notification. The static
 * hideNotification helpers send the cancel action to this receiver explicitly, which lets other
 * code clear MainCheckService's notifications by tran code. The notification manager is fetched
 * again on every onReceive.
 */
package com.quateren.vyuan.background;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.CommonUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SystemUIContralReceiver extends BroadcastReceiver {
	private static final String TAG = "SystemUIContralReceiver";
	private static NotificationManager mNotificationManager = null;
	private Notification downloadNotification = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getStringExtra("extra_action");
		if (AppLog.ENABLE_D) {
			AppLog.d(TAG, "SystemUIContralReceiver action=" + action);
		}

		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if ("action.broadcast.notification.cancel".equals(action)) {
			int id = intent.getIntExtra("extra_id", -1);
			// A missing id defaults to -1 and is skipped, while 0 (TRAN_CODE_NULL) is still
			// accepted.
			if (id >= 0) {
				mNotificationManager.cancel(id);
			}
		} else {
			if ("action.download.state.change".equals(action)) {
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across every
				// progress update.
				PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
						PendingIntent.FLAG_UPDATE_CURRENT);
				int downloadState = intent.getIntExtra("extra_download_state", -1);
				String notifyContentTitle = "";
				String notifyContent = "";
				String notifyTicker = "";
				boolean isAutoCancel = false;
				int notifyProgress = -1;

				// For example, progress 42 gives the downloading text followed by " 42%".
				String titleProgressUnit = context.getString(R.string.STRING_DOWNLOAD_DOWNLOADING) + " ";

				// A missing state posts nothing. An unknown state falls to default and still
				// posts, with an empty title and text.
				if (downloadState != -1) {
					switch (downloadState) {
					// 开始下载
					case 12625: {
						notifyProgress = 0;
						notifyContentTitle = titleProgressUnit + notifyProgress + "%";
						notifyContent = context.getString(R.string.STRING_DOWNLOAD_DOWNLOADING);
						notifyTicker = context.getString(R.string.STRING_DOWNLOAD_DOWNLOADING);
						break;
					}
					// 下载中
					case 12626: {
						int progress = intent.getIntExtra("extra_download_progress", 0);
						// Values above 100 are clamped, so 130 becomes 100. A negative value
						// passes through, and the progress-bar branch is then skipped in favour of
						// content text.
						notifyProgress = (progress > 100 ? 100 : progress);
						notifyContentTitle = titleProgressUnit + notifyProgress + "%";
						notifyContent = context.getString(R.string.STRING_DOWNLOAD_DOWNLOADING);
						notifyTicker = "";
						break;
					}
					// 下载成功，启动安装
					case 12627: {
						// On success, hands the file to the package installer and cancels the
						// download notification. It returns before anything is posted.
						String downloadFilePath = intent.getStringExtra("extra_download_filepath");
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setDataAndType(Uri.parse("file://" + downloadFilePath),
								"application/vnd.android.package-archive");
						context.startActivity(installIntent);
						PendingIntent.getActivity(context, 1, installIntent,

						Intent.FLAG_ACTIVITY_NEW_TASK);

						notifyContentTitle = context.getString(R.string.STRING_DOWNLOAD_D_SUCCESS);
						mNotificationManager.cancel(SystemUITranCode.TRAN_CODE_DOWNLOAD);
						return;
					}
					// 下载失败
					case 12628: {
						// Progress -1 shows text instead of a bar. Auto-cancel lets the user
						// dismiss the failure notice.
						notifyContentTitle = context.getString(R.string.STRING_DOWNLOAD_D_FAILED);
						notifyProgress = -1;
						notifyContent = notifyContentTitle;
						notifyTicker = notifyContentTitle;
						isAutoCancel = true;
						break;
					}
					default:
						break;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Notification.Builder builder = new Notification.Builder(MyApp.appContext);
						// The bar is shown only on Ice Cream Sandwich or later with progress >= 0.
						// Otherwise content text is used.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
								&& notifyProgress >= 0) {
							builder.setProgress(100, notifyProgress, false);
						} else {
							builder.setContentText(notifyContent);
						}
						builder.setContentTitle(notifyContentTitle);

						// The ticker is set only when non-empty. During the 12626 updates it is
						// empty, so repeated progress updates do not replay a ticker.
						if (!TextUtils.isEmpty(notifyTicker)) {
							builder.setTicker(notifyTicker);
						}
						builder.setLargeIcon(BitmapFactory.decodeResource(MyApp.appContext.getResources(),
								R.drawable.ic_launcher));
						builder.setSmallIcon(R.drawable.n_stat_sys_download_anim);
						builder.setWhen(System.currentTimeMillis());
						builder.setContentIntent(mPendingIntent);
						builder.setAutoCancel(isAutoCancel);
						downloadNotification = builder.getNotification();
					} else {
						downloadNotification = new Notification(R.drawable.ic_launcher, notifyContentTitle,
								System.currentTimeMillis());
						if (!TextUtils.isEmpty(notifyTicker)) {
							downloadNotification.tickerText = notifyTicker;
						}
						downloadNotification.setLatestEventInfo(MyApp.appContext, notifyContentTitle,
								notifyContent, mPendingIntent);
						// Before Honeycomb, a running download is marked ongoing so it cannot be
						// cleared, while a failure is auto-cancel.
						downloadNotification.flags = isAutoCancel ? Notification.FLAG_AUTO_CANCEL
								: Notification.FLAG_ONGOING_EVENT;
					}
					// The fixed id makes each update replace the previous download notification.
					mNotificationManager.notify(SystemUITranCode.TRAN_CODE_DOWNLOAD, downloadNotification);
				}
			} else {
				if ("action.download.cancel".equals(action)) {
					mNotificationManager.cancel(SystemUITranCode.TRAN_CODE_DOWNLOAD);
					downloadNotification = null;
				}
			}
		}
	}

	/**
	 * Sends an explicit broadcast to this receiver, so the cancellation happens when onReceive
	 * runs, not at call time.
	 */
	public static final void hideNotification(int tranCode) {
		Intent intent = new Intent(MyApp.appContext, SystemUIContralReceiver.class);
		intent.putExtra("extra_action", "action.broadcast.notification.cancel");
		intent.putExtra("extra_id", tranCode);
		intent.putExtra("app", CommonUtils.getPackageName());
		MyApp.appContext.sendBroadcast(intent);
	}

	/**
	 * Clears both push notification types and leaves the download notification alone.
	 */
	public static final void hideAllNotification() {
		hideNotification(SystemUITranCode.TRAN_CODE_NULL);
		hideNotification(SystemUITranCode.TRAN_CODE_MMS);
	}

}
