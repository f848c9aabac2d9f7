/*
 * ViewPager whose swipe paging can be switched off with setScrollEnable; while it is off, touch
 * events are neither intercepted nor handled by the pager.
 */
package com.quateren.vyuan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerNonSlide extends ViewPager {
	private boolean isScrollEnable = true;

	public ViewPagerNonSlide(Context context) {
		super(context);
	}

	public ViewPagerNonSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Returning false here leaves the gesture to the child views instead of starting a page
		// drag.
		return isScrollEnable ? super.onInterceptTouchEvent(arg0) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return isScrollEnable ? super.onTouchEvent(arg0) : false;
	}

	public boolean isScrollEnable() {
		return isScrollEnable;
	}

	public void setScrollEnable(boolean isScrollEnable) {
		this.isScrollEnable = isScrollEnable;
	}

}
