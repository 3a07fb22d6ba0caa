package com.bilibili.bbq.jplayer.widget.draggableView;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Vertical drag behaviour of a {@link DraggableLayout}: captures the container, scales it as it
 * moves, and on release hands the position to the layout's listener when dragged past a quarter
 * of the range (or flung), else slides it back to the top.
 */
public class DragCallback extends ViewDragHelper.Callback {
    private final DraggableLayout draggableLayout;
    private final View containerView;

    public DragCallback(DraggableLayout draggableLayout, View containerView) {
        this.draggableLayout = draggableLayout;
        this.containerView = containerView;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child == containerView;
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        draggableLayout.notifyDragStart();
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return draggableLayout.getVerticalDraggableRange();
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        return Math.min(Math.max(top, 0), draggableLayout.getVerticalDraggableRange());
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        return left;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        draggableLayout.applyScaleEffect();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        int top = releasedChild.getTop() - draggableLayout.getPaddingTop();
        if (top != 0 && (yvel > 5000
                || top > draggableLayout.getVerticalDraggableRange() * 0.25f * containerView.getScaleX())) {
            draggableLayout.notifyDragPosition(releasedChild.getLeft(), releasedChild.getTop());
        } else {
            draggableLayout.restoreDrag();
        }
    }
}
