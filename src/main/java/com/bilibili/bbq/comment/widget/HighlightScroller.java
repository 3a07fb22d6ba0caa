/*
 * Smooth-scrolls a RecyclerView to a target row, then flashes that row's mask view. onStart
 * records the target. onStop flashes it at once if the list is already idle; otherwise it sets
 * pendingHighlight so the scroll listener flashes it when the state next turns idle.
 * highlightEnabled only gates the flash, and the pending state is cleared either way.
 */
package com.bilibili.bbq.comment.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.bilibili.qing.R;

public class HighlightScroller extends LinearSmoothScroller {

    /**
     * Stays -1 until setPosition is called, and getVerticalSnapPreference() returns it as is.
     */
    private int position = -1;

    /**
     * Adapter position waiting to flash; -1 means none.
     */
    private int pendingPosition = -1;

    private boolean pendingHighlight = false;

    private boolean highlightEnabled = false;

    private RecyclerView recyclerView;

    /**
     * Registered in the constructor. It handles the case where onStop ran while the list was not
     * yet idle.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingHighlight
                    && pendingPosition >= 0) {
                if (highlightEnabled) {
                    //开始闪烁
                    highlightItem(HighlightScroller.this.recyclerView, pendingPosition);
                }
                pendingPosition = -1;
                pendingHighlight = false;
            }
        }
    };

    public HighlightScroller(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * -1 is LinearSmoothScroller.SNAP_TO_START, so by default the target row lines up with the top
     * of the list. 1 snaps to the end, and 0 scrolls only as far as needed.
     */
    @Override
    protected int getVerticalSnapPreference() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHighlightEnabled(boolean success) {
        this.highlightEnabled = success;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // 40ms per inch
        return 40F / displayMetrics.densityDpi;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records the target position as the row to flash later.
        pendingPosition = getTargetPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // getTargetPosition() is -1 when no target was set, so nothing is flashed then.
        if (pendingPosition >= 0) {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                if (highlightEnabled) {
                    //开始闪烁
                    highlightItem(recyclerView, pendingPosition);
                }
                pendingPosition = -1;
            } else {
                //等待滚动结束之后闪烁
                pendingHighlight = true;
            }
        }
    }

    /**
     * Only rows with a bound view holder and a comment_reply_mask child flash; other rows are
     * skipped silently.
     */
    private void highlightItem(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }
        View mask = viewHolder.itemView.findViewById(R.id.comment_reply_mask);
        if (mask == null) {
            return;
        }
        int startColor = recyclerView.getResources().getColor(R.color.transparent);
        int endColor = recyclerView.getResources().getColor(R.color.bbq_comment_item_bg);
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        // One 500 ms run plus one reversed repeat fades from transparent to the item background
        // and back. That takes 1000 ms in all and ends transparent.
        colorAnim.setDuration(500);
        colorAnim.setRepeatCount(1);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.addUpdateListener(animation -> {
            updateBackgroundColor(mask,
                    animation);
        });
        colorAnim.start();
    }

    private static void updateBackgroundColor(View view, ValueAnimator animator) {
        int color = (int) animator.getAnimatedValue();
        view.setBackgroundColor(color);
    }
}
