/*
 * Index i shows minValue + i as text: for 18 to 60 there are 43 items, index 0 gives "18" and
 * index 42 gives "60".
 */
package com.quateren.vyuan.view.scroll;

import android.content.Context;

/**
 * Text adapter for the whole numbers from minValue to maxValue, both included.
 */
public class NumericScrollAdapter extends AbstractScrollTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericScrollAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        // Indexes outside 0 to count - 1 give null.
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
