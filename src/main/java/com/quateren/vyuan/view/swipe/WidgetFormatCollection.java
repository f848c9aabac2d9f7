package com.quateren.vyuan.view.swipe;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * The collection of {@link WidgetFormat widget formats}, 
 * Each view represents a format(maybe empty[null], see {@link WidgetFormat}) 
 * @see WidgetFormat
 */
public class WidgetFormatCollection {
	
	/**
	 * Keyed by widget id, usually View.getId(), with one format per id.
	 */
	private SparseArray<WidgetFormat> formatSet;
	private Object tag;
	private String id;
	
	
	private WidgetFormatCollection() {
		formatSet = new SparseArray<WidgetFormat>(6);
	}
	
	private WidgetFormatCollection(String id) {
		formatSet = new SparseArray<WidgetFormat>(6);
		this.id = id;
	}
	
	
	/**
	 * add a widget format for the widget id for the {@link #formatSet} <br>
	 * @param widgetId {@link Integer}, maybe {@link View#getId()}
	 * @param format {@link WidgetFormat}, widget format
	 * @return
	 */
	public WidgetFormatCollection addFormat(int widgetId, WidgetFormat format) {
		// Replaces any format already stored for this id. A null format can also be stored.
		formatSet.put(widgetId, format);
		return this;
	}
	
	/**
	 * get the format by id
	 * @param widgetId {@link Integer}, maybe {@link View#getId()}
	 * @return
	 */
	public WidgetFormat getFormat(int widgetId) {
		// Returns null when no format was added for the id.
		return formatSet.get(widgetId);
	}
	
	/**
	 * get the {@link #formatSet} collection.
	 * @return
	 */
	public SparseArray<WidgetFormat> getRuleSet() {
		// Returns the backing array, so changes made through it change this collection.
		return formatSet;
	}
	
	public int size() {
		return formatSet.size();
	}
	
	/**
	 * Together with size(), lets callers visit every id by index from 0 to size() - 1.
	 */
	public int keyAt(int index) {
		return formatSet.keyAt(index);
	}
	
	public WidgetFormat get(int key) {
		return formatSet.get(key);
	}
	
	public Object getTag() {
		return tag;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public static WidgetFormatCollection instance() {
		return new WidgetFormatCollection();
	}
	
	/**
	 * get an WidgetFormatCollection instance
	 * @return WidgetFormatCollection
	 */
	public static WidgetFormatCollection buildWidgetFormatCollection() {
		// Same as instance(); the id stays null.
		return new WidgetFormatCollection();
	}
	
	
	public static WidgetFormatCollection buildWidgetFormatCollection(String id) {
		return new WidgetFormatCollection(id);
	}


	@Override
	public boolean equals(Object o) {
		// Two collections whose ids are both non-empty are equal when the ids match. Otherwise
		// only the same instance is equal.
		if(o instanceof WidgetFormatCollection && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(((WidgetFormatCollection)o).id)) {
			return id.equals(((WidgetFormatCollection)o).id);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return TextUtils.isEmpty(id) ? super.hashCode() : id.hashCode();
	}
}
