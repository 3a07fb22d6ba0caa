/*
 * A vertical or horizontal LinearLayoutManager whose smoothScrollToPosition builds a
 * LinearSmoothScroller that takes 50/densityDpi ms per pixel. It delegates the direction to this
 * manager's computeScrollVectorForPosition.
 */
package com.bilibili.bbq.searchv2.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is created for each request and handed to startSmoothScroll.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // At 480 dpi this gives about 0.104 ms per pixel, so 1000px of travel costs roughly
            // 104ms at this base rate.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 返回：滑过1px时经历的时间(ms)
                return 50f / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
