/*
 * Shows a dialog with two wheels in which the second wheel's list can depend on the first wheel's
 * position, and reports both chosen strings when OK is pressed. build() fills wheel 1 at its
 * default value and then calls setWheel2, which, by WheelDialogStyle, copies a slice of mData2
 * into mData2Swap, optionally prefixed with anyString, and loads it into wheel 2. When wheel 1
 * settles, its listeners call setWheel2 again and pass the value wheel 2 showed before, so that
 * value stays selected if the new list still holds it.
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
import com.quateren.vyuan.view.scroll.OnScrollChangedListener;
import com.quateren.vyuan.view.scroll.OnScrollScrollListener;
import com.quateren.vyuan.view.scroll.ScrollView;

/**
 * 带滚轮的双联动对话框
 */
public class DoubleScrollDialog extends BaseScrollDialog {

	public enum WheelDialogStyle {

		/**
		 * 第二滑轮从第一滑轮当前下标的下一个开始
		 */
		STYLE_LOWER,
		/**
		 * 第二滑轮从第一滑轮当前下标开始
		 */
		STYLE_LOWER_BOUNDARY,
		/**
		 * 第二滑轮首项为任意,其后从第一滑轮当前下标开始
		 */
		STYLE_LOWER_ANY,
		/**
		 * 第二滑轮首项为任意,其后从第一滑轮当前下标的前一个开始
		 */
		STYLE_LOWER_BOUNDARY_ANY,
		/**
		 * 两个滑轮各自集合,互不影响
		 */
		STYLE_NONE;
	}

	private WheelDialogStyle mStyle = WheelDialogStyle.STYLE_NONE;
	private String mTitle;
	private String[] mData1;
	private String[] mData2;
	/**
	 * The list wheel 2 is actually showing, which is mData2 or a slice of it; OK and
	 * getWheel2CurrentValue index into this array, not into mData2.
	 */
	private String[] mData2Swap;
	private String mDefaultValue1;
	private String mDefaultValue2;
	private ScrollView scroll1;
	private ScrollView scroll2;
	private OnDoubleWheelChangeListener mListener;
	private Context mContext;
	private float mTextSize;
	private int mTextMinHeight;
	/**
	 * Placed as the first entry of wheel 2 in the two ANY styles.
	 */
	private String anyString = "";

	public DoubleScrollDialog(Context ctx, WheelDialogStyle style,
			String title, String[] data1, String[] data2,
			String defaultValue1, String defaultValue2,
			OnDoubleWheelChangeListener listenr) {
		// The short form uses an empty string as the "any" entry.
		this(ctx, style, title, "", data1, data2, defaultValue1,
				defaultValue2, listenr);
	}

	public DoubleScrollDialog(Context ctx, WheelDialogStyle style,
			String title, String any, String[] data1, String[] data2,
			String defaultValue1, String defaultValue2,
			OnDoubleWheelChangeListener listenr) {
		mContext = ctx;
		mStyle = style;
		mTitle = title;
		mData1 = data1;
		mData2 = data2;
		mDefaultValue1 = defaultValue1;
		mDefaultValue2 = defaultValue2;
		mListener = listenr;
		anyString = any;
		mTextSize = ctx.getResources().getDimension(R.dimen.dialog_city_textSize);
		mTextMinHeight = ctx.getResources().getDimensionPixelSize(R.dimen.dialog_city_textHeight);
		highlightText1 = mDefaultValue1;
		highlightText2 = mDefaultValue2;
	}

	private String highlightText1;
	private String highlightText2;

	public CustomDialog build() {

		View contentView = LayoutInflater.from(MyApp.appContext).inflate(R.layout.layout_dialog_double_scroll, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll1 = (ScrollView) contentView.findViewById(R.id.scroll1);
		scroll1.setWheelBackground(android.R.color.transparent);
		scroll1.setDrawShadows(false);
		scroll1.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);
		scroll2 = (ScrollView) contentView.findViewById(R.id.scroll2);
		scroll2.setWheelBackground(android.R.color.transparent);
		scroll2.setDrawShadows(false);
		scroll2.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);

