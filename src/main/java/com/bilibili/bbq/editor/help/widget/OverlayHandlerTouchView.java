/*
 * A LinearLayout that stops its parent from intercepting touches, and declares a listener
 * interface for overlay range updates.
 */
package com.bilibili.bbq.editor.help.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class OverlayHandlerTouchView extends LinearLayout {

    public OverlayHandlerTouchView(Context context) {
        super(context);
    }

    public OverlayHandlerTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayHandlerTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asks the parent not to intercept on every event, so a scrolling parent cannot take a gesture
     * started here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reports a start and end time, a track index, and the matching start and end x positions.
     */
    public interface OverlayUpdateListener {
        void onOverlayUpdate(long startTime, long endTime, int track, int startX, int endX);
    }

}
