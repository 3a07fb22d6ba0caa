/*
 * A ViewPager that decides, on each intercepted touch, whether a sideways drag or a finger lift
 * belongs to itself or to a child that can still scroll sideways. It can also run one smooth page
 * change with a chosen duration. onInterceptTouchEvent records the down point. On moves past the
 * paging slop it calls the overridable direction and intercept checks, which by default walk the
 * child tree through canScroll. setCurrentItem with a duration swaps ViewPager's private scroller
 * for DurationScroller by reflection, and sets scrollDuration only while that call runs.
 */
package com.bilibili.bbq.baseui.widget.viewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose subclasses decide when a horizontal drag or fling belongs to the pager rather
 * than to a scrollable child, and which can page with a given scroll duration.
 */
public class DoveViewPager extends ViewPager {

    /** A page listener of this pager. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /** A child that scrolls sideways by itself; the pager leaves drags to it while it has range. */
    public interface ChildScrollable {
        /**
         * Sideways distance the child can still scroll; any value above zero makes canScroll
         * report the child as scrollable, whatever the drag direction.
         */
        int getScrollRange();
    }

    /**
     * Down point of the current gesture, set on ACTION_DOWN; later moves and the lift are measured
     * from it, not from the previous event.
     */
    private float initialX;
    private float initialY;
    /**
     * Latest finger position, the point from which the default intercept checks start their hit
     * test.
     */
    private float lastX;
    private float lastY;
    /**
     * Paging slop from ViewConfiguration; a move within it on both axes goes to ViewPager's own
     * handling unchecked.
     */
    private final int touchSlop;
    /**
     * Duration in milliseconds for scrolls started inside setCurrentItem(item, smooth, duration),
     * and -1 otherwise; DurationScroller treats any value not above zero as no override.
     */
    private int scrollDuration = -1;

    public DoveViewPager(Context context) {
        this(context, null);
    }

    public DoveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = lastX = ev.getX();
                initialY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                lastX = ev.getX();
                lastY = ev.getY();
                float dx = lastX - initialX;
                float adx = Math.abs(dx);
                float ady = Math.abs(lastY - initialY);
                // Example with a slop of 16: a move of dx 30, dy 10 passes the slop, counts as
                // horizontal and is then offered to canInterceptScroll; dx 10, dy 12 stays inside
                // the slop and goes to super unchecked.
                if (adx > touchSlop || ady > touchSlop) {
                    if (!isMostlyHorizontalDrag(adx, ady)) {
                        // Returning false here skips super, so ViewPager does not see this move
                        // for a mostly vertical gesture.
                        return false;
                    }
                    if (!canInterceptScroll(getCurrentItem(), (int) dx)) {
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dx = ev.getX() - initialX;
                float ady = Math.abs(ev.getY() - initialY);
                // On lift, the whole displacement from the down point is handed to
                // canInterceptFling, not a velocity.
                if (isMostlyHorizontalFling(Math.abs(dx), ady) && !canInterceptFling(getCurrentItem(), (int) dx)) {
                    return false;
                }
                break;
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Whether the pager may take a drag of dx on currentItem; by default when no child under the finger can scroll that way. */
    protected boolean canInterceptScroll(int currentItem, int dx) {
        // checkV false keeps the pager itself out of the test, so only the views under the last
        // finger point are asked.
        return !canScroll(this, false, dx, (int) lastX, (int) lastY);
    }

    /** Whether the pager may take a fling towards velocityX on currentItem. */
    protected boolean canInterceptFling(int currentItem, int velocityX) {
        return !canScroll(this, false, velocityX, (int) lastX, (int) lastY);
    }

    protected boolean isMostlyHorizontalDrag(float dx, float dy) {
        return dx > dy;
    }

    protected boolean isMostlyHorizontalFling(float dx, float dy) {
        return dx > dy;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A ChildScrollable with range answers true at once, without checking its children or the
        // drag direction.
        if (checkV && v instanceof ChildScrollable && ((ChildScrollable) v).getScrollRange() > 0) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Children are tried from last to first, so the view drawn on top at that point is
            // asked first; the point is shifted into each child's frame, including the parent's
            // scroll offset.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // A positive dx (finger moving right) asks whether v can scroll towards its start, hence
        // -dx.
        return checkV && v.canScrollHorizontally(-dx);
    }

    /** Pages to item, a smooth scroll taking duration milliseconds. */
    public void setCurrentItem(int item, boolean smoothScroll, int duration) {
        scrollDuration = duration;
        try {
            // The scroller is installed before paging, so any smooth scroll started during this
            // call reads scrollDuration.
            installScroller();
            setCurrentItem(item, smoothScroll);
        } finally {
            // Reset in finally, so drags, flings and plain setCurrentItem calls keep the default
            // duration even if paging throws.
            scrollDuration = -1;
        }
    }

    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Installed once per pager; later calls find DurationScroller already in place and
            // reuse it.
            if (!(field.get(this) instanceof DurationScroller)) {
                Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
                interpolator.setAccessible(true);
                // Reuses ViewPager's static interpolator, so only the duration differs from the
                // default scroller.
                field.set(this, new DurationScroller(getContext(), (Interpolator) interpolator.get(null)));
            }
        } catch (ReflectiveOperationException e) {
            // the default scroller's duration stays
        }
    }

    private class DurationScroller extends Scroller {
        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Reads the outer pager's scrollDuration when the scroll starts: 500 while
            // setCurrentItem(3, true, 500) runs, otherwise the duration ViewPager computed.
            super.startScroll(startX, startY, dx, dy, scrollDuration > 0 ? scrollDuration : duration);
        }
    }
}
