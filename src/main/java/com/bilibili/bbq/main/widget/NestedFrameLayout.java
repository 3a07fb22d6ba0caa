/*
 * A FrameLayout that takes part in DoveViewPager's ChildScrollable contract. It reports that it
 * has no scrollable range of its own.
 */
package com.bilibili.bbq.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager;

public class NestedFrameLayout extends FrameLayout implements DoveViewPager.ChildScrollable {
    public NestedFrameLayout(Context context) {
        this(context, null);
    }

    public NestedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A range of zero tells the pager that this child has nothing to scroll.
     */
    @Override
    public int getScrollRange() {
        return 0;
    }
}
