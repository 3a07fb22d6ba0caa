/*
 * FrameLayout whose own onTouchEvent always returns false, so any touch its children leave
 * unclaimed goes back up to the parent instead of stopping here.
 */
package com.bilibili.bbq.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LoginGuideView extends FrameLayout {
    public LoginGuideView(Context context) {
        super(context);
    }

    public LoginGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
