/*
 * Abstract base for tab fragments, holding a top tab widget and a non-sliding view pager for
 * subclasses to fill, plus one optional listener. Subclasses call setBaseFragmentChange when
 * another fragment becomes current, and setCurrentPosition is left for them to implement.
 */
package com.quateren.vyuan.ui;

import android.view.View;

import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.view.TopTabWidget;
import com.quateren.vyuan.view.ViewPagerNonSlide;

/**
 * 基本选项卡fragment
 */
public abstract class FragmentCommonTab extends FragmentCommon {

	private final static String TAG = "BaseTabFragment";

	/**
	 * 切换fragment的listener
	 * 
	 */
	public interface TabChangeListener {

		/**
		 * 当切换fragment时将触发此事件，如果有需要请处理，否者请丢弃
		 * 
		 * @param fragment
		 */
		public void onBaseFragmentChange(FragmentCommon fragment);
	}

	/** 选项卡 */
	protected TopTabWidget mTabButtons;

	/** viewpager选项卡 */
	protected ViewPagerNonSlide mPager;

	/** 选项卡监听器 */
	private TabChangeListener mChangeListener;

	private View mDefaultCustomTitle;

	/**
	 * 设置Fragment状态控制监听器
	 * 
	 * @param listener
	 *            Fragment状态控制监听器
	 */
	public void setOnTabChangeListener(TabChangeListener listener) {
		// Replaces any earlier listener, since only one is kept; passing null turns notification
		// off.
		mChangeListener = listener;
	}

	protected void setBaseFragmentChange(FragmentCommon fragment) {
		// The debug log is built only when debug logging is enabled.
		if (AppLog.ENABLE_D) {
			AppLog.d(TAG, "setBaseFragmentChange fragment=" + fragment);
		}
		// With no listener set, the change is dropped without notice.
		if (mChangeListener != null)
			mChangeListener.onBaseFragmentChange(fragment);
	}

	public abstract void setCurrentPosition(int position);
}
