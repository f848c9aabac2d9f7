/*
 * Displays a bitmap stretched to the full display width, with a height that keeps the bitmap's
 * aspect ratio; setImageBitmap records the bitmap size and onMeasure turns it into the view's
 * size.
 */
package com.quateren.vyuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class FixSizeImageView extends ImageView {
	private static final String TAG = "FixSizeImageView";
	private static final boolean DEBUG = false;
	
	private Context mContext;
	
	private int mDisplayXPixcel;
	/**
	 * The 720 by 720 default makes the view square until a bitmap arrives; only setImageBitmap
	 * updates these, so other image setters keep the last ratio.
	 */
	private float mOutWidth = 720;
	private float mOutHeight = 720;

	public FixSizeImageView(Context context) {
		super(context);
		init(context);
	}
	
	public FixSizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FixSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context ctx) {
		mContext = ctx;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		mDisplayXPixcel = dm.widthPixels;
		setScaleType(ScaleType.FIT_XY);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		mOutWidth = bm.getWidth();
		mOutHeight = bm.getHeight();
		super.setImageBitmap(bm);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		
		// The result of super.onMeasure is replaced below and the parent's spec is ignored; for
		// example, display width 1080 with a 640 by 480 bitmap gives a height of 1080 * 480 / 640
		// = 810.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Fill the screen width and keep the bitmap's aspect ratio
		int height = (int) ((mDisplayXPixcel * mOutHeight) / mOutWidth);
		setMeasuredDimension(mDisplayXPixcel, height);
	}
}
