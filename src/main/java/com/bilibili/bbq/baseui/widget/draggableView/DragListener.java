/*
 * Callbacks a DraggableLayout fires as a drag starts, moves, changes position, closes the activity
 * or springs back to rest.
 */
package com.bilibili.bbq.baseui.widget.draggableView;

import android.view.View;

public interface DragListener {
    void onDragStart();

    /**
     * 拖拽的回调中文档
     *
     * @param dragOffset 0~1 的数值
     */
    void onDragOffset(float dragOffset);

    void onPositionChanged(DraggableLayout draggableLayout, View containerView, int left, int top);

    void onDragClose();

    /**
     * 对于视图滑动的控制参见 {@link DraggableLayout#resetPosition()}
     */
    void onDragRestore();
}
