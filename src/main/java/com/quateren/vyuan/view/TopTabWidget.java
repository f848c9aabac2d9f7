/*
 * Horizontal row whose child views act as tabs: at inflation each child gets a TabClick with its
 * index, and a click marks that child selected by its background and tells the listener.
 * setButtonsEnable(false) makes clicks do nothing, while setSelection still works from code.
 */
package com.quateren.vyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quateren.vyuan.R;

public class TopTabWidget extends LinearLayout {
	private static final String TAG = "TopTabWidget";
	private static final boolean DEBUG = false;
	
	/**
	 * Only recorded here; backgrounds first change when setSelection runs.
	 */
	private int mCurrentPosition = 1;
	private int mTabCount = 0;
	private OnTabClickListener mOnTabClickListener;
	private boolean buttonsEnable = true;
	
	public TopTabWidget(Context context) {
		super(context);
		init(context, null);
	}
	
	public TopTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context ctx, AttributeSet attrs) {
		setOrientation(LinearLayout.HORIZONTAL);
		setWillNotDraw(false);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Only children present at inflation get listeners; views added later do not act as tabs.
		mTabCount = getChildCount();
		View childView = null;
		for (int pos = 0; pos < mTabCount; pos++) {
			childView = getChildAt(pos);
			childView.setOnClickListener(new TabClick(pos));
		}
	}
	
	public void setSelection(int position) {
		mCurrentPosition = position;
		int count = getChildCount();
		View v = null;
		// For example, with three children and position 1, child 1 gets the selected background
		// and children 0 and 2 get the normal one.
		for (int i = 0; i < count; i++) {
			v = getChildAt(i);
			if (i == mCurrentPosition) {
				v.setBackgroundResource(R.drawable.n_bg_top_tab_sel);
			} else {
				v.setBackgroundResource(R.drawable.n_bg_top_tab_nor);
			}
		}
	}
	
	public void setOnTabClickListener(OnTabClickListener listener) {
		mOnTabClickListener = listener;
	}
	
	public boolean isButtonsEnable() {
		return buttonsEnable;
	}

	public void setButtonsEnable(boolean buttonEnables) {
		this.buttonsEnable = buttonEnables;
	}

	private class TabClick implements OnClickListener {
		int position = 0;
		TabClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// When disabled, the click is swallowed: there is no selection change and no callback.
			if(buttonsEnable) {
				setSelection(position);
				if (mOnTabClickListener != null) {
					mOnTabClickListener.onTabClick(position, v);
				}
			}
		}
	}
	
	public interface OnTabClickListener {
		public void onTabClick(int position, View v);
	}
}
