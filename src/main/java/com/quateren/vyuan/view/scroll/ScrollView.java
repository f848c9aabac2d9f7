/*
 * The selection is currentItem plus scrollingOffset, the pixel shift left over from a drag or
 * animation; onDraw lays items out from these and doScroll updates both. A drag feeds finger
 * movement into doScroll; on release either a Scroller fling or a settle animation runs, each
 * frame posted as scrollStep and fed through doScroll, ending with the offset back at zero.
 * Changing listeners hear of every change of currentItem, scrolling listeners once at the start
 * and once at the end of a movement. The adapter's observer re-clamps the selection and drops the
 * cached item height.
 */
package com.quateren.vyuan.view.scroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: draws the adapter's item views around the current item, scrolls and
 * flings by touch and always settles on one item.
 */
public class ScrollView extends View {

    /** Items shown at once; the current one sits in the middle. */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the settle and tap-to-item animations.
     */
    private static final int SETTLE_DURATION = 300;

    private ScrollViewAdapter viewAdapter;
    private int currentItem = 0;
    /** Pixel offset of the items from their rest position; positive moves them down. */
    private int scrollingOffset = 0;
    /**
     * Cached natural height of one item; 0 means not yet measured, and adapter changes reset it.
     */
    private int itemHeight = 0;

    private boolean drawShadows = true;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private final Paint linePaint = new Paint();
    private int lineHeight = 0;
    /**
     * Fraction of the view width the selection lines span, centred.
     */
    private float lineWidthRatio = 1f;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Scroller position at the previous frame; each frame scrolls by the difference, so it is
     * reset to 0 whenever a new animation starts at 0.
     */
    private int lastScrollerY;
    /**
     * Marks the running animation as a fling, which hands over to settle when it stops; a settle
     * or tap animation ends with finishScrolling instead.
     */
    private boolean isFling;
    /**
     * True between onScrollingStarted and onScrollingFinished, so each is sent once per movement.
     */
    private boolean isScrollingPerformed;
    private boolean isDragging;
    private float lastTouchY;
    /**
     * Where the finger went down; dragging starts only after moving more than touchSlop pixels
     * from here.
     */
    private float downY;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /** One reused item view: items are measured and drawn one after another. */
    private View convertView;

