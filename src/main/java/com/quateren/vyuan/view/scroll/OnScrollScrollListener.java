/*
 * Callback pair marking when a scroll view starts and stops scrolling.
 */
package com.quateren.vyuan.view.scroll;

public interface OnScrollScrollListener {

	void onScrollingStarted( ScrollView scroll );

	void onScrollingFinished( ScrollView scroll );
}
