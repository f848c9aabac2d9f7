/*
 * Builds and configures wheel adapters for scroll dialogs. Each helper creates an adapter with the
 * dialog text size and minimum item height, attaches it to the given wheel, and selects the
 * default position. The constructor reads the divider height and color from application resources
 * so subclasses can pass them to their wheels' line selectors. The nested interfaces carry the
 * values a dialog reports back.
 */
package com.quateren.vyuan.view.common;

import android.content.Context;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.view.scroll.ArrayScrollAdapter;
import com.quateren.vyuan.view.scroll.NumericScrollAdapter;
import com.quateren.vyuan.view.scroll.ScrollView;

public class BaseScrollDialog {

	/**
	 * Divider thickness in pixels, read once per instance through the application context.
	 */
	public int scrollDeviderHeight;

	public int scrollDeviderColor;

	public BaseScrollDialog() {
		scrollDeviderHeight = MyApp.appContext.getResources().getDimensionPixelSize(
				R.dimen.dialog_scroll_devider_height);
		scrollDeviderColor = MyApp.appContext.getResources().getColor(R.color.dialog_scroll_color);
	}

	public interface OnWorkSettingListener {

		public abstract void onWorkSetting(String spType, String spValue, String edWages, String edYears);
	}

	public interface OnWheelDateChangedListener {

		public abstract void onDateChanged(int year, int month, int day);
	}

	public interface OnCitySettingListener {

		public abstract void onCitySetting(String provinceCode, String provinceName, String cityCode, String cityName);
	}

	/**
	 * 设置数字滚轮控件
	 */
	public NumericScrollAdapter getNumericWheelAdapter(Context ctx, ScrollView whell, int minValue, int maxValue,
			int defualutPosition) {

		NumericScrollAdapter adapter = new NumericScrollAdapter(ctx, minValue, maxValue);
		adapter.setTextSize(ctx.getResources().getDimension(R.dimen.dialog_date_text_size));
		adapter.setTextMinHeight(ctx.getResources().getDimensionPixelSize(R.dimen.dialog_date_text_height));

		whell.setViewAdapter(adapter);
		whell.setCurrentItem(defualutPosition);
		return adapter;
	}

	/**
	 * 设置特定数字后加上单位
	 */
	public ArrayScrollAdapter<String> getArrayWheelAdatter(Context ctx, ScrollView whell, int minValue,
			int maxValue, int defualutPosition, String unit, String highlightText) {

		// The range is inclusive. For example, min 1, max 3 and unit "y" give size 3 and the
		// entries "1y", "2y", "3y". A max one below min gives an empty array, and any lower max
		// throws NegativeArraySizeException.
		int size = maxValue - minValue + 1;
		String[] datas = new String[size];
		for (int i = 0; i < size; i++) {
			int value = minValue + i;
			datas[i] = value + unit;
		}
		// Delegates to the string-array overload, so the default position indexes the generated
		// entries rather than the numeric value: with min 1, position 0 selects "1y".
		return getArrayWheelAdatter(ctx, whell, datas, defualutPosition, highlightText);
	}

	/**
	 * 设置对应String数组控件
	 */
	public ArrayScrollAdapter<String> getArrayWheelAdatter(Context ctx, ScrollView whell, String[] datas,
			int defualutPosition, String highlightText) {

		ArrayScrollAdapter<String> adapter = new ArrayScrollAdapter<String>(ctx, datas);
		adapter.setTextSize(ctx.getResources().getDimensionPixelSize(R.dimen.dialog_city_textSize));
		adapter.setTextMinHeight(ctx.getResources().getDimensionPixelSize(R.dimen.dialog_city_textHeight));
		whell.setViewAdapter(adapter);
		whell.setCurrentItem(defualutPosition);
		adapter.setHighlightText(highlightText);
		return adapter;
	}

}
