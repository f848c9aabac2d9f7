/*
 * Shows a one-wheel selection dialog over a string array, optionally showing a unit after each
 * entry, and reports the chosen index and raw value on OK. The constructor prepares the displayed
 * labels and the highlight text; build() loads the wheel and creates the dialog.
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
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.view.scroll.ScrollView;

/**
 * 单滚轮对话框
 */
public class SingleScrollDialog extends BaseScrollDialog {

	private String mTitle;
	private String[] mData;
	private int defaultPostion;
	private ScrollView scroll;
	private OnSingleWheelChangeListener mListener;
	private Context mContext;
	private float mTextSize;
	private int mTextMinHeight;
	/**
	 * Display copy: with data {"170"} and unit "cm" the wheel shows "170cm", while mData keeps
	 * "170".
	 */
	private String[] unitData;// 加单位后的数组
	private String unit;// 单位

	public SingleScrollDialog(Context ctx, String title, String unit, String[] data1, int defaultPostion, OnSingleWheelChangeListener listenr) {

		mContext = ctx;
		mTitle = title;
		this.unit = unit;
		mData = data1;
		this.defaultPostion = defaultPostion;
		mListener = listenr;
		mTextSize = ctx.getResources().getDimension(R.dimen.dialog_single_textSize);
		mTextMinHeight = ctx.getResources().getDimensionPixelSize(R.dimen.dialog_single_textHeight);
		// With no unit, the display array is the same array that was passed in.
		if (TextUtils.isEmpty(unit)) {
			unitData = data1;
		} else {
			unitData = new String[data1.length];
			for (int i = 0; i < data1.length; i++) {
				unitData[i] = data1[i] + unit;
			}
		}
		// An out-of-range default position leaves highlightText null instead of failing.
		try {
			highlightText = unitData[defaultPostion];
		} catch (Exception e) {}
	}

	private String highlightText;

	public CustomDialog build() {
		View contentView = LayoutInflater.from(MyApp.appContext).inflate(R.layout.layout_dialog_single_scroll, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll = (ScrollView) contentView.findViewById(R.id.scroll1);
		scroll.setWheelBackground(android.R.color.transparent);
		scroll.setDrawShadows(false);
		scroll.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.55f);
		int w1Position = 0;
		// A default outside the array's bounds falls back to the first entry.
		if (defaultPostion < mData.length && defaultPostion >= 0) {
			w1Position = defaultPostion;
		}
		getArrayWheelAdatter(mContext, scroll, unitData, w1Position, highlightText);
		return DialogUtils.buildAlertDialog(mContext, 0, mTitle, contentView, StringUtils.getString(R.string.STRING_COMMON_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mListener != null) {
					// Reports the entry without the unit suffix, taken from mData at the wheel's
					// index.
					mListener.onSingleWheelChangeListener(scroll.getCurrentItem(), mData[scroll.getCurrentItem()]);
				}
			}
		}, StringUtils.getString(R.string.STRING_COMMON_CANCEL), null);
	}

	public interface OnSingleWheelChangeListener {
		/**
		 * 滑轮改变
		 * 
		 * @param position
		 *            滑轮下标
		 * @param value
		 *            滑轮值
		 */
		public void onSingleWheelChangeListener(int position, String value);
	}
}
