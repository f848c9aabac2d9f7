/*
 * Shows a two-wheel dialog for picking a province and a city from the parallel code and name
 * tables of LocationUtils. build() first resolves the wheel positions from the default city code.
 * It then fills the province wheel and the city list of the selected province. Its listeners keep
 * mProviceFinishIndex in step with the province wheel and reload the city wheel at its first
 * entry. The OK button passes the codes and names at the current province index and city wheel
 * position to the listener.
 */
package com.quateren.vyuan.view.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.LocationUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.view.scroll.OnScrollChangedListener;
import com.quateren.vyuan.view.scroll.OnScrollScrollListener;
import com.quateren.vyuan.view.scroll.ScrollView;

/**
 * 省份城市选择滚轮对话框
 */
public class CityScrollDialog extends BaseScrollDialog {

	public enum CityDialogStyle {
		NONE, // 不显示“不限”
		SHOW_ANY; // 显示“不限”
	}

	private Context ctx;

	private CityDialogStyle[] cityStyle;

	private String title;

	private String defaultCityCode;

	private OnCitySettingListener listener;

	private LocationUtils locationUtils = new LocationUtils();

	private String highlightProvin;

	private String highlightCity;

	private ScrollView provinScroll;

	private ScrollView cityScroll;

	/**
	 * Set once a drag of the province wheel starts; while it is false, a change event rebuilds the
	 * city wheel at once.
	 */
	private boolean mIsProviceScrolling = false;

	/**
	 * Index of the selected province, shared by the listeners and the OK handler to pick the
	 * matching city arrays.
	 */
	private int mProviceFinishIndex;

	public CityScrollDialog(Context ctx, String title, String defaultCityCode, OnCitySettingListener listener,
			CityDialogStyle... cityStyle) {
		super();
		this.ctx = ctx;
		this.title = title;
		this.defaultCityCode = defaultCityCode;
		this.listener = listener;
		this.cityStyle = cityStyle;
	}

	public CustomDialog build() {
		int proviceIndex = -1, cityIndex = -1;
		// Only the first style given is checked; with SHOW_ANY an extra option is added, and the
		// code 10100000 preselects index 0.
		if (cityStyle != null && cityStyle.length > 0 && cityStyle[0] == CityDialogStyle.SHOW_ANY) {

			locationUtils.addOption("不限", "", "不限", "");
			if ("10100000".equals(defaultCityCode)) {
				proviceIndex = 0;
			}
		}

		String[] provinceNum = locationUtils.getCapitalCode();

		if (!TextUtils.isEmpty(defaultCityCode)) {

			// 省份编码：城市编码末三位换成000，非101开头的编码归入99999999
			String province = defaultCityCode.subSequence(0, defaultCityCode.length() - 3) + "000";
			// For example, "10101010" becomes "10101000" above; only codes starting with "101"
			// keep that derived value.
			if (!defaultCityCode.startsWith("101")) {
				province = "99999999";
			}

			// Both indexes stay -1 when nothing matches; the city search breaks at the first hit,
			// but the province loop keeps scanning.
			for (int i = 0; i < provinceNum.length; i++) {
				if (provinceNum[i].equalsIgnoreCase(province)) {
					proviceIndex = i;
					highlightProvin = locationUtils.getCapitalText()[i];
					String[] tempCityNum = locationUtils.getPandcNum()[i];
					for (int j = 0; j < tempCityNum.length; j++) {
						if (tempCityNum[j].equalsIgnoreCase(defaultCityCode)) {
							cityIndex = j;
							highlightCity = locationUtils.getPandc()[i][j];
							break;
						}
					}
				}
			}
		}

		View contentView = LayoutInflater.from(MyApp.appContext).inflate(R.layout.layout_dialog_double_scroll, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		provinScroll = (ScrollView) contentView.findViewById(R.id.scroll1);
		provinScroll.setWheelBackground(android.R.color.transparent);
		provinScroll.setDrawShadows(false);
		provinScroll.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);
		cityScroll = (ScrollView) contentView.findViewById(R.id.scroll2);
		cityScroll.setWheelBackground(android.R.color.transparent);
		cityScroll.setDrawShadows(false);
		cityScroll.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);

