/*
 * Tracks each row's open state in a sparse map keyed by adapter position, and keeps every visible
 * front view's translationX in step with that map. A touch records the row under the finger; once
 * the finger moves sideways past the slop, the list takes the gesture, cancels its own scroll
 * handling and drags the front view within the allowed range. On release the row settles, after a
 * fling or at the nearest state, through moveTo. moveTo writes the map first, then animates an
 * on-screen front view with a Transition that reports to the listener when it ends; rows off
 * screen report at once. syncRows runs after every layout and before every draw, reapplying
 * translations to recycled rows and showing the back view only while the front is displaced.
 */
package com.quateren.vyuan.view.swipe.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.view.swipe.SwipeLayoutListView;

import java.util.HashMap;
import java.util.Map;

/**
 * List whose rows slide their front view sideways to reveal the back view beneath. The swipe mode
 * says which directions a closed row may open to; the left (right) offset is how much of the front
 * view stays in sight when the row is open to the left (right). Load-more and the pull-to-refresh
 * gating come from SwipeLayoutListView.
 */
public class SwipeListView extends SwipeLayoutListView {

    /**
     * getMinTranslation allows leftward travel only for BOTH and LEFT, and getMaxTranslation
     * allows rightward travel only for BOTH and RIGHT; NONE turns swiping off in isSwipeEnabled.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    /**
     * The only action value ever passed to onStartOpen.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private int swipeMode = SWIPE_MODE_NONE;
    private float leftOffset = 0;
    private float rightOffset = 0;
    /**
     * Milliseconds; init replaces zero or a negative value with the platform's short animation
     * time.
     */
    private long animationTime = 0;
    /**
     * When true, a touch scroll of the list closes every open row in onScrollStateChanged.
     */
    private boolean closeAllItemsWhenMoveList = true;
    /**
     * Looked up inside each row; 0 turns swiping off entirely, and a backViewId of 0 skips the
     * back view's visibility toggle.
     */
    private int frontViewId = 0;
    private int backViewId = 0;
    private BaseSwipeListViewListener swipeListViewListener;

    /** Open rows by adapter position: -1 open to the left, 1 open to the right. */
    private final SparseIntArray openedItems = new SparseIntArray();
    /**
     * Front views with a move animation in progress, each mapped to the Transition that reports
     * its end; syncRows leaves these views alone and checkSwipeStart will not grab them.
     */
    private final Map<View, Transition> running = new HashMap<View, Transition>();

