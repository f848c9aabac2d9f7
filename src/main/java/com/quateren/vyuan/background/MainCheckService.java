/*
 * Turns push payloads into status-bar notifications. SystemUIReceiver starts this service with
 * ACTION_SHOW_NOTIFICATION and a list of CGI606 items under "extra_push_data". onHandleIntent
 * refreshes isReceiveMessage from preferences, then showMessage posts one notification per item
 * and, for MMS items, broadcasts a request that carries the sender id. notify asks isPushTime
 * whether to add sound, vibration and lights, and uses the manager cached in onCreate, so onCreate
 * has to run before any notification is posted. The tran code is used as the notification id, so a
 * new push of the same code replaces the one already shown.
 */
package com.quateren.vyuan.background;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.cgi.CGI606;
import com.quateren.vyuan.ui.ActivityWelcome;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainCheckService extends IntentService {
	private static final boolean DEBUG = true;
	private static final String TAG = "MainCheckService";

	public static final String EXTRA_ACTION = "extra_action";
	public static final String ACTION_SHOW_NOTIFICATION = "action_show_notification";
	public static boolean appRunInBackground = true;
	/**
	 * Read by notify to drop MMS notifications. It is reloaded from "ID_IS_SYSTEM_UI_ENABLE"
	 * (default true) before each batch.
	 */
	public static boolean isReceiveMessage = true;

	/**
	 * Static and set in onCreate. notify depends on it being assigned before onHandleIntent runs.
	 */
	private static NotificationManager mNotificationManager = null;
	private static NotificationManager notificationManager;

	public MainCheckService() {
		super("DaemonService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * A null list is ignored. Each item is notified first. MMS items then always send the
	 * unread-count broadcast with the sender id, even when notify suppressed the notification.
	 */
	private void showMessage(List<CGI606> result) {
		if (result != null) {
			for (CGI606 item : result) {
				notify(item);
				if (item.getTran_code() == SystemUITranCode.TRAN_CODE_MMS) {
					Intent intent = new Intent("action_req_mms_box_unread_count");
					intent.putExtra("extra_data", item.getFrom_id());
					sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Builds and posts one notification. Inside quiet hours the notification is still posted, but
	 * defaults stay 0 and FLAG_SHOW_LIGHTS is not added, so it arrives silently.
	 */
	private void notify(CGI606 item) {
		try {
			if (item.getTran_code() == SystemUITranCode.TRAN_CODE_MMS && !isReceiveMessage) {
				return;
			}
			int defaults = 0;
			// FLAG_AUTO_CANCEL is set here because the builder's own flags are overwritten further
			// down.
			int flags = Notification.FLAG_AUTO_CANCEL;
			int flashing_color = Color.GREEN;
			int on = 300;
			int off = 1500;

			if (isPushTime()) {
				// Sound wins over vibration. Vibration is checked only when sound is disabled, so
				// the two are never combined.
				if (SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_SOUND_ENABLE", true)) {
					defaults |= Notification.DEFAULT_SOUND;
				} else {
					if (SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_VIBRATOR", true)) {
						defaults |= Notification.DEFAULT_VIBRATE;
					}
				}

				flags |= Notification.FLAG_SHOW_LIGHTS;
				on = 300;
				off = 1500;
			}

			Notification notification;
			PendingIntent mPendingIntent = getPendingIntent(item.getTran_code());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Notification.Builder builder = new Notification.Builder(MyApp.appContext)
						.setTicker(item.getTitle())
						.setContentText(item.getSubtitle())
						.setContentTitle(item.getTitle())
						.setLargeIcon(
								BitmapFactory
										.decodeResource(MyApp.appContext.getResources(), R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
						.setAutoCancel(true).setContentIntent(mPendingIntent)
						.setLights(flashing_color, on, off);

				notification = builder.getNotification();

			} else {
				notification = new Notification(R.drawable.ic_launcher, item.getTitle(),
						System.currentTimeMillis());
				notification.ledARGB = flashing_color;
				notification.ledOnMS = on;
				notification.ledOffMS = off;

				notification.setLatestEventInfo(MyApp.appContext, item.getTitle(), item.getSubtitle(),
						mPendingIntent);
			}

			// These assignments come after the build, so they replace whatever defaults and flags
			// the builder computed for either branch.
			notification.defaults = defaults;
			notification.flags = flags;

			// The ids are TRAN_CODE_NULL (0) and TRAN_CODE_MMS (1), so each type shows at most one
			// notification. SystemUIContralReceiver.hideNotification cancels by these same ids.
			mNotificationManager.notify(item.getTran_code(), notification);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens ActivityWelcome with "extra_activity_from" set to the tran code. Using msgType as the
	 * request code keeps the two types' PendingIntents apart, and FLAG_CANCEL_CURRENT replaces an
	 * older one of the same type. Any other code returns null, leaving the notification without a
	 * tap action.
	 */
	private PendingIntent getPendingIntent(int msgType) {
		PendingIntent dealIntent = null;
		Intent mIntent = new Intent(this, ActivityWelcome.class);
		// NEW_TASK is needed because the activity is started from a service context rather than an
		// activity.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (msgType) {
		case SystemUITranCode.TRAN_CODE_NULL:
			mIntent.putExtra("extra_activity_from", SystemUITranCode.TRAN_CODE_NULL);
			dealIntent = PendingIntent.getActivity(this, msgType, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			break;
		// 彩信
		case SystemUITranCode.TRAN_CODE_MMS:
			mIntent.putExtra("extra_activity_from", SystemUITranCode.TRAN_CODE_MMS);
			dealIntent = PendingIntent.getActivity(this, msgType, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			break;
		}
		return dealIntent;
	}

	/**
	 * Opens the URL and decodes the stream on the calling thread. It returns null on a malformed
	 * URL, on an IO error, or when decoding fails.
	 */
	public static final Bitmap returnBitMap(String url) {
		URL myFileUrl = null;

		Bitmap bitmap = null;

		try {

			myFileUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

			conn.setDoInput(true);

			conn.connect();

			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);

			is.close();
			conn.disconnect();

		} catch (MalformedURLException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

		return bitmap;

	}

	/**
	 * 根据免打扰时间、当前时间判断是否应该推送消息
	 * 
	 * @return true：应该推送
	 */
	private boolean isPushTime() {
		// Quiet mode is on by default, with a window from 23 to 8. If start >= end the window
		// wraps midnight: with 23–8, hour 2 is quiet (2 < 8) and hour 12 is not. Otherwise it is a
		// same-day range: with 13–15, hour 14 is quiet. Equal bounds, such as 8–8, match every
		// hour.
		if (SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_SLIENT_ENABLE", true)) {
			Calendar cal = Calendar.getInstance();
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);
			int startHour = SharedPreferencesUtils.getInt("ID_IS_SYSTEM_UI_SLIENT_START", 23);
			int endHour = SharedPreferencesUtils.getInt("ID_IS_SYSTEM_UI_SLIENT_END", 8);
			if (startHour >= endHour) {
				if (currentHour >= startHour || currentHour < endHour) {
					return false;
				}
			} else {
				if (currentHour >= startHour && currentHour < endHour) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents are ignored. Starts without EXTRA_ACTION, as from MainReceiver, only log.
		if (intent != null) {
			String action = intent.getStringExtra(EXTRA_ACTION);
			if (DEBUG) {
				AppLog.d(TAG, "onHandleIntent action=" + action);
			}
			if (ACTION_SHOW_NOTIFICATION.equals(action)) {
				@SuppressWarnings("unchecked")
				List<CGI606> result = (List<CGI606>) intent.getSerializableExtra("extra_push_data");
				// An empty list does nothing. The enable flag is read once per batch, so a
				// settings change applies from the next batch.
				if (result != null && result.size() > 0) {
					if (DEBUG) {
						AppLog.d(TAG, "onHandleIntent result size=" + result.size());
					}
					isReceiveMessage = SharedPreferencesUtils
							.getBoolean("ID_IS_SYSTEM_UI_ENABLE", true);
					showMessage(result);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Records the first-run timestamp only once. A stored 0 means it has not been set yet.
	 */
	public static void setRunningTime() {
		if (SharedPreferencesUtils.getLong("ID_APP_RUN_TIME", 0) == 0) {
			SharedPreferencesUtils.put("ID_APP_RUN_TIME", System.currentTimeMillis());
		}
	}
}
