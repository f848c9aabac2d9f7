/*
 * Callback reporting which item index was clicked in a scroll view.
 */
package com.quateren.vyuan.view.scroll;

public interface OnScrollClickedListener {
    
    void onItemClicked(ScrollView scroll, int itemIndex);
}
