/*
 * Shows the notification settings screen for a logged-in user and keeps its check boxes in step
 * with boolean and integer values held through SharedPreferencesUtils. onCreate binds the views
 * and listeners and registers a receiver for "action_close_main_vyuan". onResume rereads the
 * stored values every time the screen comes back, so quiet-hour changes made on
 * ActivitySettingsSlientTime show up here. Clicks write each toggle back at once and show or hide
 * the rows that depend on notifications. The logout path confirms first, then logs out, broadcasts
 * the close action and returns to the welcome screen.
 */
package com.quateren.vyuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.UserLoginUtils;
import com.umeng.analytics.MobclickAgent;

public class ActivitySettings extends ActivityCommon implements View.OnClickListener {

	private static final String TAG = "ActivitySettings";
	
	private TextView slientText;
	
	private View slientView;
	private View logoutButton;
	private CheckBox notificationCheckBox;
	private CheckBox soundNotificationCheckBox;
	private CheckBox vibrateNotificationCheckBox;

	private View notifyView;
	private View deviderNofify;

	private View notifySoundView;
	private View notifyVibrateView;
	private View aboutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isLogin() is false the method returns before any layout is set, any view is bound
		// or the receiver is registered.
		if (!isLogin()) return;
		setContentView(R.layout.activity_settings);
		initActionBar(View.VISIBLE);
		setActionBarBack(true);
		setActionBarSingleTitle(R.string.STRING_SETTING_TITLE);
		findViews();
		setListeners();

		IntentFilter intentFilter = new IntentFilter();
		// The logout handler below broadcasts this same action string, so this screen also
		// finishes after a logout.
		intentFilter.addAction("action_close_main_vyuan");
		registerReceiver(mUIABroadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onPageStart/onResume calls here pair with onPageEnd/onPause in onPause under the
		// same TAG.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
		// Refreshing on every resume picks up values changed on other screens, such as the
		// quiet-hour range saved by ActivitySettingsSlientTime when it pauses.
		refreshViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver was never registered, which happens when
			// onCreate returned early; the exception is swallowed.
			unregisterReceiver(mUIABroadcastReceiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver mUIABroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored; any action other than the close action is also ignored.
			if (intent == null)
				return;

			String action = intent.getAction();
			if ("action_close_main_vyuan".equals(action)) {
				finish();
			}
		}
	};

	/**
	 * Must run after setContentView, because the later methods use these fields without null
	 * checks.
	 */
	private void findViews() {
		slientView = findViewById(R.id.slientView);
		slientText = (TextView) findViewById(R.id.slientText);
		notificationCheckBox = (CheckBox) findViewById(R.id.notificationCheckBox);
		soundNotificationCheckBox = (CheckBox) findViewById(R.id.soundNotificationCheckBox);
		vibrateNotificationCheckBox = (CheckBox) findViewById(R.id.vibrateNotificationCheckBox);

		logoutButton = findViewById(R.id.logoutButton);

		deviderNofify = findViewById(R.id.deviderNofify);
		notifyView = findViewById(R.id.notifyView);

		notifySoundView = findViewById(R.id.notifySoundView);
		notifyVibrateView = findViewById(R.id.notifyVibrateView);

		aboutView = findViewById(R.id.aboutView);
	}

	private void setListeners() {
		notificationCheckBox.setOnClickListener(this);
		soundNotificationCheckBox.setOnClickListener(this);
		vibrateNotificationCheckBox.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		notifyView.setOnClickListener(this);
		notifySoundView.setOnClickListener(this);
		notifyVibrateView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		slientView.setOnClickListener(this);
	}

