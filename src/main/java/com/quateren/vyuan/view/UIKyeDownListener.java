/*
 * Callback that receives a key code and returns a boolean from onKeyDonw.
 */
package com.quateren.vyuan.view;

public interface UIKyeDownListener {
	boolean onKeyDonw(int keyCode);
}
