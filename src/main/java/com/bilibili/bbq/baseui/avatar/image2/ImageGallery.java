package com.bilibili.bbq.baseui.avatar.image2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the image viewer: its pages scroll by touch only once enabled (the images are
 * loaded).
 */
public class ImageGallery extends ViewPager {
    private boolean pageScrollEnabled;

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePageScroll(boolean enabled) {
        pageScrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pageScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pageScrollEnabled && super.onTouchEvent(ev);
    }
}
