/*
 * Lets an app bar be pulled below its fully expanded position and springs it back when the gesture
 * ends. Direct drags on the bar go through handleInterceptTouch and handleTouch, and drags on
 * scrolling content arrive through the nested scroll callbacks. Once the offset is at or above 0,
 * both paths move it themselves, by damped amounts via applyOverScroll or by straight subtraction;
 * other positions are left to the base behavior. The intercept pass sets the gesture fields
 * (lastTouchY, activePointerId, isDragging, touchInChild) and the touch pass reads them, so both
 * must see the same gesture. Every offset change goes through applyOffset, which also tells
 * listeners held by OverScrollAppBarLayout, and springBack animates any positive offset back to 0.
 * When the child is an OverScrollAppBarLayout whose flag reports true, each touch and nested
 * scroll override returns at once without calling the base behavior.
 */
package com.bilibili.bbq.space;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 可以滚动出内容的滑动处理类
 */
public class OverScrollAppBarBehavior extends AppBarLayout.Behavior {

    private static final int SCROLL_STATE_IDLE = 1;
    private static final int SCROLL_STATE_TOUCH_SCROLL = 2;
    // nested scroll type for touch input
    private static final int TYPE_TOUCH = 0;

    private int scrollState = 0;
    private FlingRunnable flingRunnable;

    private OverScroller scroller;

    private ValueAnimator offsetAnimator;

