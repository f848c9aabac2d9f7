/*
 * Callback with one method for each of three action buttons, each given the clicked view.
 */
package com.quateren.vyuan.view;

import android.view.View;

public interface OnActionButtonClickListener {
	void onFirstActionButtonClick(View v);
	void onSecondActionButtonClick(View v);
	void onThirdActionButtonClick(View v);
}
