/*
 * ListView that acts as its own scroll listener to report reaching the end and to gate an
 * enclosing SwipeRefreshLayout. On attach it searches up to eleven ancestors for that layout.
 * onScroll records whether the last or first item is visible and forwards positions to an optional
 * listener. When scrolling goes idle, onScrollStateChanged fires the last-item callback and
 * enables refresh only if the first child sits exactly at the list's on-screen origin.
 */
package com.quateren.vyuan.view.swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quateren.vyuan.view.swipe.item.OnListViewPositionChangeListener;

public class SwipeLayoutListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "SwipeLayoutListView";
	private static final boolean DBG = false;
	private boolean isLastItemVisible;
	private boolean isFirstItemVisible;
	private SwipeRefreshLayout swipeRefreshLayout;

	public SwipeLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SwipeLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeLayoutListView(Context context) {
		super(context);
		init();
	}

	/**
	 * AbsListView holds a single scroll listener, so a later external setOnScrollListener call
	 * replaces this one and stops all of this detection.
	 */
	private void init() {
		setOnScrollListener(this);
	}

	private OnLastItemVisibleListener onLastItemVisibleListener;

	public void setOnLastItemVisibleListener(
			OnLastItemVisibleListener onLastItemVisibleListener) {
		this.onLastItemVisibleListener = onLastItemVisibleListener;
	}

	private OnListViewPositionChangeListener onListViewPositionChangeListener;

	public void setOnListViewPositionChangeListener(
			OnListViewPositionChangeListener onListViewPositionChangeListener) {
		this.onListViewPositionChangeListener = onListViewPositionChangeListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (onLastItemVisibleListener != null) {
			// Counts as the end one item early: with 20 items, first 15 and 4 visible gives 19 >=
			// 19, so true. It is only updated while a last-item listener is set.
			isLastItemVisible = totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount - 1 ? true
					: false;
		}
		if (onListViewPositionChangeListener != null) {
			onListViewPositionChangeListener.onListViewPositionChange(view,
					firstVisibleItem, visibleItemCount, totalItemCount);
		}
		isFirstItemVisible = firstVisibleItem == 0 ? true : false;
		// Once the list scrolls past the first item with content overflowing, refresh is disabled
		// immediately; it is re-enabled only when scrolling goes idle.
		if (swipeRefreshLayout != null && totalItemCount > visibleItemCount
				&& firstVisibleItem > 0 && swipeRefreshLayout.isEnabled()) {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last-item callback fires only on idle, so a fling reports once it stops rather than
		// on every frame.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (onLastItemVisibleListener != null) {
				if (isLastItemVisible) {
					onLastItemVisibleListener.onLastItemVisible();
				}
			}
		}
		// Refresh is allowed only when the first item is visible and its first child's screen
		// position equals the list's own, meaning the list is scrolled fully to the top.
		if (swipeRefreshLayout != null && scrollState == SCROLL_STATE_IDLE) {
			boolean isFirstTop = false;
			int[] listviewLocation = new int[2];
			getLocationOnScreen(listviewLocation);
			// Any exception while reading the first child is swallowed, which leaves isFirstTop
			// false and refresh disabled.
			if (view.getCount() > 0) {
				try {
					View firstChild = view.getChildAt(0);
					int[] firstLocation = new int[2];
					firstChild.getLocationOnScreen(firstLocation);
					if (listviewLocation[0] == firstLocation[0]
							&& listviewLocation[1] == firstLocation[1]) {
						isFirstTop = true;
					}
				} catch (Exception e) {

				}
			}

			if (swipeRefreshLayout != null) {
				if (isFirstItemVisible && isFirstTop) {
					swipeRefreshLayout.setEnabled(true);
				} else {
					swipeRefreshLayout.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only the first attach searches; the found layout is kept across detach and reattach.
		if (swipeRefreshLayout == null) {
			 ViewParent parentView = getParent();
			// Checks at most 11 ancestors (i from 0 to 10) and stops at the first
			// SwipeRefreshLayout.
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