    private final List<OnScrollChangedListener> changingListeners = new ArrayList<OnScrollChangedListener>();
    private final List<OnScrollScrollListener> scrollingListeners = new ArrayList<OnScrollScrollListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-clamps the current item to the new count and clears the offset.
            setCurrentItem(currentItem);
            itemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        // Each shadow runs from the first colour at the view's edge to the second next to the
        // middle slot.
        int[] shadowColors = new int[] { 0xCCFFFFFF, 0x00FFFFFF };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        linePaint.setStyle(Paint.Style.FILL);
    }

    public void setWheelBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /**
     * Two selection lines of the given height and colour frame the current item; they span the
     * given fraction of the width, centred.
     */
    public void setLineSelector(int height, int color, float widthRatio) {
        lineHeight = height;
        linePaint.setColor(color);
        lineWidthRatio = widthRatio;
        invalidate();
    }

    public void setViewAdapter(ScrollViewAdapter adapter) {
        if (viewAdapter != null) {
            // The old adapter must stop notifying this view.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        // A view built by the old adapter is not handed to the new one.
        convertView = null;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // A running animation is stopped and the scrolling listeners told it finished.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            finishScrolling();
        }
        scrollingOffset = 0;
        dataObserver.onChanged();
    }

    public ScrollViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the index at once, clamped to the adapter's range.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // Example: with 10 items, 15 gives 9 and -3 gives 0; an empty adapter gives 0. Listeners
        // hear only of a real change, but the offset is cleared either way.
        int newItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        scrollingOffset = 0;
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            notifyChangingListeners(old, newItem);
        }
        invalidate();
    }

    public void addChangingListener(OnScrollChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnScrollScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterating a copy lets a listener add listeners while being notified.
        for (OnScrollChangedListener listener : new ArrayList<OnScrollChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int index) {
        // The adapter may refill and return the previous view, so a view from this call is only
        // good until the next call.
        convertView = viewAdapter.getItem(index, convertView, null);
        return convertView;
    }

    private int getItemHeight() {
        // Measured once, at natural size, from the current item; kept at least 1 so the cache
        // holds and nothing divides by zero.
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(currentItem);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            itemHeight = Math.max(1, view.getMeasuredHeight());
        }
        // With no items the slot height falls back to a fifth of the view.
        return itemHeight == 0 ? getHeight() / VISIBLE_ITEMS : itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the current item's natural width plus padding; height is five slots plus
        // padding, e.g. 200 for 40 pixel items, and resolveSize lets the parent's spec decide.
        int width = getSuggestedMinimumWidth();
        if (getItemsCount() > 0) {
            View view = getItemView(currentItem);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            width = Math.max(width, view.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
        }
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int width = getWidth();
        int ih = getItemHeight();
        // Top of the middle slot: a 200 pixel view with 40 pixel items gives 80.
        int centerTop = (getHeight() - ih) / 2;
        if (count > 0 && ih > 0) {
            // Three items each side, one more than fit beside the middle, so an item sliding in at
            // an edge while scrolling is already drawn.
            int half = VISIBLE_ITEMS / 2 + 1;
            int widthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY);
            for (int i = currentItem - half; i <= currentItem + half; i++) {
                if (i < 0 || i >= count) {
                    continue;
                }
                View view = getItemView(i);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), ih);
                canvas.save();
                // Example: current 5, item 4, slot 40, middle top 80 and offset 10 place item 4 at
                // 50.
                canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * ih + scrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        if (lineHeight > 0) {
            float lineWidth = width * lineWidthRatio;
            float left = (width - lineWidth) / 2;
            // One line sits just above the middle slot and one just below it.
            canvas.drawRect(left, centerTop - lineHeight, left + lineWidth, centerTop, linePaint);
            canvas.drawRect(left, centerTop + ih, left + lineWidth, centerTop + ih + lineHeight, linePaint);
        }
        if (drawShadows) {
            // The shadows cover everything above and below the middle slot.
            topShadow.setBounds(0, 0, width, centerTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, centerTop + ih, width, getHeight());
            bottomShadow.draw(canvas);
        }
    }

    /**
     * Moves the items by dy pixels; the current item follows the item nearest the centre, and
     * the ends of the list stop the movement. Returns false once an end is reached.
     */
    private boolean doScroll(int dy) {
        int ih = getItemHeight();
        int count = getItemsCount();
        if (ih <= 0 || count == 0) {
            return false;
        }
        // Example: slot 40, offset 0 and dy 25 give 25, past half a slot, so the previous item
        // becomes current with offset -15.
        scrollingOffset += dy;
        int newItem = currentItem;
        while (scrollingOffset > ih / 2 && newItem > 0) {
            newItem--;
            scrollingOffset -= ih;
        }
        while (scrollingOffset < -ih / 2 && newItem < count - 1) {
            newItem++;
            scrollingOffset += ih;
        }
        boolean inRange = true;
        // At the first item only offsets up to zero are kept and at the last only from zero up, so
        // a drag or fling past an end is pinned there.
        if ((newItem == 0 && scrollingOffset > 0) || (newItem == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            inRange = false;
        }
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            notifyChangingListeners(old, newItem);
        }
        invalidate();
        return inRange;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnScrollScrollListener listener : new ArrayList<OnScrollScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnScrollScrollListener listener : new ArrayList<OnScrollScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * Animates the remaining offset away so the current item rests in the middle.
     */
    private void settle() {
        isFling = false;
        if (scrollingOffset != 0) {
            lastScrollerY = 0;
            // Scrolling by minus the offset brings it to zero: an offset of 12 is animated back by
            // -12, staying within half a slot so the item does not change.
            scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
            animateScroll();
        } else {
            finishScrolling();
        }
    }

    /**
     * One animation frame of a fling or settle; it runs on the frame clock, drawn or not.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Each frame applies only the movement since the previous frame.
            boolean inRange = doScroll(y - lastScrollerY);
            lastScrollerY = y;
            // A fling that reaches an end stops at once instead of pressing against it.
            if (isFling && !inRange) {
                scroller.forceFinished(true);
                more = false;
            }
            if (more && !scroller.isFinished()) {
                animateScroll();
            } else if (isFling) {
                settle();
            } else {
                finishScrolling();
            }
        }
    };

    private void animateScroll() {
        // Removing first keeps at most one step pending.
        removeCallbacks(scrollStep);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (getParent() != null) {
                // Stops parents such as scrolling lists from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            scroller.forceFinished(true);
            // A touch during a running movement stops the animation and drags at once, skipping
            // the slop.
            isDragging = isScrollingPerformed;
            lastTouchY = downY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
                // The wheel follows the finger from where it touched down.
                isDragging = true;
                startScrolling();
            }
            if (isDragging) {
                // Whole pixels only; advancing lastTouchY by dy rather than to the finger keeps
                // the remainder, e.g. from 100 to 103.7 moves 3 and keeps 0.7 for the next move.
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    doScroll(dy);
                    lastTouchY += dy;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isDragging) {
                // Pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    isFling = true;
                    lastScrollerY = 0;
                    // The fling range is effectively unbounded; the end check in doScroll is what
                    // stops it.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    animateScroll();
                } else {
                    settle();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap on another item scrolls it to the middle.
                int ih = getItemHeight();
                // Floor rather than a cast, so taps above the middle round down: with height 200
                // and slot 40, y 170 gives 2 items down and y 30 gives -2, where a cast would give
                // -1.
                int items = (int) Math.floor((event.getY() - (getHeight() - ih) / 2f) / ih);
                int target = Math.max(0, Math.min(currentItem + items, getItemsCount() - 1));
                if (target != currentItem) {
                    startScrolling();
                    isFling = false;
                    lastScrollerY = 0;
                    // Two slots down needs -80 pixels; the current offset is taken off so the
                    // target ends centred. isFling is false, so this ends with finishScrolling.
                    scroller.startScroll(0, 0, 0, (currentItem - target) * ih - scrollingOffset, SETTLE_DURATION);
                    animateScroll();
                }
            }
            isDragging = false;
            // The tracker is released after each gesture and obtained again on the next event.
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }
}
