/*
 * List adapter that renders each WidgetFormatCollection into a wrapper row holding the caller's
 * layout, a footer divider and a load/retry area. getView builds the wrapper once per recycled
 * row, caches child views in a SparseArray tag keyed by view id, then applies the entry's formats
 * through WidgetFormat.configView. When enabled, the last row shows the refresh area as loading
 * text or a retry button, by LoadItemStyle. The retry button calls the OnLastItemVisibleListener,
 * and the visibility setters notify observers so rows redraw.
 */
package com.quateren.vyuan.view.swipe;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.utils.AppLog;

import java.util.ArrayList;

public class CommonAutoLoadingAdapter extends BaseAdapter {

	private static final String TAG = "CommonAutoLoadingAdapter";
	private static final boolean DEBUG = true;

	public enum LoadItemStyle {
		Loading, Failed,
	};

	private LoadItemStyle mLoadItemStyle = LoadItemStyle.Loading;
	/**
	 * When true, the last row shows the refresh area.
	 */
	private boolean mIsRefreshViewVisible = false;
	/**
	 * Only the last row can show its divider; other rows set theirs INVISIBLE, which keeps its
	 * space.
	 */
	private boolean mIsFooterDeviderVisible = true;
	private Context mContext;
	private int mLayoutId;
	private LayoutInflater mInflater;
	/**
	 * One collection per row; its size is the item count and its keys are view ids in the caller's
	 * layout.
	 */
	private ArrayList<WidgetFormatCollection> widgetFormats;

	public CommonAutoLoadingAdapter(Context context, int resource,
			ArrayList<WidgetFormatCollection> formats) {
		mContext = context;
		mLayoutId = resource;
		widgetFormats = formats;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return widgetFormats.size();
	}

	@Override
	public Object getItem(int position) {
		return widgetFormats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WidgetFormatCollection itemRule = widgetFormats.get(position);
		if (DEBUG) {
			AppLog.d(TAG, "getView(" + position + ")==>convertView "+((convertView==null)?"is NULL":"is not NULL"));
		}

		SparseArray<View> holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.layout_auto_adapter_item, null);

			ViewGroup itemContentView = (ViewGroup) convertView
					.findViewById(R.id.itemContentView);
			// Passing a root adds the caller's layout into the content container.
			mInflater.inflate(mLayoutId, itemContentView);
			ViewGroup itemRefreshLayout = (ViewGroup) convertView
					.findViewById(R.id.itemRefreshLayout);
			View loadDevider = convertView.findViewById(R.id.loadDevider);
			holder = new SparseArray<View>();
			holder.put(R.id.itemContentView, itemContentView);
			holder.put(R.id.itemRefreshLayout, itemRefreshLayout);
			holder.put(R.id.loadDevider, loadDevider);

			// The cache is fixed when the row is built, so ids that appear only in entries bound
			// later are not looked up on recycled rows.
			int size = itemRule.size();
			for (int i = 0; i < size; i++) {
				int viewId = itemRule.keyAt(i);
				View v = convertView.findViewById(viewId);
				if (v != null) {
					holder.put(viewId, v);
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (SparseArray<View>) convertView.getTag();
		}

		ViewGroup itemRefreshLayout = (ViewGroup) holder
				.get(R.id.itemRefreshLayout);
		View loadDevider = holder.get(R.id.loadDevider);
		// With 5 entries, only position 4 can show the divider, and only while the footer flag is
		// set.
		if (position == getCount() - 1 && mIsFooterDeviderVisible) {
			loadDevider.setVisibility(View.VISIBLE);
		} else {
			loadDevider.setVisibility(View.INVISIBLE);
		}

		if (mIsRefreshViewVisible && position == getCount() - 1) {
			itemRefreshLayout.setVisibility(View.VISIBLE);
			Button loadButton = (Button) itemRefreshLayout
					.findViewById(R.id.loadButton);
			TextView loadText = (TextView) itemRefreshLayout
					.findViewById(R.id.loadText);
			// The listener is reattached on every bind because the refresh area is recycled with
			// the row.
			loadButton.setOnClickListener(mOnClickListener);
			switch (mLoadItemStyle) {
			case Loading:
				loadText.setVisibility(View.VISIBLE);
				loadButton.setVisibility(View.GONE);
				loadText.setText(R.string.STRING_COMMON_AUTO_LOADING);
				break;
			case Failed:
				loadButton.setVisibility(View.VISIBLE);
				loadText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} else {
			itemRefreshLayout.setVisibility(View.GONE);
		}

		// Applies formats to every cached view, the three wrapper containers included;
		// SparseArray.get gives null for ids missing from this entry.
		int size = holder.size();
		for (int i = 0; i < size; i++) {
			View v = holder.valueAt(i);
			WidgetFormat.configView(v, itemRule.get(holder.keyAt(i)));
		}

		// The row itself ignores clicks and focus; the retry button keeps its own listener.
		convertView.setEnabled(false);
		convertView.setFocusable(false);
		convertView.setClickable(false);
		convertView.setLongClickable(false);
		return convertView;
	}

	public void visibleFooterDevider() {
		mIsFooterDeviderVisible = true;
	}

	public void invisibleFooterDevider() {
		mIsFooterDeviderVisible = false;
	}

	/**
	 * Notifies only on a real change, avoiding a redundant redraw.
	 */
	public void visibleRefreshItem() {
		if (!mIsRefreshViewVisible) {
			mIsRefreshViewVisible = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Passing false lets the style change without an immediate redraw, for example before a call
	 * that notifies anyway.
	 */
	public void setLoadItemStyle(LoadItemStyle loadStyle, boolean isNotifyAble) {
		mLoadItemStyle = loadStyle;
		if (isNotifyAble) {
			notifyDataSetChanged();
		}
	}

	public void invisibleRefreshItem() {
		if (mIsRefreshViewVisible) {
			mIsRefreshViewVisible = false;
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	public final void setOnLastItemVisibleListener(
			OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOnLastItemVisibleListener != null) {
				mOnLastItemVisibleListener.onLastItemVisible();
			}
		}
	};
}
