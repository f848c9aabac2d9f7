/*
 * Lets the user turn quiet hours on or off and pick a start and end hour on two wheels that each
 * list 0 through 23. The enabled flag is saved on every click. The chosen hours are read from the
 * wheels and saved in onPause, under the same keys ActivitySettings reads to build its summary.
 * Because both wheels start at 0, a wheel's item index equals the hour it shows, which is why
 * indices are stored and restored directly as hours.
 */
package com.quateren.vyuan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.view.scroll.ArrayScrollAdapter;
import com.quateren.vyuan.view.scroll.ScrollView;
import com.umeng.analytics.MobclickAgent;

public class ActivitySettingsSlientTime extends ActivityCommon implements View.OnClickListener {
	private static final String TAG = "ActivitySettingsSlientTime";
	/**
	 * These are the defaults used when no hour is stored; ActivitySettings reads the same
	 * constants.
	 */
	public final static int SLIENT_START = 23;
	public final static int SLIENT_END = 8;
	private View notifySlientView;
	private CheckBox notificationCheckBox;
	private ScrollView scroll1;
	private ScrollView scroll2;
	/**
	 * This is read from the application context when the instance is created, before onCreate. It
	 * sets the selector line height on both wheels, and the field below sets its colour.
	 */
	public int scrollDeviderHeight = MyApp.appContext.getResources().getDimensionPixelSize(R.dimen.dialog_scroll_devider_height);
	public int scrollDeviderColor = MyApp.appContext.getResources().getColor(R.color.dialog_scroll_color);
	private int slientStart;
	private int slientEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isLogin())
			return;
		setContentView(R.layout.activity_settings_slient_time);
		initActionBar(View.VISIBLE);
		setActionBarBack(true);
		setActionBarSingleTitle(R.string.STRING_SETTING_NOTIFY_SLIENT);
		// The stored values are wheel indices, which equal hours because the wheels begin at 0.
		slientStart = SharedPreferencesUtils.getInt("ID_IS_SYSTEM_UI_SLIENT_START", SLIENT_START);
		slientEnd = SharedPreferencesUtils.getInt("ID_IS_SYSTEM_UI_SLIENT_END", SLIENT_END);

		findViews();
		setListeners();
		refreshViews();
	}

	private void findViews() {
		notificationCheckBox = (CheckBox) findViewById(R.id.notificationCheckBox);
		notifySlientView = findViewById(R.id.notifySlientView);
		scroll1 = (ScrollView) findViewById(R.id.scroll1);
		scroll2 = (ScrollView) findViewById(R.id.scroll2);

		scroll1.setWheelBackground(android.R.color.transparent);
		scroll1.setDrawShadows(false);
		scroll1.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);

		scroll2.setWheelBackground(android.R.color.transparent);
		scroll2.setDrawShadows(false);
		scroll2.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);

	}

	private void setListeners() {
		notificationCheckBox.setOnClickListener(this);
		notifySlientView.setOnClickListener(this);
		// This builds the items "0时" through "23时" and selects index slientStart. The returned
		// adapter is not kept, because the wheel's current item is read directly in onPause.
		getArrayScrollAdatter(this, scroll1, 0, 23, slientStart, "时", slientStart + "时");
		getArrayScrollAdatter(this, scroll2, 0, 23, slientEnd, "时", slientEnd + "时");
	}

	private void refreshViews() {
		notificationCheckBox.setChecked(SharedPreferencesUtils.getBoolean("ID_IS_SYSTEM_UI_SLIENT_ENABLE", true));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.notifySlientView:
			// Falls through so that a row click is saved just like a direct check-box click.
			notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
		case R.id.notificationCheckBox:
			SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_ENABLE", notificationCheckBox.isChecked());
			break;

		default:
			break;
		}
	}

	/**
	 * Makes one label per integer from minValue to maxValue inclusive; for example 0..23 with unit
	 * "时" gives 24 labels, "0时" to "23时". defualutPosition is an index into that array, so it
	 * equals the shown value only when minValue is 0.
	 */
	public ArrayScrollAdapter<String> getArrayScrollAdatter(Context ctx, ScrollView scroll, int minValue, int maxValue, int defualutPosition, String unit,
			String highlightText) {
		int size = maxValue - minValue + 1;
		String[] datas = new String[size];
		for (int i = 0; i < size; i++) {
			datas[i] = (minValue + i) + unit;
		}
		return getArrayScrollAdatter(ctx, scroll, datas, defualutPosition, highlightText);
	}

	/**
	 * Sets the text size and minimum item height from dimension resources and attaches the
	 * adapter. It then selects defualutPosition, and only after that passes highlightText to the
	 * adapter.
	 */
	public ArrayScrollAdapter<String> getArrayScrollAdatter(Context ctx, ScrollView whell, String[] datas, int defualutPosition, String highlightText) {
		ArrayScrollAdapter<String> adapter = new ArrayScrollAdapter<String>(ctx, datas);
		adapter.setTextSize(ctx.getResources().getDimensionPixelSize(R.dimen.dialog_city_textSize));
		adapter.setTextMinHeight(ctx.getResources().getDimensionPixelSize(R.dimen.dialog_city_textHeight));
		whell.setViewAdapter(adapter);
		whell.setCurrentItem(defualutPosition);
		adapter.setHighlightText(highlightText);
		return adapter;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Both positions are saved on every pause, even if the wheels were never touched.
		// ActivitySettings.onResume then reads them when this screen closes.
		SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_START", scroll1.getCurrentItem());
		SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_END", scroll2.getCurrentItem());
	}
}
