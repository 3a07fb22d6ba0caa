/*
 * Keeps a ViewPager from paging by user input. While scrollable is false, touch events are neither
 * handled nor intercepted, so child views still receive them; left, right and tab key events never
 * reach ViewPager's key handling whatever scrollable is, and setScrollble changes only touch
 * behaviour.
 */
package com.bilibili.bbq.editor.submit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 禁止ViewPager左右滑动
 */
public class NoScrollViewPager extends ViewPager {

    private boolean scrollable = false;
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrollable false the && short-circuits, so super never starts drag tracking.
        return scrollable && super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_TAB:
                return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setScrollble(boolean enabled) {
        scrollable = enabled;
    }

}
