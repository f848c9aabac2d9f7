package com.quateren.vyuan.view.swipe.item;

/**
 * Receives the swipe events of a SwipeListView row; override the ones needed. Positions are
 * adapter positions.
 */
public class BaseSwipeListViewListener {

    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }
}
