package com.quateren.vyuan.view.swipe.item;

import android.widget.AbsListView;

/**
 * Receives the list's scroll position on every scroll.
 */
public interface OnListViewPositionChangeListener {

    void onListViewPositionChange(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
