/*
 * Extends a RecyclerView so that scroll distance left unconsumed during nested scrolling is
 * reported to one optional listener before the normal nested-scroll dispatch runs.
 */
package com.bilibili.bbq.notification.widget;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.RecyclerView;

public class OverScrollRecyclerView extends RecyclerView {

    public interface OverScrollListener {
        void onOverScroll(OverScrollRecyclerView recyclerView, int velocityX, int velocityY);
    }

    private OverScrollListener overScrollListener;

    public OverScrollRecyclerView(Context context) {
        super(context);
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Nothing is reported when both unconsumed values are zero or no listener is set. For example,
     * a drag of 30 pixels at the list end with 0 consumed gives dyUnconsumed 30, which the
     * listener receives as velocityY 30 before super passes the scroll on.
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        if ((dxUnconsumed != 0 || dyUnconsumed != 0) && overScrollListener != null) {
            overScrollListener.onOverScroll(this, dxUnconsumed, dyUnconsumed);
        }
        return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one; passing null stops
     * reporting.
     */
    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

}