    private int touchSlop;
    private int minFlingVelocity;
    /**
     * Mirrors the list's scroll state; a swipe may only start while this is SCROLL_STATE_IDLE.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private VelocityTracker velocityTracker;
    private View touchFront;
    /**
     * Adapter position (header rows removed) of the touched row, the key used in openedItems.
     */
    private int touchPosition;
    /**
     * Reset to the finger's x when a swipe starts, so the drag is measured from there rather than
     * from the down point.
     */
    private float downX;
    private float downY;
    /**
     * Front translation at swipe start, so dragging an already open row continues from its open
     * offset.
     */
    private float startTranslation;
    /**
     * True from swipe start until ACTION_UP or ACTION_CANCEL reaches swipeTouch.
     */
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_NONE);
            leftOffset = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
            rightOffset = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
            animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
            closeAllItemsWhenMoveList = a.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);
            frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
            backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
            a.recycle();
        }
        // Covers both a missing attribute and an explicit 0.
        if (animationTime <= 0) {
            animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        }
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        // Four times the platform minimum, so only a decided fling moves a row a full step; slower
        // releases settle by distance.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setSwipeRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    public boolean isHasOpenedItems() {
        return openedItems.size() > 0;
    }

    public void closeOpenedItems() {
        closeOtherOpenedItems(INVALID_POSITION);
    }

    /**
     * Closes every open row except the one at position.
     */
    public void closeOtherOpenedItems(int position) {
        // Keys are copied first because moveTo deletes entries from openedItems while rows close,
        // which would shift indices under a direct loop.
        int[] positions = new int[openedItems.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = openedItems.keyAt(i);
        }
        for (int p : positions) {
            if (p != position) {
                moveTo(p, 0);
            }
        }
    }

    /**
     * Opens the row at position, to the left unless the mode allows only the right.
     */
    public void openAnimate(int position) {
        // Does nothing with swiping off or for a row already open either way; BOTH and LEFT open
        // to the left (-1), RIGHT opens to the right (1).
        if (swipeMode != SWIPE_MODE_NONE && openedItems.get(position) == 0) {
            moveTo(position, swipeMode == SWIPE_MODE_RIGHT ? 1 : -1);
        }
    }

    private View getFrontView(int position) {
        // Headers come before adapter rows and children start at the first visible position; with
        // 1 header and first visible 3, position 5 is child 5 + 1 - 3 = 3. Off screen, getChildAt
        // gives null.
        View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        return child == null || frontViewId == 0 ? null : child.findViewById(frontViewId);
    }

    private float getTranslation(View front, int state) {
        float width = front != null ? front.getWidth() : getWidth();
        // Open left slides the front left by its width less leftOffset, so leftOffset pixels stay
        // in sight: width 400 and leftOffset 100 give -300. Open right gives width - rightOffset.
        // Without a front view the list's width is used.
        return state < 0 ? -(width - leftOffset) : state > 0 ? width - rightOffset : 0;
    }

    private float getMinTranslation(View front) {
        // The leftmost translation a drag may reach; Math.min keeps it at or below 0, so width 400
        // with leftOffset 500 gives min(0, 100) = 0 and no left travel.
        return swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT ? Math.min(0, getTranslation(front, -1)) : 0;
    }

    private float getMaxTranslation(View front) {
        // Mirror of getMinTranslation: the rightmost reachable translation, at least 0.
        return swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_RIGHT ? Math.max(0, getTranslation(front, 1)) : 0;
    }

    /**
     * Moves the row at position to the state (-1, 0, 1), animated when it is on screen.
     */
    private void moveTo(int position, int state) {
        // The map changes before any animation, so isHasOpenedItems, syncRows and later touches
        // see the new state immediately.
        int oldState = openedItems.get(position);
        if (state == 0) {
            openedItems.delete(position);
        } else {
            openedItems.put(position, state);
        }
        View front = getFrontView(position);
        // With no view on screen there is nothing to animate, so the listener is told now; once
        // the row is laid out again, syncRows gives it the stored translation.
        if (front == null) {
            notifyStateChange(position, oldState, state);
            invalidate();
            return;
        }
        // An earlier move of the same view is finished first so its callbacks fire exactly once,
        // with its own states, before it is replaced.
        Transition old = running.get(front);
        if (old != null) {
            old.finish();
        }
        front.animate().cancel();
        Transition transition = new Transition(front, position, oldState, state);
        running.put(front, transition);
        // The Transition is the animator's listener; onAnimationEnd leads to finish.
        front.animate().translationX(getTranslation(front, state)).setDuration(animationTime).setListener(transition);
    }

    private void notifyStateChange(int position, int oldState, int newState) {
        // Unchanged states report nothing; a switch from -1 straight to 1 calls onClosed(position,
        // false) and then onOpened(position, true).
        if (swipeListViewListener == null || oldState == newState) {
            return;
        }
        if (oldState != 0) {
            swipeListViewListener.onClosed(position, oldState > 0);
        }
        if (newState != 0) {
            swipeListViewListener.onOpened(position, newState > 0);
        }
    }

    /**
     * One per animated move, holding the states to report once the animation stops.
     */
    private class Transition extends AnimatorListenerAdapter {
        private final View front;
        private final int position;
        private final int oldState;
        private final int newState;
        private boolean done;

        Transition(View front, int position, int oldState, int newState) {
            this.front = front;
            this.position = position;
            this.oldState = oldState;
            this.newState = newState;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            finish();
        }

        /**
         * The done flag makes onAnimationEnd and a replacing moveTo report only once between them.
         */
        void finish() {
            if (done) {
                return;
            }
            done = true;
            running.remove(front);
            // The view's animator keeps its listener across animations, so it is cleared here to
            // stop later animations on this view from calling back into this Transition.
            front.animate().setListener(null);
            notifyStateChange(position, oldState, newState);
            // Runs after removing the view from running, so syncRows pins the front at the stored
            // state and updates the back view.
            syncRows();
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before drawing, so a recycled row never shows a frame with the translation of the
        // position it used to show.
        syncRows();
        super.dispatchDraw(canvas);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // After layout has assigned positions to children, so each child's translation matches its
        // new position.
        syncRows();
    }

    /**
     * Recycled rows take the translation of the position they now show; the back view is shown
     * only while the front is moved aside.
     */
    private void syncRows() {
        if (frontViewId != 0) {
            // Adapter position of child 0; child i shows adapter position first + i.
            int first = getFirstVisiblePosition() - getHeaderViewsCount();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                View front = child.findViewById(frontViewId);
                if (front == null) {
                    continue;
                }
                // Animating fronts and the front under the finger are skipped; their translation
                // belongs to the animation or to the drag.
                if (!running.containsKey(front) && !(swiping && front == touchFront)) {
                    float x = getTranslation(front, openedItems.get(first + i));
                    // Written only when different, since this runs before every draw.
                    if (front.getTranslationX() != x) {
                        front.setTranslationX(x);
                    }
                }
                View back = backViewId == 0 ? null : child.findViewById(backViewId);
                // Reads the actual translation, so the back view also shows mid-drag and
                // mid-animation.
                int visibility = front.getTranslationX() != 0 ? View.VISIBLE : View.INVISIBLE;
                // back != front covers the case where both ids resolve to the same view.
                if (back != null && back != front && back.getVisibility() != visibility) {
                    back.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        this.scrollState = scrollState;
        // Only a touch scroll closes rows; flinging and idling do not.
        if (closeAllItemsWhenMoveList && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            closeOpenedItems();
        }
    }

    private boolean isSwipeEnabled() {
        return swipeMode != SWIPE_MODE_NONE && frontViewId != 0;
    }

    private void touchDown(MotionEvent ev) {
        // A down arriving while a swipe is in progress leaves the dragged row and its tracker in
        // place.
        if (swiping) {
            return;
        }
        downX = ev.getX();
        downY = ev.getY();
        touchFront = null;
        // pointToPosition counts headers; subtracting the first visible position gives the child
        // index, subtracting the header count gives the adapter position.
        int position = pointToPosition((int) downX, (int) downY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child != null) {
                touchFront = child.findViewById(frontViewId);
                touchPosition = position - getHeaderViewsCount();
            }
        }
        // One tracker per gesture: the previous one is recycled before a new one is obtained.
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    /**
     * Starts a swipe once the finger has moved sideways more than up or down, in a direction the
     * row may move. Returns true while a swipe is in progress.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        // No swipe without a touched front, while that front is animating, or while the list is
        // scrolling.
        if (touchFront == null || running.containsKey(touchFront) || scrollState != SCROLL_STATE_IDLE) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The move must pass the slop and be more sideways than vertical: with slop 16, dx 20 and
        // dy 25 the gesture stays a list scroll.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        int state = openedItems.get(touchPosition);
        // A closed row starts only toward an allowed direction (mode LEFT, closed row, dx > 0: max
        // is 0, no swipe); an open row may always be dragged, for example back shut.
        if (state == 0 && (dx < 0 ? getMinTranslation(touchFront) == 0 : getMaxTranslation(touchFront) == 0)) {
            return false;
        }
        swiping = true;
        downX = ev.getX();
        startTranslation = touchFront.getTranslationX();
        if (getParent() != null) {
            // Keeps parent views from taking the gesture once the row is being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A CANCEL copy tells the list's own touch handling to drop its pressed state and scroll
        // tracking.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Reported only for a closed row; dx > 0 means opening toward the right.
        if (state == 0 && swipeListViewListener != null) {
            swipeListViewListener.onStartOpen(touchPosition, SWIPE_ACTION_REVEAL, dx > 0);
        }
        return true;
    }

    private void swipeTouch(MotionEvent ev) {
        float min = getMinTranslation(touchFront);
        float max = getMaxTranslation(touchFront);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // For example startTranslation -300 and a 100 px move right give -200, clamped into
            // [min, max].
            touchFront.setTranslationX(Math.max(min, Math.min(max, startTranslation + ev.getX() - downX)));
            return;
        }
        // Other actions, such as extra pointers, are ignored while swiping.
        if (ev.getActionMasked() != MotionEvent.ACTION_UP && ev.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            return;
        }
        // Units of 1000 make the velocity pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getXVelocity();
        float x = touchFront.getTranslationX();
        float target;
        // A fling counts only on ACTION_UP; ACTION_CANCEL always settles by distance. For example
        // a row open left at -300 flung right goes to 0.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
            // A fling moves one step in its direction: closed to open, open to closed.
            target = velocity < 0 ? (startTranslation > 0 ? 0 : min) : (startTranslation < 0 ? 0 : max);
        } else {
            // Otherwise the row goes to the nearest of closed, open left and open right.
            target = 0;
            // Comparisons are strict, so ties go to closed: with min -300 and x -150 both
            // distances are 150 and the row closes.
            if (Math.abs(min - x) < Math.abs(target - x)) {
                target = min;
            }
            if (Math.abs(max - x) < Math.abs(target - x)) {
                target = max;
            }
        }
        // Swipe state is cleared before moveTo so later syncRows calls no longer treat this front
        // as dragged.
        swiping = false;
        touchFront = null;
        // The sign of the target becomes the state: negative is -1, positive is 1, zero closes.
        moveTo(touchPosition, target < 0 ? -1 : target > 0 ? 1 : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSwipeEnabled()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchDown(ev);
            } else if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
                // Returning true takes the rest of the gesture from the row's children, and it
                // then arrives at onTouchEvent.
                if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSwipeEnabled()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Events also arrive here directly when no child took the down, so the same
                // bookkeeping is repeated.
                touchDown(ev);
            } else if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
                if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    checkSwipeStart(ev);
                }
            }
            // Once swiping, every event goes to swipeTouch and the list's own handling is skipped.
            if (swiping) {
                swipeTouch(ev);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
