/*
 * ScrollView that finds an enclosing SwipeRefreshLayout on attach and keeps it enabled only while
 * scrolled to the very top, so a pull cannot start mid-content.
 */
package com.quateren.vyuan.view.swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ScrollView;

public class SwipeLayoutScrollView extends ScrollView {
	private static final String TAG = "SwipeLayoutScrollView";
	private static final boolean DBG = false;
	private SwipeRefreshLayout swipeRefreshLayout;

	public SwipeLayoutScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeLayoutScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeLayoutScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every scroll change; with no layout found, nothing is gated.
		if (swipeRefreshLayout != null) {
			// A scroll offset of 0 is the top edge; any positive offset disables refresh.
			if (this.getScrollY() == 0) {
				swipeRefreshLayout.setEnabled(true);
			} else {
				swipeRefreshLayout.setEnabled(false);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Searches up to 11 ancestors once; the reference is never cleared.
		if (swipeRefreshLayout == null) {
			ViewParent parentView = getParent();
			for (int i = 0; i <= 10 && parentView != null; i++, parentView = parentView
					.getParent()) {
				if (parentView instanceof SwipeRefreshLayout) {
					swipeRefreshLayout = (SwipeRefreshLayout) parentView;
					break;
				}
			}
		}
	}
}
