/*
 * Contract supplying item views for a scroll view: an item count, a view per index, a view for
 * empty slots, and observer registration.
 */
package com.quateren.vyuan.view.scroll;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scroll view adapter. Uses for generating items views.
 */
public interface ScrollViewAdapter {

	int getItemsCount();

	View getItem( int index, View convertView, ViewGroup parent );

	View getEmptyItem( View convertView, ViewGroup parent );

	void registerDataSetObserver( DataSetObserver observer );

	void unregisterDataSetObserver( DataSetObserver observer );
}
