/*
 * Callback for reaching the last list item or tapping retry.
 */
package com.quateren.vyuan.view.swipe;

public interface OnLastItemVisibleListener{
	public void onLastItemVisible();
}
