/*
 * A RecyclerView that makes its own decision about intercepting a move gesture. It tracks the
 * pointer from ACTION_DOWN and checks that this pointer is still present before reading its
 * coordinates. It then requires movement past the touch slop along a scrollable axis before
 * letting RecyclerView take over.
 */
package com.bilibili.bbq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拦截触摸事件前先检查指针索引，避免 Invalid pointerIndex 异常
 */
public class HorizontalScrollableChildRecyclerView extends RecyclerView {
    private int lastX;
    private int lastY;
    private int activePointerId = -1;

    public HorizontalScrollableChildRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalScrollableChildRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollableChildRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down coordinates are rounded to the nearest pixel and are not updated on
                // later moves, so dx and dy below measure from the down point.
                activePointerId = ev.getPointerId(0);
                lastX = (int) (ev.getX() + 0.5f);
                lastY = (int) (ev.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointIndex = ev.findPointerIndex(activePointerId);
                if (pointIndex < 0) {
                    // 此时不需要更新 lastX lastY，因为在ACTION_DOWN时拿到了
                    return false;
                }
                // Read on each move from the view's configuration, in pixels.
                final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                final int x = (int) (ev.getX(pointIndex) + 0.5f);
                final int y = (int) (ev.getY(pointIndex) + 0.5f);
                // Once RecyclerView is already dragging, its own interception logic decides.
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // ---------[横向滑动]开始----
                    final int dx = x - lastX;
                    final int dy = y - lastY;

                    boolean startScroll = false;
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // The view intercepts along an axis only past the touch slop, and only when
                    // that axis dominates, unless the layout manager scrolls both ways. In a
                    // horizontal-only list with a slop of 8, dx 20 and dy 30 fails the dominance
                    // test, so the gesture stays with the children.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    // The same rule applies to the vertical axis. Only when either axis passes is
                    // super consulted, because of short-circuit evaluation, so super sees this
                    // move only in that case.
                    if (canScrollVertically && Math.abs(dy) > touchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // ---------[横向滑动]结束----
                    return startScroll && super.onInterceptTouchEvent(ev);
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
