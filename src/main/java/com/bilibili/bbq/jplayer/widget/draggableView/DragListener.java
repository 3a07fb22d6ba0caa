package com.bilibili.bbq.jplayer.widget.draggableView;

import android.view.View;

/**
 * Listener of a {@link DraggableLayout}: drag start, progress (0..1 of the layout height), settle
 * back to the top, capture past the threshold and release before the activity finishes. By
 * default a capture closes the layout.
 */
public abstract class DragListener {
    public abstract void onDragStart();

    public abstract void onDragRelease();

    public abstract void onDragSettle();

    public abstract void onDragProgress(float verticalProgress);

    public void onDragCaptured(DraggableLayout draggableLayout, View draggingView, int pointX, int pointY) {
        draggableLayout.close();
    }
}
