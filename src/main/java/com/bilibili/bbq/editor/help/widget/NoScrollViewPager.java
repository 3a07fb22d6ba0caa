/*
 * A ViewPager that ignores all swipe touches until scrolling is turned on with setScrollble(true).
 * It also drops DPAD left, DPAD right and Tab key events, so those keys never reach ViewPager's
 * own key handling. All other keys pass through unchanged.
 */
package com.bilibili.bbq.editor.help.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 不可以滑动的viewpager
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Starts false, so a new pager does not respond to swipes.
     */
    private boolean scrollEnabled = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips super entirely while disabled, so ViewPager never sees the touch
        // stream and keeps no drag state.
        return scrollEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_TAB:
                // Returning false without calling super reports these keys as unhandled.
                return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 设置是否可以滑动.
     */
    public void setScrollble(boolean isScrollble) {
        this.scrollEnabled = isScrollble;
    }
}
