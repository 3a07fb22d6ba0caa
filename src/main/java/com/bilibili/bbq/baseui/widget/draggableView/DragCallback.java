package com.bilibili.bbq.baseui.widget.draggableView;

import android.view.View;

/**
 * The DragListener a DraggableLayout uses unless one is set: closes the activity once a drag is
 * released past its threshold. Subclasses override the steps they react to.
 */
public class DragCallback implements DragListener {
    private boolean isVertical;

    public DragCallback() {
        this(true);
    }

    public DragCallback(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public boolean isVertical() {
        return isVertical;
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragOffset(float dragOffset) {
    }

    @Override
    public void onPositionChanged(DraggableLayout draggableLayout, View containerView, int left, int top) {
        draggableLayout.finishActivity();
    }

    @Override
    public void onDragClose() {
    }

    @Override
    public void onDragRestore() {
    }
}
