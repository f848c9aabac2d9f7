/*
 * Callback receiving a scroll view's old and new values on change.
 */
package com.quateren.vyuan.view.scroll;

public interface OnScrollChangedListener {

	void onChanged( ScrollView scroll, int oldValue, int newValue );
}
