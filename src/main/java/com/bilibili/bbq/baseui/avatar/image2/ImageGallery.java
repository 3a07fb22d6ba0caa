package com.bilibili.bbq.baseui.avatar.image2;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.bbq.editor.submit.widget.NoScrollViewPager;

/**
 * The pager of the image viewer: its pages scroll by touch only once enabled (the images are
 * loaded).
 */
public class ImageGallery extends NoScrollViewPager {

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePageScroll(boolean enabled) {
        setScrollble(enabled);
    }
}
