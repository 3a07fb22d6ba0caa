/*
 * Frame layout that acts as a nested-scrolling child, turning vertical drags on itself into nested
 * pre-scrolls and flings offered to an ancestor. A down event starts nested scrolling. Each move
 * offers its delta to the parent and scrolls this view by whatever the parent leaves unconsumed.
 * Up or cancel measures velocity, offers a fling if it is fast enough, and ends the nested scroll.
 * The velocity tracker and last raw Y are shared across the events of one gesture, and every
 * NestedScrollingChild method shown delegates to childHelper.
 */
package com.bilibili.bbq.searchv2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.VelocityTrackerCompat;

import tv.danmaku.android.log.BLog;

public class NestBoundLayout extends FrameLayout implements NestedScrollingChild, NestedScrollingParent {

    private NestedScrollingParentHelper parentHelper;
    private NestedScrollingChildHelper childHelper;

    /**
     * Reused output arrays for dispatchNestedPreScroll; consumed[1] receives the part of dy the
     * parent took.
     */
    private final int[] offsetInWindow = new int[2];
    private final int[] consumed = new int[2];

    private VelocityTracker velocityTracker;

    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private boolean dragging;
    /**
     * Raw screen Y of the previous event. Raw coordinates do not shift when this view scrolls
     * itself, so the delta stays true to the finger.
     */
    private int lastRawY;


    public NestBoundLayout(Context context) {
        this(context, null);
    }

    public NestBoundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestBoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean skip = false;
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastRawY = (int) e.getRawY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int y = (int) e.getRawY();
                // The sign is flipped so that moving the finger up gives a positive scroll delta.
                // For example, going from raw Y 500 to 470 gives dy 30.
                int dy = -(y - lastRawY);
                lastRawY = y;
                // The view scrolls itself only when a parent took part, and only by the leftover.
                // For example, dy 30 with 20 consumed scrolls 10. With no parent, nothing scrolls.
                if(dispatchNestedPreScroll(0,dy,consumed,offsetInWindow)){
                    scrollBy(0,dy-consumed[1]);
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The final event is added here because skip prevents the generic add below.
                velocityTracker.addMovement(e);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int pointId = MotionEventCompat.getPointerId(e, actionIndex);
                // Velocity is in pixels per second, capped at maxFlingVelocity and negated to
                // match the sign used for dy.
                float vy = -VelocityTrackerCompat.getYVelocity(velocityTracker, pointId);
                // hand a fast enough fling to the nested scrolling parent
                if ((Math.abs(vy) > minFlingVelocity)) {
                    // The parent first gets a pre-fling. Only if it declines is the fling
                    // dispatched, flagged as consumed by this view.
                    if (!dispatchNestedPreFling(0, vy)) {
                        dispatchNestedFling(0, vy, true);
                        BLog.e("NestBoundLayout","dispatchNestedFling");
                    }
                }
                // Clears the tracker and stops nested scrolling so the next down starts from a
                // clean state.
                endTouch();
                skip = true;
                break;
            }
        }

        // Down and move events are added to the tracker here.
        if (!skip) {
            velocityTracker.addMovement(e);
        }

        return true;
    }


    /**
     * The tracker is cleared rather than recycled, so the same instance serves the next gesture.
     */
    private void endTouch() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll();
    }


    /**
     * The helpers must exist before setNestedScrollingEnabled runs, because that call forwards to
     * childHelper; init is called from the constructor.
     */
    private void init(Context context) {
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        setChildrenDrawingOrderEnabled(true);
        setNestedScrollingEnabled(true);
        // The slop and fling limits come from the platform configuration, already scaled for
        // screen density.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }


}
