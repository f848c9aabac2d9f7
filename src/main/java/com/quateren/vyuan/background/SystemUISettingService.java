/*
 * Keeps the JPush alias and tags in step with the logged-in user. The wanted alias is stored in
 * KEY_TO_BE_SET_ALIAS and the last confirmed one in KEY_SET_ALIAS. All three actions go through
 * checkJpushAlias, which calls setJpushAlias only when the two differ. setJpushAlias sends tags
 * built from the account and app version, then the alias. On failure, its callback schedules a
 * retry through AlarmManager ten seconds later with an incremented count, up to RESET_COUNT
 * retries.
 */
package com.quateren.vyuan.background;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.UmengUtils;

import java.util.HashSet;
import java.util.Set;

public class SystemUISettingService extends IntentService {
	private static final String TAG = "SystemUISettingService";
	private static final boolean DEBUG = true;
	public static final String EXTRA_ACTION = "extra_action";
	public static final String EXTRA_ALIAS = "extra_alias";
	public static final String EXTRA_LOGIN_ACCOUNT = "EXTRA_LOGIN_ACCOUNT";
	public static final String EXTRA_SET_COUNT = "extra_set_count";

	public static final String ACTION_SET_ALIAS = "action.service.alias.set";
	public static final String ACTION_CHECK_ALIAS = "action.service.alias.check";
	public static final String ACTION_RESET_ALIAS = "action.service.alias.reset";

	/**
	 * Preference key for the alias JPush last confirmed.
	 */
	public static final String KEY_SET_ALIAS = "KEY_SET_ALIAS";
	/**
	 * Preference key for the alias waiting to be applied.
	 */
	public static final String KEY_TO_BE_SET_ALIAS = "KEY_TO_BE_SET_ALIAS";

	/**
	 * Preference marker that is non-empty while alias setting is in a failed state, used so
	 * recovery is reported once.
	 */
	public static final String KEY_SET_ALIAS_FAILED = "KEY_SET_ALIAS_FAILED";

	/**
	 * The count starts at 0 and a retry is scheduled while it is below 3. A failed chain therefore
	 * makes at most four attempts.
	 */
	private static final int RESET_COUNT = 3;
	// 10秒
	private static final int RESET_INTERVAL = 1000 * 10;

	public SystemUISettingService() {
		super("SystemUISettingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			AppLog.e(TAG, "intent is null");
			return;
		}
		String action = intent.getStringExtra(EXTRA_ACTION);
		if (DEBUG) {
			AppLog.d(TAG, "action=" + action);
		}
		if (ACTION_SET_ALIAS.equals(action)) {
			String alias = intent.getStringExtra(EXTRA_ALIAS);
			// An empty alias is rejected before being stored, so an earlier pending alias stays in
			// place.
			if (TextUtils.isEmpty(alias)) {
				AppLog.e(TAG, "待设置别名为空");
				return;
			}
			// 保存待设置别名
			SharedPreferencesUtils.put(KEY_TO_BE_SET_ALIAS, alias);
			checkJpushAlias(intent);
		} else if (ACTION_CHECK_ALIAS.equals(action)) {
			checkJpushAlias(intent);
		} else if (ACTION_RESET_ALIAS.equals(action)) {
			checkJpushAlias(intent);
		}
	}

	private void checkJpushAlias(Intent intent) {
		String toBeSetAlias = SharedPreferencesUtils.getString(KEY_TO_BE_SET_ALIAS, "");
		String setAlias = SharedPreferencesUtils.getString(KEY_SET_ALIAS, "");

		if (DEBUG) {
			AppLog.d(TAG, AppLog.getJsonLogs("检查别名", "当前设置别名", toBeSetAlias, "上次成功设置别名", setAlias));
		}

		// 待设置别名与上次成功设置的别名不同时才重新设置
		if (!TextUtils.isEmpty(toBeSetAlias) && !toBeSetAlias.equals(setAlias)) {
			// A missing count means 0, the first attempt. A missing account is null and yields
			// only the version tag.
			setJpushAlias(toBeSetAlias, (CGI001.CGI001_C01) intent.getSerializableExtra(EXTRA_LOGIN_ACCOUNT),
					intent.getIntExtra(EXTRA_SET_COUNT, 0));
		}

	}