		// Falls back to index 2 when no province matched and more than three exist, otherwise to
		// 0.
		if (proviceIndex >= 0 && locationUtils.getCapitalText().length > proviceIndex) {
			mProviceFinishIndex = proviceIndex;
		}
		else {
			if (locationUtils.getCapitalText().length > 3) {
				mProviceFinishIndex = 2;
			}
			else {
				mProviceFinishIndex = 0;
			}
		}

		// An empty default under SHOW_ANY overrides the fallback with index 0.
		if (TextUtils.isEmpty(defaultCityCode) && cityStyle != null && cityStyle.length > 0
				&& cityStyle[0] == CityDialogStyle.SHOW_ANY) {
			mProviceFinishIndex = 0;
		}

		if (TextUtils.isEmpty(highlightProvin)) {
			highlightProvin = locationUtils.getCapitalText()[mProviceFinishIndex];
		}
		getArrayWheelAdatter(ctx, provinScroll, locationUtils.getCapitalText(), mProviceFinishIndex, highlightProvin);

		// A city index that is missing or out of range for the chosen province resets to 0, so the
		// lookup below cannot overrun.
		int initCitySize = locationUtils.getPandc()[mProviceFinishIndex].length;
		if (cityIndex < 0 || initCitySize <= cityIndex) {
			cityIndex = 0;
		}
		if (TextUtils.isEmpty(highlightCity)) {
			highlightCity = locationUtils.getPandc()[mProviceFinishIndex][cityIndex];
		}

		getArrayWheelAdatter(ctx, cityScroll, locationUtils.getPandc()[mProviceFinishIndex], cityIndex, highlightCity);

		provinScroll.addScrollingListener(new OnScrollScrollListener() {

			@Override
			public void onScrollingStarted(ScrollView scroll) {
				mIsProviceScrolling = true;
			}

			// When a drag ends, the city wheel is rebuilt for the province index that onChanged
			// last recorded, starting at its first city; the highlight text stays the one chosen
			// in build.
			@Override
			public void onScrollingFinished(ScrollView scroll) {

				String[] citys = CityScrollDialog.this.locationUtils.getPandc()[mProviceFinishIndex];

				getArrayWheelAdatter(ctx, CityScrollDialog.this.cityScroll, citys, 0, highlightCity);
			}
		});

		provinScroll.addChangingListener(new OnScrollChangedListener() {

			@Override
			public void onChanged(ScrollView scroll, int oldValue, int newValue) {

				// Recorded on every change so the finish handler and OK button read the latest
				// province.
				mProviceFinishIndex = newValue;

				if (!mIsProviceScrolling) {

					String[] citys = CityScrollDialog.this.locationUtils.getPandc()[mProviceFinishIndex];

					getArrayWheelAdatter(ctx, CityScrollDialog.this.cityScroll, citys, 0, highlightCity);

				}
			}
		});

		return DialogUtils.buildAlertDialog(ctx, 0, title, contentView,

		StringUtils.getString(R.string.STRING_COMMON_OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Province and city values come from parallel arrays at the same indexes, with the
				// city position read from the wheel at click time.
				listener.onCitySetting(CityScrollDialog.this.locationUtils.getCapitalCode()[mProviceFinishIndex],
						CityScrollDialog.this.locationUtils.getCapitalText()[mProviceFinishIndex],

						CityScrollDialog.this.locationUtils.getPandcNum()[mProviceFinishIndex][cityScroll
								.getCurrentItem()],
						CityScrollDialog.this.locationUtils.getPandc()[mProviceFinishIndex][cityScroll
								.getCurrentItem()]);

			}
		}, StringUtils.getString(R.string.STRING_COMMON_CANCEL), null);
	}

}