		// Selects the first entry equal to the default; a blank default or no match leaves wheel 1
		// on its first entry.
		int w1Position = 0;
		if (!TextUtils.isEmpty(mDefaultValue1)) {
			for (int i = 0; i < mData1.length; i++) {
				if (mDefaultValue1.equals(mData1[i])) {
					w1Position = i;
					break;
				}
			}
		}
		this.getArrayWheelAdatter(mContext, scroll1, mData1, w1Position, highlightText1);
		// Wheel 1 must be loaded first, because the slicing styles in setWheel2 read scroll1's
		// current item.
		setWheel2(scroll2, mDefaultValue2);
		scroll1.addScrollingListener(mWheel1ScrollListener);
		scroll1.addChangingListener(mWheel1ChangeListener);
		return DialogUtils.buildAlertDialog(mContext, 0, mTitle, contentView, StringUtils.getString(R.string.STRING_COMMON_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mListener != null) {
					// Reads mData2Swap so the returned value matches the list wheel 2 is showing; null
					// when that list is empty.
					mListener.onDoubleWheelChangeListener(mData1[scroll1.getCurrentItem()], getWheel2CurrentValue());
				}
			}
		}, null, null);
	}

	/**
	 * Same pattern as the date dialog: after a drag starts, wheel 2 is rebuilt only when scrolling
	 * finishes.
	 */
	private boolean mIsWheel1Scrolling = false;

	private OnScrollScrollListener mWheel1ScrollListener = new OnScrollScrollListener() {
		@Override
		public void onScrollingStarted(ScrollView scroll) {
			mIsWheel1Scrolling = true;
		}

		@Override
		public void onScrollingFinished(ScrollView scroll) {
			// The old wheel 2 value is read from the old mData2Swap before setWheel2 replaces it,
			// which keeps the user's choice when it still fits.
			DoubleScrollDialog.this.setWheel2(scroll2, getWheel2CurrentValue());
		}
	};
	private OnScrollChangedListener mWheel1ChangeListener = new OnScrollChangedListener() {
		@Override
		public void onChanged(ScrollView scroll, int oldValue, int newValue) {
			if (!mIsWheel1Scrolling) {
				DoubleScrollDialog.this.setWheel2(scroll2, getWheel2CurrentValue());
			}
		}
	};

	/**
	 * Returns null when wheel 2 has no list yet, or an empty one. The rebuilt wheel then starts on
	 * its first entry.
	 */
	private String getWheel2CurrentValue() {
		String v2 = null;
		try {
			v2 = mData2Swap[scroll2.getCurrentItem()];
		} catch (Exception e) {
		}
		return v2;
	}

	/**
	 * 设置双联动第二滚轮内容
	 */
	private void setWheel2(ScrollView scroll2, String defaultValue) {
		// The full mData2 is set once; later calls return early, so wheel 1 never changes wheel 2.
		if (mStyle == WheelDialogStyle.STYLE_NONE) {
			if (mData2Swap != null)
				return;
			mData2Swap = mData2;
		} else if (mStyle == WheelDialogStyle.STYLE_LOWER) {
			// The list starts after wheel 1's index: with five entries and index 1 it copies
			// entries 2 to 4, three items.
			int swaplen = mData2.length - scroll1.getCurrentItem() - 1;
			mData2Swap = new String[swaplen];
			System.arraycopy(mData2, scroll1.getCurrentItem() + 1, mData2Swap, 0, swaplen);
		} else if (mStyle == WheelDialogStyle.STYLE_LOWER_BOUNDARY) {
			// The list starts at wheel 1's index: with five entries and index 1 it copies entries
			// 1 to 4.
			int swaplen = mData2.length - scroll1.getCurrentItem();
			mData2Swap = new String[swaplen];
			System.arraycopy(mData2, scroll1.getCurrentItem(), mData2Swap, 0, swaplen);
		} else if (mStyle == WheelDialogStyle.STYLE_LOWER_ANY) {
			int srcPosition = scroll1.getCurrentItem();
			// An index past the end is capped at the length, so wheel 2 then holds only the "any"
			// entry.
			if (srcPosition >= mData2.length)
				srcPosition = mData2.length;
			int swaplen = mData2.length - srcPosition + 1;
			mData2Swap = new String[swaplen];
			mData2Swap[0] = anyString;
			System.arraycopy(mData2, srcPosition, mData2Swap, 1, swaplen - 1);
		} else if (mStyle == WheelDialogStyle.STYLE_LOWER_BOUNDARY_ANY) {
			// The list starts one before wheel 1's index, floored at 0: index 2 gives "any"
			// followed by entries 1 to 4.
			int srcPosition = scroll1.getCurrentItem() - 1;
			if (srcPosition < 0)
				srcPosition = 0;
			int swaplen = mData2.length - srcPosition + 1;
			mData2Swap = new String[swaplen];
			mData2Swap[0] = anyString;
			System.arraycopy(mData2, srcPosition, mData2Swap, 1, swaplen - 1);
		} else {
			// A null style falls through here and leaves wheel 2 unset.
			return;
		}
		// The first match in the new list wins; if the default is gone from it, wheel 2 opens on
		// entry 0.
		int w2Position = 0;
		if (!TextUtils.isEmpty(defaultValue)) {
			for (int i = 0; i < mData2Swap.length; i++) {
				if (defaultValue.equals(mData2Swap[i])) {
					w2Position = i;
					break;
				}
			}
		}
		getArrayWheelAdatter(mContext, scroll2, mData2Swap, w2Position, highlightText2);
	}

	public interface OnDoubleWheelChangeListener {
		/**
		 * 双联动滑轮改变
		 * 
		 * @param value1
		 *            第一个滑轮值
		 * @param value2
		 *            第二个滑轮值
		 */
		public void onDoubleWheelChangeListener(String value1, String value2);
	}
}
