/*
 * ViewPager that ignores touch paging unless setScrollble(true) is called, and it starts out
 * non-scrollable.
 */
package com.bilibili.bbq.editor.test;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean scrollable = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrollable is false the && short-circuits, so super never sees the event and the
        // pager neither intercepts nor handles swipes. Calls to setCurrentItem still change pages.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    /***
     * 设置viewpager是否能滚动，如果能滚动，则为true
     */
    public void setScrollble(boolean scrollble) {
        this.scrollable = scrollble;
    }
}
