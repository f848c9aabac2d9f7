/*
 * Bottom bar of three tabs built from an inflated layout: onFinishInflate inflates it, looks up
 * the three tab containers and radio buttons, and gives each button a TabClick. A click checks
 * that button, unchecks the other two and passes its index to the OnTabClickListener. Icon and
 * title arrays, indexed like the tabs, are pushed onto the buttons whenever they are set.
 */
package com.quateren.vyuan.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.quateren.vyuan.R;

public class MainTabWidget extends FrameLayout {
	private static final String TAG = "MainTabWidget";
	private static final boolean DEBUG = false;
	
	private static final int DEFAULT_TAB_COUNT = 3;
	private Context mContext;
	
	/**
	 * Index 0 is search, 1 is mms and 2 is settings; every index-based method here expects 0 to 2.
	 */
	private RelativeLayout[] tabWidgets = new RelativeLayout[DEFAULT_TAB_COUNT];
	private RadioButton[] radioButtons = new RadioButton[DEFAULT_TAB_COUNT];
	
	private int[] titleIconArray;
	private CharSequence[] titleArray;
	
	private OnTabClickListener mOnTabClickListener;

	public MainTabWidget(Context context) {
		super(context);
		initWidget(context, null);
	}
	
	public MainTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context, attrs);
	}
	
	public MainTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget(context, attrs);
	}
	
	private void initWidget(Context ctx, AttributeSet attrs) {
		mContext = ctx;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Inflated without a parent, then wired in initLayout and added with match-parent width
		// and wrap-content height.
		View v = LayoutInflater.from(mContext).inflate(R.layout.layout_main_tab_widget, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		initLayout(v);
		addView(v, params);
	}
	
	public int[] getIndicatorIconArray() {
		return titleIconArray;
	}
	/**
	 * Call only after inflation has finished, since invalidataTabs reads the radio buttons filled
	 * in there; the array needs at least three entries, each drawn above its button's label.
	 */
	public void setIndicatorIconArray(int[] mIndicatorIconArray) {
		this.titleIconArray = mIndicatorIconArray;
		invalidataTabs();
	}
	public CharSequence[] getIndicatorTitleArray() {
		return titleArray;
	}
	public void setIndicatorTitleArray(CharSequence[] mIndicatorTitleArray) {
		this.titleArray = mIndicatorTitleArray;
		invalidataTabs();
	}
	private void initLayout(View v) {
		tabWidgets[0] = (RelativeLayout) v.findViewById(R.id.searchTabButton);
		tabWidgets[1] = (RelativeLayout) v.findViewById(R.id.mmsTabButton);
		tabWidgets[2] = (RelativeLayout) v.findViewById(R.id.settingTabButton);
		
		radioButtons[0] = (RadioButton) v.findViewById(R.id.searchButton);
		radioButtons[1] = (RadioButton) v.findViewById(R.id.mmsButton);
		radioButtons[2] = (RadioButton) v.findViewById(R.id.setttingButton);
		
		for (int i = 0; i < tabWidgets.length; i++) {
			radioButtons[i].setOnClickListener(new TabClick(i));
		}
		
		invalidataTabs();
	}
	
	/**
	 * performClick runs the same TabClick as a tap, so the listener is notified too.
	 */
	public void toMMSTab() { 
		radioButtons[1].performClick();
	}
	
	public void toMeTab() {
		radioButtons[2].performClick();
	}
	
	public void toSearchTab() {
		radioButtons[0].performClick();
	}
	/**
	 * Disabled buttons ignore taps, so no TabClick runs and the listener is not called.
	 */
	public void setTabButtonsEnable(boolean enabled) {
		if (radioButtons == null || radioButtons.length <= 0) {
			return;
		}
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].setEnabled(enabled);
		}
	}
	/**
	 * A null array leaves its part of the buttons unchanged; a non-null array is read at indexes 0
	 * to 2.
	 */
	private void invalidataTabs() {
		if (titleIconArray != null) {
			for (int i = 0; i < tabWidgets.length; i++) {
				radioButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, titleIconArray[i], 0, 0);
			}
		}
		
		if (titleArray != null) {
			for (int i = 0; i < tabWidgets.length; i++) {
				radioButtons[i].setText(titleArray[i]);
			}	
		}
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Checks only the given button; the others keep their state and the listener is not called,
	 * unlike a click.
	 */
	public void setSelection(int position) {
		radioButtons[position].setChecked(true);
	}
	
	public void setOnTabClickListener(OnTabClickListener listener) {
		mOnTabClickListener = listener;
	}
	
	private String printRect(Rect rect) {
		return "left=" + rect.left + ", top=" + rect.top + ", right=" + rect.right + ", bottom=" + rect.bottom;
	}
	
	private class TabClick implements OnClickListener {
		int position = 0;
		TabClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Loops over all three buttons so exactly one stays checked after each click.
			for (int i = 0; i < DEFAULT_TAB_COUNT; i++) {
				radioButtons[i].setChecked((position == i));
			}
			if (mOnTabClickListener != null) {
				mOnTabClickListener.onTabClick(position, v);
			}
		}
	}
	
	
	public interface OnTabClickListener {
		public void onTabClick(int position, View v);
	}
	
	public interface OnTabChangeListener {
		public void onTabClick(int op);
	}
}
