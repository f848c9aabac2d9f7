package com.quateren.vyuan.view.scroll;

/**
 * Scroll adapter interface. Provides scroll items data.
 */
public interface ScrollAdapter {

	/**
	 * Number of items that getItem accepts, indexed from zero.
	 */
	int getItemsCount();

	String getItem( int index );

	int getMaximumLength();
}