    /**
     * Filled from ViewConfiguration on the first touch event; -1 means not yet read.
     */
    private int touchSlop = -1;
    private int lastTouchY;
    /**
     * Id of the pointer whose Y is tracked, or -1 when no gesture is followed; MOVE events are
     * ignored while it is -1 or while that pointer is gone.
     */
    private int activePointerId = -1;
    /**
     * Set on DOWN when the touch lands on a child of the bar that is not VISIBLE; while true, both
     * touch handlers return false and let the event pass.
     */
    private boolean touchInChild;
    /**
     * Becomes true once the pointer moves more than touchSlop from lastTouchY, in either handler;
     * cleared on DOWN in the intercept pass and on UP or CANCEL.
     */
    private boolean isDragging;

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent event) {
        return handleInterceptTouch(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return handleTouch(parent, child, ev);
    }

    public OverScrollAppBarBehavior() {
        super();
    }

    public OverScrollAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps this class's own gesture state in step with interception, then leaves the decision to
     * the base class unless the touch started on a non-visible child.
     */
    public boolean handleInterceptTouch(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (child instanceof OverScrollAppBarLayout && ((OverScrollAppBarLayout)child).isOverScrollEnabled()) {
            return false;
        }

        if (touchSlop < 0) {
            final ViewConfiguration vc = ViewConfiguration.get(parent.getContext());
            touchSlop = vc.getScaledTouchSlop();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                isDragging = false;
                touchInChild = isTouchOnChild(parent, child, x, y);
                // Only a touch inside the bar starts tracking; outside it, activePointerId keeps
                // its earlier value, which UP or CANCEL normally reset to -1.
                if (parent.isPointInChildBounds(child, x, y)) {
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) break;

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) break;

                final int moveY = (int) ev.getY(pointerIndex);
                // Example: with touchSlop 8 and lastTouchY 100, a move to 93 is ignored, while a
                // move to 90 marks the drag and makes 90 the new reference.
                if (Math.abs(moveY - lastTouchY) > touchSlop) {
                    isDragging = true;
                    lastTouchY = moveY;
                }
                break;


            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchInChild = false;
                isDragging = false;
                this.activePointerId = -1;
                break;

            default:
                break;
        }


        // UP and CANCEL cleared touchInChild above, so those events still reach the base class for
        // a gesture that began on a child.
        boolean shouldSkip = false;
        if(touchInChild) {
            shouldSkip = true;
        }

        if(shouldSkip) {
            return false;
        }

        return super.onInterceptTouchEvent(parent, child, ev);
    }

    /**
     * Moves the bar itself while it is at or past full expansion and leaves collapsed positions to
     * the base behavior; returning true without calling super keeps the base class from moving the
     * bar a second time for the same event.
     */
    public boolean handleTouch(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (child instanceof OverScrollAppBarLayout && ((OverScrollAppBarLayout)child).isOverScrollEnabled()) {
            return false;
        }
        if (touchSlop < 0) {
            final ViewConfiguration vc = ViewConfiguration.get(parent.getContext());
            touchSlop = vc.getScaledTouchSlop();
        }

        boolean didTouch = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Repeats the DOWN setup of the intercept pass unless that pass found the touch on
                // a non-visible child.
                if (!touchInChild) {
                    final int x = (int) ev.getX();
                    final int y = (int) ev.getY();
                    if (parent.isPointInChildBounds(child, x, y)) {
                        lastTouchY = y;
                        activePointerId = ev.getPointerId(0);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!touchInChild) {

                    final int activePointerIndex = ev.findPointerIndex(activePointerId);
                    if (activePointerIndex == -1) {
                        break;
                    }

                    final int y = (int) ev.getY(activePointerIndex);
                    // dy is positive when the finger moves up. The first move past the slop drops
                    // the slop from dy so the bar doesn't jump: touchSlop 8, lastTouchY 100 and y
                    // 80 give dy 20, reduced to 12.
                    int dy = lastTouchY - y;

                    if (!isDragging && Math.abs(dy) > touchSlop) {
                        isDragging = true;
                        if (dy > 0) {
                            dy -= touchSlop;
                        } else {
                            dy += touchSlop;
                        }
                    }

                    if (isDragging) {
                        lastTouchY = y;
                        final int curOffset = getTopAndBottomOffset();
                        // Acts only at or past full expansion: pulling down (dy < 0) over-scrolls
                        // with damping, and pushing up subtracts dy directly; with a negative
                        // offset didTouch stays false and the base class handles the move.
                        if (curOffset >= 0) {
                            if (dy < 0) {
                                applyOverScroll(parent, child, dy, curOffset);
                            } else {
                                applyOffset(child, curOffset - dy);
                            }
                            didTouch = true;
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (!touchInChild) {
                    final int offset = getTopAndBottomOffset();
                    // Only a positive offset needs the spring back; at 0 or below, UP goes to the
                    // base class as usual.
                    if (offset > 0) {
                        springBack(parent, child);
                        didTouch = true;
                    }
                }
                touchInChild = false;
                isDragging = false;
                activePointerId = -1;
                break;

            // CANCEL only clears state and leaves any positive offset where it is.
            case MotionEvent.ACTION_CANCEL:
                touchInChild = false;
                isDragging = false;
                activePointerId = -1;
                break;
        }

        boolean shouldSkip = false;
        if (touchInChild) {
            shouldSkip = true;
        }

        if (shouldSkip) {
            return false;
        }


        if(!didTouch) {
            return super.onTouchEvent(parent, child, ev);
        } else {
            return true;
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {

        if (child instanceof OverScrollAppBarLayout && ((OverScrollAppBarLayout)child).isOverScrollEnabled()) {
            return;
        }

        // The base behavior consumes first, so after this dy holds only what it left over.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        dy = dy - consumed[1];
        final int curOffset = getTopAndBottomOffset();
        if (curOffset < 0) {
            return;
        }

        // When content scrolls up while the bar is at or past full expansion, the whole leftover
        // comes off the offset and is marked consumed, so an over-scrolled bar shrinks before the
        // content moves; offset 30 with leftover 10 gives offset 20 and raises consumed[1] by 10.
        if (type == TYPE_TOUCH && dy > 0) {
            applyOffset(child, curOffset - dy);
            consumed[1] += dy;
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {

        if (child instanceof OverScrollAppBarLayout && ((OverScrollAppBarLayout)child).isOverScrollEnabled()) {
            return false;
        }

        if (type == TYPE_TOUCH) {
            scrollState = SCROLL_STATE_TOUCH_SCROLL;
        }
        // A new nested scroll stops any running spring back, so the two don't fight over the
        // offset.
        cancelFling(child);
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        if (child instanceof OverScrollAppBarLayout && ((OverScrollAppBarLayout)child).isOverScrollEnabled()) {
            return;
        }

        final int offset = getTopAndBottomOffset();
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        final int newOffset = getTopAndBottomOffset();
        // newTotal is the unconsumed distance plus how far the base class moved the offset.
        // Example: dyUnconsumed -20, with the base class moving the offset from -10 to 0, gives
        // -20 + 0 + 10 = -10, which is then over-scrolled from 0.
        int newTotal = dyUnconsumed + newOffset - offset;
        if (newOffset < 0) {
            return;
        }
        // Negative totals (pulling down past the content's top) over-scroll with damping; positive
        // ones come straight off the offset.
        if (type == TYPE_TOUCH) {
            if (newTotal < 0) {
                applyOverScroll(coordinatorLayout, child, newTotal, newOffset);
            } else {
                applyOffset(child, newOffset - newTotal);
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {

        if (abl instanceof OverScrollAppBarLayout && ((OverScrollAppBarLayout)abl).isOverScrollEnabled()) {
            return;
        }

        // A touch-driven scroll that ends at or past full expansion springs back; springBack
        // itself marks idle when the offset is already 0.
        if (getTopAndBottomOffset() >= 0 && type == TYPE_TOUCH) {
            springBack(coordinatorLayout, abl);
        } else {
            scrollState = SCROLL_STATE_IDLE;
        }
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    /**
     * Scans the bar's direct children from last to first and reports a hit only on one that is not
     * VISIBLE and contains the point.
     */
    private boolean isTouchOnChild(CoordinatorLayout parent, AppBarLayout child, int x, int y) {
        for (int j = child.getChildCount() - 1; j >= 0; j--) {
            final View view = child.getChildAt(j);
            if (view.getVisibility() != View.VISIBLE && parent.isPointInChildBounds(view, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops any pending fling callback and any running spring-back animation; the animator's
     * listeners are removed before cancel so it stops driving the offset, and the field is cleared
     * either way.
     */
    private void cancelFling(final AppBarLayout appBarLayout) {
        if (flingRunnable != null) {
            appBarLayout.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }
        if (offsetAnimator != null) {
            if (offsetAnimator.isRunning()) {
                offsetAnimator.removeAllUpdateListeners();
                offsetAnimator.cancel();
            }
            offsetAnimator = null;
        }
    }

    /**
     * Turns a negative (downward) distance into a smaller positive offset change. If the offset is
     * still negative, the part needed to reach 0 is taken out first: offset -5 and distance -20
     * start from 0 with -15. The step is newTotal divided by the damping, plus 0.5, truncated
     * toward zero, and subtracted from the offset. Returns the distance as passed in.
     */
    private int applyOverScroll(CoordinatorLayout coordinatorLayout,
                                final AppBarLayout appBarLayout, int newTotal, int topAndBottomOffset) {
        int distance = newTotal;
        if (topAndBottomOffset < 0) {
            newTotal = distance - topAndBottomOffset;
            topAndBottomOffset = 0;
        }
        float offsetDamping = getOverScrollDamping(appBarLayout, topAndBottomOffset, newTotal);
        applyOffset(appBarLayout, topAndBottomOffset - (int) ((newTotal / offsetDamping) + 0.5f));
        return distance;
    }

    /**
     * Animates a positive offset back to 0 over 200 ms, applying each frame through applyOffset;
     * any earlier animation is cancelled first, so only one runs.
     */
    private void springBack(CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout) {
        cancelFling(appBarLayout);
        int topAndBottomOffset = getTopAndBottomOffset();
        if (topAndBottomOffset > 0) {
            offsetAnimator = ValueAnimator.ofInt(topAndBottomOffset, 0);
            offsetAnimator.addUpdateListener(new OffsetAnimatorListener(appBarLayout));
            offsetAnimator.setDuration(200).start();
        } else {
            scrollState = SCROLL_STATE_IDLE;
        }
    }

    /**
     * Moves the offset by scroll within [-total scroll range, 0] and returns how far it moved;
     * positive values collapse the bar. Returns 0 without moving when the bar has no scroll range
     * or sits above 0. Example: range 300, offset -100 and scroll 50 give -150 and return 50;
     * scroll -200 clamps to 0 and returns -100.
     */
    public int scrollBy(CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, int scroll) {
        int consumed = 0;
        final int minOffset = -appBarLayout.getTotalScrollRange();
        final int maxOffset = 0;
        final int currentOffset = getTopAndBottomOffset();
        final int newOffset = currentOffset - scroll;
        if (minOffset != 0 && currentOffset >= minOffset && currentOffset <= maxOffset) {
            int clampedNewOffset = MathUtils.clamp(newOffset, minOffset, maxOffset);
            if (currentOffset != clampedNewOffset) {
                applyOffset(appBarLayout, clampedNewOffset);
                consumed = currentOffset - clampedNewOffset;
            }
        }
        return consumed;
    }

    /**
     * Passing the offset minus the target makes scrollBy land on the target itself, so scroll is
     * an absolute offset here, clamped. Example: range 300, offset -100 and scroll -250 call
     * scrollBy with 150, end at -250 and return 150.
     */
    public int scrollByInverse(CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, int scroll) {
        return scrollBy(coordinatorLayout, appBarLayout, getTopAndBottomOffset() - scroll);
    }

    protected void markScrollIdle(CoordinatorLayout parent, AppBarLayout abl) {
        scrollState = SCROLL_STATE_IDLE;
    }

    /**
     * Damping grows with the square of how far the bar would be past 0, measured in fifths of half
     * the host height. Example: height 400, offset 0 and over -20 give percent 0.5 and damping
     * 1.25, so applyOverScroll moves the bar 15 px; at offset 100 the same pull gives damping 10
     * and a 1 px move.
     */
    private float getOverScrollDamping(View host, int offset, int over) {
        float percent = (offset - over) * 1.f / (host.getHeight() / 2) * 5;
        return percent * percent + 1;
    }

    private class OffsetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private final AppBarLayout appBarLayout;

        public OffsetAnimatorListener(AppBarLayout appBarLayout) {
            this.appBarLayout = appBarLayout;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            applyOffset(appBarLayout, (Integer) animation.getAnimatedValue());
        }
    }

    private class FlingRunnable implements Runnable {
        OverScrollAppBarBehavior owner;
        private CoordinatorLayout parent;
        private AppBarLayout child;
        @Override
        public void run() {
            if (child != null && owner.scroller != null) {
                if (owner.scroller.computeScrollOffset()) {
                    owner.applyOffset(child, owner.scroller.getCurrY());
                    ViewCompat.postOnAnimation(child, this);
                } else {
                    owner.markScrollIdle(parent, child);
                }
            }
        }
    }

    /**
     * Sets the offset and, for an OverScrollAppBarLayout, passes the resulting offset to the
     * listeners it holds; that offset can be positive while over-scrolled. Returns whether the
     * offset changed.
     */
    boolean applyOffset(AppBarLayout child, int offset) {
        boolean offsetChanged = setTopAndBottomOffset(offset);
        if (child instanceof OverScrollAppBarLayout) {
            ((OverScrollAppBarLayout)child).dispatchOffsetChanged(getTopAndBottomOffset());
        }
        return offsetChanged;
    }
}
