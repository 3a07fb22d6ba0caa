/*
 * Reports the scroll distance left unconsumed after nested scrolling to a single registered
 * listener, then passes the scroll on as normal.
 */
package com.bilibili.bbq.videodetail.widget;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.RecyclerView;

public class OverScrollRecyclerView extends RecyclerView {
    public OverScrollRecyclerView(Context context) {
        super(context);
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OverScrollListener {
        void onOverScrolled(OverScrollRecyclerView recyclerView, int dx, int dy);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        // Only nonzero leftovers are reported: dx 0 and dy -12 calls the listener with (0, -12),
        // while a fully consumed scroll or a missing listener calls nothing.
        if ((dxUnconsumed != 0 || dyUnconsumed != 0) && overScrollListener != null) {
            overScrollListener.onOverScrolled(this, dxUnconsumed, dyUnconsumed);
        }
        // The super call always runs, so nested-scroll parents get the same values whether or not
        // the listener fired.
        return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }
    /**
     * Holds one listener; setting a new one replaces the old, and null turns reporting off.
     */
    private OverScrollListener overScrollListener;
    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }
}