	private void refreshViews() {
		// Each flag defaults to true when nothing is stored, so on a first run notifications,
		// sound and vibration all show as on.
		soundNotificationCheckBox.setChecked(SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_SOUND_ENABLE", true));
		vibrateNotificationCheckBox.setChecked(SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_VIBRATOR", true));
		boolean isNotification = SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_ENABLE", true);
		notificationCheckBox.setChecked(isNotification);

		// The sound, vibrate, divider and quiet-hours rows exist only while notifications are on;
		// onClick repeats this same logic, so the two places must stay in step.
		if (isNotification) {
			notifySoundView.setVisibility(View.VISIBLE);
			notifyVibrateView.setVisibility(View.VISIBLE);
			deviderNofify.setVisibility(View.VISIBLE);
			slientView.setVisibility(View.VISIBLE);
		} else {
			notifySoundView.setVisibility(View.GONE);
			notifyVibrateView.setVisibility(View.GONE);
			deviderNofify.setVisibility(View.GONE);
			slientView.setVisibility(View.GONE);
		}
		// The stored start and end are hours because the picker lists 0 to 23 from index 0. With
		// the defaults 23 and 8 the label reads "23:00-8:00". When quiet hours are off the label
		// is empty.
		if(SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_SLIENT_ENABLE",true)){
			int slientStart = SharedPreferencesUtils.getInt("ID_IS_SYSTEM_UI_SLIENT_START",ActivitySettingsSlientTime.SLIENT_START);
			int slientEnd = SharedPreferencesUtils.getInt("ID_IS_SYSTEM_UI_SLIENT_END",ActivitySettingsSlientTime.SLIENT_END);
			slientText.setText(slientStart + ":00-" + slientEnd + ":00");
		}else{
			slientText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A row click toggles its check box and then falls through into that box's case, so the
		// row and the box store the same new state. A direct box click has already toggled the box
		// before onClick runs.
		case R.id.notifyView:
			notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
		case R.id.notificationCheckBox:
			// The new state is saved as soon as it is clicked, not when the screen is left.
			SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_ENABLE", notificationCheckBox.isChecked());
			if (notificationCheckBox.isChecked()) {
				notifySoundView.setVisibility(View.VISIBLE);
				notifyVibrateView.setVisibility(View.VISIBLE);
				deviderNofify.setVisibility(View.VISIBLE);
				slientView.setVisibility(View.VISIBLE);
			} else {
				notifySoundView.setVisibility(View.GONE);
				notifyVibrateView.setVisibility(View.GONE);
				deviderNofify.setVisibility(View.GONE);
				slientView.setVisibility(View.GONE);
			}
			break;
		case R.id.notifySoundView:
			// Falls through to the save below, like the notifications row.
			soundNotificationCheckBox.setChecked(!soundNotificationCheckBox.isChecked());
		case R.id.soundNotificationCheckBox:
			SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SOUND_ENABLE", soundNotificationCheckBox.isChecked());
			break;
		case R.id.notifyVibrateView:
			vibrateNotificationCheckBox.setChecked(!vibrateNotificationCheckBox.isChecked());
		case R.id.vibrateNotificationCheckBox:
			SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_VIBRATOR", vibrateNotificationCheckBox.isChecked());
			break;
		case R.id.slientView:
			gotoActivity(this, ActivitySettingsSlientTime.class, ScreenAnim.ZOON_IN);
			break;
		case R.id.aboutView:
			gotoActivity(this, ActivityAbout.class, ScreenAnim.ZOON_IN);
			break;
		case R.id.logoutButton:
			// The cancel button has a null listener, so it only dismisses the dialog; logout runs
			// only from the OK button.
			DialogUtils.buildAlertDialog(this, 0, getString(R.string.STRING_COMMON_COMFIRM), getString(R.string.STRING_SETTING_EXIT_HIT),
					getString(R.string.STRING_COMMON_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The in-memory image cache is cleared and the user is logged out
							// before the close broadcast goes out.
							getImageLolder().clearMemoryCache();
							UserLoginUtils.getInatance().logout();
							sendBroadcast(new Intent("action_close_main_vyuan"));
							Intent goEnteryActivity = new Intent(ActivitySettings.this, ActivityWelcome.class);
							// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
							// ActivityWelcome in the task instead of stacking a new one on top.
							goEnteryActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							gotoActivityAndFinish(goEnteryActivity);
						}
					}, getString(R.string.STRING_COMMON_CANCEL), null).show();
			break;

		default:
			break;
		}

	}
}
