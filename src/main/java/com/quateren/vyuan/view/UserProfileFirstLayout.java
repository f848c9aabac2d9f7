/*
 * Lays out one row: the nickname, then the VIP and MMS icons, each separated by a horizontal
 * padding, with the time pinned to the right edge. The children are created lazily by their
 * getters and added to the layout on first use, so setters such as setNickname bring them into
 * existence. onMeasure hands out width starting from the right, so the time and icons are sized
 * first and the nickname gets what remains, while onLayout places the same cached sizes left to
 * right. Styling from XML attributes is applied when each child is created.
 */
package com.quateren.vyuan.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateren.vyuan.R;

public class UserProfileFirstLayout extends FrameLayout {
    
    private Context ctx;
    /**
     * Drawable resource ids read from XML; changing them with the setters affects an icon only on
     * the next setMmsIconVisible or setVipIconVisible call.
     */
    private int mmsResId;
    private int vipResId;
    
    /**
     * Gap in pixels between neighbouring children, taken from XML; 0 when absent.
     */
    private int mHorizontalPadding;
    
    /**
     * Pixel sizes from XML; 0 means the child keeps its default text size.
     */
    private int mNicknameTextSize;
    private int mTimeTextSize;
    
    /**
     * Sizes cached by onMeasure and read by onLayout, so a layout must follow a measure pass.
     */
    private int mLayoutHeight;
    private int mLayoutWidth;
    
    private int mTimeTextViewHeight;
    private int mTimeTextViewWidth;

    private int mMmsIconImageViewHeight;
    private int mMmsIconImageViewWidth;

    private int mVipIconImageViewHeight;
    private int mVipIconImageViewWidth;

    private int mNicknameTextViewHeight;
    private int mNicknameTextViewWidth;

    private ColorStateList mNicknameTextColor;
    private ColorStateList mTimeTextColor;
    
    private TextView nicknameTextView;
    private TextView timeTextView;
    private ImageView mmsImageView;
    private ImageView vipImageView;
    
    private static final boolean DEBUG = false;
    
    public UserProfileFirstLayout(Context context) {
        // This constructor skips init, so the resource ids are 0, the colors null and the sizes 0,
        // and the children get default styling.
        super(context);
        ctx = context;
    }
    
