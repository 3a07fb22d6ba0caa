/*
 * Adapts the drag layout to a DoveViewPager: a drag starts only for a clear rightward swipe while
 * the pager is on its first page, so other swipes page normally. Down positions are recorded in
 * dispatchTouchEvent before interception runs.
 */
package com.bilibili.bbq.baseui.widget.draggableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.common.ViewPagerDraggable;

import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager;

public class ViewPagerDraggableLayout extends DraggableLayout {

    private int touchSlop;

    private float lastDownX;
    private float lastDownY;

    public ViewPagerDraggableLayout(Context context) {
        this(context, null);
    }

    public ViewPagerDraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerDraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findDraggableViews() {
        super.findDraggableViews();
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledPagingTouchSlop();

        // Installed before the base setupDragHelper runs, so no default behavior is created;
        // draggableView must be a DoveViewPager.
        setDragCallback(new ViewPagerDraggable(this, (DoveViewPager) draggableView));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownX = ev.getX();
            lastDownY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float moveX = ev.getX();
        float moveY = ev.getY();

        // With a slop of 16, moving 40 right and 10 down qualifies: 40 > 16, 30 < 40, positive,
        // and first page.
        boolean shouldFlingClose = Math.abs(moveX - lastDownX) > touchSlop &&
                Math.abs(moveY - lastDownY) * 3 < Math.abs(moveX - lastDownX) &&
                (moveX - lastDownX) > 0 &&
                ((ViewPagerDraggable) dragCallback).isAtFirstPage();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On down the condition is always false, but the non-short-circuit & still lets the
            // base class feed the down event to the drag helper.
            return super.onInterceptTouchEvent(ev) & shouldFlingClose;
        }

        return shouldFlingClose &&
                super.onInterceptTouchEvent(ev);
    }
}
