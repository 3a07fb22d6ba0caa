package com.bilibili.bbq.baseui.widget.viewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import tv.danmaku.android.log.BLog;

/**
 * Pager that can turn off touch input, refuse rightward drags on the first page, and force
 * interception for one chosen page.
 */
public class TouchControlledViewPager extends DoveViewPager {

    private float downX;
    private float downY;
    private int touchSlop;

    private boolean userInputEnabled = true;
    private boolean limitLeftEdge = false;
    private int interceptItem = -1;

    public TouchControlledViewPager(Context context) {
        super(context);
        initTouchSlop();
    }

    public TouchControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledPagingTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down position is stored here, before interception runs, so later moves compare
        // against the start of the gesture even when a child takes the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!isUserInputEnabled()) {
                return false;
            } else if (isLeftEdgeLimited() && (ev.getX() - downX > 0)) {//无法滑动
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            BLog.wfmt("TouchControlledViewPager", "onInterceptTouchEvent...e=%s", e.fillInStackTrace().toString());
            return false;
        }
    }

    private boolean isLeftEdgeLimited() {
        return limitLeftEdge && getCurrentItem() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!isUserInputEnabled()) {
                return false;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            BLog.wfmt("TouchControlledViewPager", "onTouchEvent...e=%s", e.fillInStackTrace().toString());
            return false;
        }
    }

    public void setLimitLeftEdgeTouchEvent(boolean limit) {
        limitLeftEdge = limit;
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    /**
     * 设置是否拦截某一页的横向滚动
     */
    public void setInterceptItemScroll(int index) {
        interceptItem = index;
    }

    @Override
    protected boolean canInterceptScroll(int currentItem, int dx) {
        // A negative index, a missing adapter or an index past the page count all fall back to the
        // default check.
        if (interceptItem < 0) {
            return super.canInterceptScroll(currentItem, dx);
        }
        if (getAdapter() == null || interceptItem >= getAdapter().getCount()) {
            return super.canInterceptScroll(currentItem, dx);
        }
        if (currentItem == interceptItem) {
            return true;
        } else {
            return super.canInterceptScroll(currentItem, dx);
        }
    }

    @Override
    protected boolean canInterceptFling(int currentItem, int velocityX) {
        if (interceptItem < 0) {
            return super.canInterceptFling(currentItem, velocityX);
        }
        if (getAdapter() == null || interceptItem >= getAdapter().getCount()) {
            return super.canInterceptFling(currentItem, velocityX);
        }
        if (currentItem == interceptItem) {
            return true;
        } else {
            return super.canInterceptFling(currentItem, velocityX);
        }
    }

    @Override
    protected boolean isMostlyHorizontalDrag(float dx, float dy) {
        // 认定为横向放大2倍时，才返回true
        return dx > dy * 2f;
    }

    @Override
    protected boolean isMostlyHorizontalFling(float dx, float dy) {
        // 认定为横向放大2倍时，才返回true
        return dx > dy * 2f;
    }
}