	private void setJpushAlias(final String alias, final CGI001.CGI001_C01 loginAccount, final int resetCount) {
		if (DEBUG) {
			AppLog.d(TAG, AppLog.getJsonLogs("SystemUISettingService", "alias", alias, "resetCount", resetCount,
					"loginAccount", loginAccount));
		}

		// When offline, it returns without scheduling a retry. A later check, such as the one
		// MainReceiver triggers, tries again.
		if (!MyApp.isNetworkAvaliable) {
			AppLog.e(TAG, "the network unavailable!");
			return;
		}

		Set<String> tagSet = new HashSet<String>();
		if (loginAccount != null) {
			// 性别
			tagSet.add(ProfileUtils.isBoy(loginAccount.getSex()) ? "sex_boy" : "sex_girl");

			// 会员信息
			if (loginAccount.getIsVip() == 1) {
				tagSet.add("member_vip");
			}
			if (loginAccount.getIsMms() == 1) {
				tagSet.add("member_mms");
			}
		}
		// 版本号
		tagSet.add("version_" + String.valueOf(MyApp.versionCode));
		// filterValidTags drops tags JPush rejects. The tag result is only logged and never
		// retried.
		tagSet = JPushInterface.filterValidTags(tagSet);
		if (tagSet != null && tagSet.size() > 0) {
			JPushInterface.setTags(MyApp.appContext, tagSet, new TagAliasCallback() {

				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
					String logInfo = AppLog.getJsonLogs("标签设置成功", "responseCode", responseCode, "别名", alias, "标签",
							tags);
					AppLog.e(TAG, logInfo);
				}
			});
		}
		// 设置别名
		JPushInterface.setAlias(MyApp.appContext, alias, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String oldAlias, Set<String> tags) {
				// Code 0 is success. Storing the alias makes later checks skip. A set failure
				// marker is cleared and recovery is reported once.
				if (responseCode == 0) {
					// 设置成功
					SharedPreferencesUtils.put(KEY_SET_ALIAS, alias);
					String failedValue = SharedPreferencesUtils.getString(KEY_SET_ALIAS_FAILED, "");
					if (!TextUtils.isEmpty(failedValue)) {
						SharedPreferencesUtils.put(KEY_SET_ALIAS_FAILED, "");
						UmengUtils.onEvent(MyApp.appContext, UmengUtils.EventCount.setTagSuccess);
					}
					AppLog.e(TAG, "设置别名成功[" + alias + "]");
				} else {
					AppLog.e(TAG, "设置别名失败[" + alias + "]");
					UmengUtils.onEvent(MyApp.appContext, UmengUtils.EventCount.setTagFailed);
					// setTagFailed is sent on every failure, and again at the start of a failure
					// run, when the marker is still empty and gets set.
					String failedValue = SharedPreferencesUtils.getString(KEY_SET_ALIAS_FAILED, "");
					if (TextUtils.isEmpty(failedValue)) {
						SharedPreferencesUtils.put(KEY_SET_ALIAS_FAILED, KEY_SET_ALIAS_FAILED);
						UmengUtils.onEvent(MyApp.appContext, UmengUtils.EventCount.setTagFailed);
					}

					// resetCount is captured from this attempt, so a retry carries the next count.
					if (resetCount < SystemUISettingService.RESET_COUNT) {
						retrySetJpushAlias(resetCount, loginAccount);
					}
				}
			}
		});
	}

	/**
	 * Schedules ACTION_RESET_ALIAS with count + 1 after RESET_INTERVAL. RTC_WAKEUP wakes the
	 * device. Request code 0 with FLAG_CANCEL_CURRENT keeps only one pending retry. The retry
	 * re-reads preferences, so it does nothing if the alias was confirmed in the meantime.
	 */
	private void retrySetJpushAlias(int resetCount, CGI001.CGI001_C01 loginAccount) {

		// 设置别名失败时，延迟后重试
		if (DEBUG) {
			AppLog.e(TAG, AppLog.getJsonLogs("重试设置别名", "resetCount", resetCount));
		}
		AlarmManager alarmManager = (AlarmManager) MyApp.appContext.getSystemService(Context.ALARM_SERVICE);

		Intent resetIntent = new Intent(MyApp.appContext, SystemUISettingService.class);
		resetIntent.putExtra(SystemUISettingService.EXTRA_ACTION, SystemUISettingService.ACTION_RESET_ALIAS);
		resetIntent.putExtra(SystemUISettingService.EXTRA_LOGIN_ACCOUNT, loginAccount);
		resetIntent.putExtra(SystemUISettingService.EXTRA_SET_COUNT, resetCount + 1);
		PendingIntent pIntent = PendingIntent.getService(MyApp.appContext, 0, resetIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RESET_INTERVAL, pIntent);
	}
}
