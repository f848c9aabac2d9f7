/*
 * Detects the soft keyboard opening or closing by comparing this layout's height with the display
 * height, and reports each change to the bound handler as a SCROLL_MSG_BOTTOM message. The owner
 * must call bindUiHandler, and must call onScreenOrientationChanged on rotation so the stored
 * display height stays current.
 */
package com.quateren.vyuan.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MMSLayout extends RelativeLayout {
	// Scroll message to bottom
	public static final int SCROLL_MSG_BOTTOM = 115;
	
	private static final int SOFTKEYPAD_MIN_HEIGHT = 150;
	private int height;
	private boolean softKeyboardOpen = false;
	/**
	 * The handler of the screen that holds this layout, from bindUiHandler.
	 */
	private Handler mUiHandler;

	public MMSLayout(Context context) {
		super(context);
		init(context);
	}

	public MMSLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MMSLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		try {
			// The height stays 0 when the context is not an Activity, because the cast fails and
			// the exception is swallowed; then height - h is negative and the keyboard never
			// counts as open.
			height = ((Activity) ctx).getWindowManager().getDefaultDisplay().getHeight();
		} catch (Exception e) {
		}
	}
	
	public void onScreenOrientationChanged(
			final Configuration newConfig, final Activity context) {
		height = context.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mUiHandler != null) {
			mUiHandler.post(new Runnable() {
				public void run() {
					boolean needSendMsg = false;
					// Example with a display height of 1280: h 800 gives 480 > 150, so the
					// keyboard counts as open and a message is sent; a later h of 1230 gives 50,
					// so the open flag clears and one more message goes out.
					if (height - h > SOFTKEYPAD_MIN_HEIGHT) {
						softKeyboardOpen = true;
						needSendMsg = true;
					} else if (softKeyboardOpen) {
						softKeyboardOpen = false;
						needSendMsg = true;
					}
					if (needSendMsg) {
						if (mUiHandler != null) {
							mUiHandler.sendEmptyMessageDelayed(SCROLL_MSG_BOTTOM, 0);
						}
					}
				}
			});
		}
	}
	public void bindUiHandler(Handler uiHandler) {
		mUiHandler = uiHandler;
	}
}
