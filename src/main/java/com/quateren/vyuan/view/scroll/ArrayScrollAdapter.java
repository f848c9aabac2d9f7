/*
 * Adapts an array of any element type to the text-based scroll adapter, returning each element as
 * text, either as its own CharSequence or through toString.
 */
package com.quateren.vyuan.view.scroll;

import android.content.Context;

public class ArrayScrollAdapter<T> extends AbstractScrollTextAdapter {
   
	private T[] items;
    
    public ArrayScrollAdapter(Context context, T[] items) {
        super(context);
        
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to length-1 return null instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