    public UserProfileFirstLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(attrs);
    }
    
    public UserProfileFirstLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        if(attrs != null){
            TypedArray styled = getContext().obtainStyledAttributes(
                    attrs, R.styleable.UserProfileFirstLayout);            
            mmsResId = styled.getResourceId(R.styleable.UserProfileFirstLayout_mmsResId, 0);
            vipResId = styled.getResourceId(R.styleable.UserProfileFirstLayout_vipResId, 0);
            mHorizontalPadding = styled.getDimensionPixelSize(R.styleable.UserProfileFirstLayout_horizontalPadding, 0);
            // Colors stay null unless the attribute is set, so the children keep their default
            // text color.
            if(styled.hasValue(R.styleable.UserProfileFirstLayout_nicknameTextColor)){
                mNicknameTextColor = styled.getColorStateList(R.styleable.UserProfileFirstLayout_nicknameTextColor);
            }
            if(styled.hasValue(R.styleable.UserProfileFirstLayout_timeTextColor)){
                mTimeTextColor = styled.getColorStateList(R.styleable.UserProfileFirstLayout_timeTextColor);
            }
            mNicknameTextSize = styled.getDimensionPixelSize(R.styleable.UserProfileFirstLayout_nicknameTextSize, 0);
            mTimeTextSize = styled.getDimensionPixelSize(R.styleable.UserProfileFirstLayout_timeTextSize, 0);
            styled.recycle();
        }
        
    }
        
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize(0, spec) gives the spec size only for an EXACTLY spec and 0 for AT_MOST or
        // UNSPECIFIED, so the row needs an exact width.
        mLayoutWidth = resolveSize(0, widthMeasureSpec);
        mLayoutHeight = 0;
        // Width left for the next child; each shown time or icon child takes its own width plus
        // one padding from it.
        int AvaliableWidth = mLayoutWidth;
        // The time is measured first so the right-hand text gets its width before the icons and
        // the nickname.
        if(isVisible(timeTextView)){
            //measure time
            timeTextView.measure(MeasureSpec.makeMeasureSpec(AvaliableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mTimeTextViewHeight = timeTextView.getMeasuredHeight();
            mTimeTextViewWidth = timeTextView.getMeasuredWidth();
            // The row height is the largest height of the children shown in this pass.
            mLayoutHeight = Math.max(mLayoutHeight, mTimeTextViewHeight);
            AvaliableWidth = AvaliableWidth - mHorizontalPadding - mTimeTextViewWidth;
        }
        if(isVisible(vipImageView)){
            //measure vip image view
            vipImageView.measure(MeasureSpec.makeMeasureSpec(AvaliableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mVipIconImageViewHeight = vipImageView.getMeasuredHeight();
            mVipIconImageViewWidth = vipImageView.getMeasuredWidth();
            mLayoutHeight = Math.max(mLayoutHeight, mVipIconImageViewHeight);
            AvaliableWidth = AvaliableWidth - mHorizontalPadding - mVipIconImageViewWidth;
        }
        
        if(isVisible(mmsImageView)){
            //measure mms image view
            mmsImageView.measure(MeasureSpec.makeMeasureSpec(AvaliableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mMmsIconImageViewHeight = mmsImageView.getMeasuredHeight();
            mMmsIconImageViewWidth = mmsImageView.getMeasuredWidth();
            mLayoutHeight = Math.max(mLayoutHeight, mMmsIconImageViewHeight);
            AvaliableWidth = AvaliableWidth - mHorizontalPadding - mMmsIconImageViewWidth;
        }
        
        // Example: width 720 and padding 10 with a time 100 wide leaves 610, a 40-wide VIP icon
        // leaves 560 and a 40-wide MMS icon leaves 510, so the nickname is measured with at most
        // 510 and ellipsized past that.
        if(isVisible(nicknameTextView)){
            //measure nickname text view
            nicknameTextView.measure(MeasureSpec.makeMeasureSpec(AvaliableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mNicknameTextViewHeight = nicknameTextView.getMeasuredHeight();
            mNicknameTextViewWidth =  nicknameTextView.getMeasuredWidth();
            mLayoutHeight = Math.max(mLayoutHeight, mNicknameTextViewHeight);
        }
        // The row height stays 0 when no child is visible.
        setMeasuredDimension(mLayoutWidth, mLayoutHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are relative to this view, so they start at 0 and the time's right edge is the
        // view's width, right - left.
        int currentLeft = 0;
        int currentTop = 0;
        if(isVisible(nicknameTextView)){
            // Each child is centered vertically; for example, a 40-high nickname in a 48-high row
            // starts at top (48 - 40) / 2 = 4.
            currentTop = (mLayoutHeight - mNicknameTextViewHeight) / 2;
            nicknameTextView.layout(currentLeft, currentTop, currentLeft + mNicknameTextViewWidth, currentTop + mNicknameTextViewHeight);
            currentLeft += mNicknameTextViewWidth + mHorizontalPadding;
        }
        // Continuing the measure example with a 200-wide nickname, the VIP icon spans 210 to 250,
        // the MMS icon 260 to 300 and the time 620 to 720.
        if(isVisible(vipImageView)){
            currentTop = (mLayoutHeight - mVipIconImageViewHeight) / 2;
            vipImageView.layout(currentLeft, currentTop, currentLeft + mVipIconImageViewWidth, currentTop + mVipIconImageViewHeight);
            currentLeft += mVipIconImageViewWidth + mHorizontalPadding;
        }
        if(isVisible(mmsImageView)){
            currentTop = (mLayoutHeight - mMmsIconImageViewHeight) / 2;
            mmsImageView.layout(currentLeft, currentTop, currentLeft + mMmsIconImageViewWidth, currentTop + mMmsIconImageViewHeight);
            currentLeft += mMmsIconImageViewWidth + mHorizontalPadding;
        }
        if(isVisible(timeTextView)){
            currentTop = (mLayoutHeight - mTimeTextViewHeight) / 2;
            timeTextView.layout(right - left - mTimeTextViewWidth, currentTop, right - left, currentTop +  mTimeTextViewHeight);
        }
    }
    
    /**
     * The first call builds a single-line, end-ellipsized, vertically centred TextView with the
     * XML color and size, adds it as a child and caches it; later calls return the same view.
     */
    public TextView getNicknameTextView(){
        if(nicknameTextView == null){
            nicknameTextView = new TextView(ctx);
            nicknameTextView.setSingleLine(true);
            nicknameTextView.setEllipsize(TextUtils.TruncateAt.END);
            nicknameTextView.setGravity(Gravity.CENTER_VERTICAL);
            if(mNicknameTextColor != null){
                nicknameTextView.setTextColor(mNicknameTextColor);
            }
            if(mNicknameTextSize > 0){
                nicknameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNicknameTextSize);
            }
            this.addView(nicknameTextView);
        }
        return nicknameTextView;
    }
    
    /**
     * Same lazy pattern as the nickname, but no ellipsizing is set; its width is measured before
     * the other children.
     */
    public TextView getTimeTextView(){
        if(timeTextView == null){
            timeTextView = new TextView(ctx);
            timeTextView.setSingleLine(true);
            timeTextView.setGravity(Gravity.CENTER_VERTICAL);
            if(mTimeTextColor != null){
                timeTextView.setTextColor(mTimeTextColor);
            }
            if(mTimeTextSize > 0){
                timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeTextSize);
            }
            this.addView(timeTextView);
        }
        return timeTextView;
    }

	/**
	 * Lazily created icon using CENTER_INSIDE, so the image is shrunk to fit but never enlarged.
	 */
	public ImageView getMmsImageView() {
		if (mmsImageView == null) {
			mmsImageView = new ImageView(ctx);
			mmsImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.addView(mmsImageView);
		}
		return mmsImageView;
	}

	public ImageView getVipImageView() {
		if (vipImageView == null) {
			vipImageView = new ImageView(ctx);
			vipImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.addView(vipImageView);
		}
		return vipImageView;
	}

    public int getMmsResId() {
        return mmsResId;
    }

    public void setMmsResId(int mmsResId) {
        this.mmsResId = mmsResId;
    }

    public int getVipResId() {
        return vipResId;
    }

    public void setVipResId(int vipResId) {
        this.vipResId = vipResId;
    }

    /**
     * Sets the image from mmsResId each time, then shows or removes the icon; GONE takes it out of
     * both measure and layout.
     */
    public void setMmsIconVisible(boolean isMmsIconVisible) {
        getMmsImageView().setImageResource(mmsResId);
        getMmsImageView().setVisibility(isMmsIconVisible ? VISIBLE : GONE);
    }

    public void setVipIconVisible(boolean isVipIconVisible) {
    	getVipImageView().setImageResource(vipResId);
    	getVipImageView().setVisibility(isVipIconVisible ? VISIBLE : GONE);
    }
    public void setNickname(String nickname) {
    	getNicknameTextView().setText(nickname);
    }
    
    public void setTime(String time) {
    	getTimeTextView().setText(time);
    }
    
    /**
     * INVISIBLE counts as not shown, so such a child takes no space and is not laid out, just like
     * GONE or a child not yet created.
     */
    protected boolean isVisible(View view){
        if(view != null && view.getVisibility() == VISIBLE){
            return true;
        }
        return false;
    }
    
    public void setNicknameColor(ColorStateList color){
        getNicknameTextView().setTextColor(color);
    }
    
    /**
     * Asking this view to relayout also asks every child, so their cached measurements are redone
     * on the next pass.
     */
    @Override
    public void requestLayout(){
        super.requestLayout();
        int count = getChildCount();
        for(int i = 0; i < count; i++){
            getChildAt(i).requestLayout();
        }
    }
}
