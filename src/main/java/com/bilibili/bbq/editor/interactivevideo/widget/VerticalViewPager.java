/*
 * Pages a ViewPager vertically. VerticalPageTransformer lays the pages out vertically, and each
 * touch event is remapped by swapping its axes, scaled to the view's size, before ViewPager's
 * horizontal logic sees it. Scrolling is off until setScroll(true) is called.
 */
package com.bilibili.bbq.editor.interactivevideo.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.common.ErrorLogger;
import app.common.VerticalPageTransformer;

import java.lang.reflect.Field;

public class VerticalViewPager extends ViewPager {

    /**
     * While false, the pager never intercepts its children's touches and does not scroll, but it
     * still consumes touches that reach it.
     */
    private boolean scrollEnabled = false;

    public VerticalViewPager(Context context) {
        this(context, null);
    }


    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new VerticalPageTransformer());

        // Any exception from the field lookup is logged, and construction continues.
        try {
            Field field = getClass().getDeclaredField("mScroller");
            field.setAccessible(true);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            // The event is swapped back afterwards so child views still receive their original
            // coordinates.
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            swapXY(ev);
            return intercepted;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            // The event is not swapped back here because the pager itself consumes it.
            return super.onTouchEvent(swapXY(ev));
        }
        // Returning true while disabled consumes touches that reach the pager, so they do not pass
        // to views behind it.
        return true;
    }

    public void setScroll(boolean enabled) {
        scrollEnabled = enabled;
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Example: in a 1080x1920 view, a touch at (540, 480) becomes (270, 960), since newX = 480
        // / 1920 * 1080 and newY = 540 / 1080 * 1920. The event is changed in place.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

}
