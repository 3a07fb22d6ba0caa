/*
 * Takes up either the activity bar height or no height, depending on a check of whether the
 * keyboard is showing. The type flags decide whether the check runs and which result gives the
 * height. On the first enabled measure, and whenever the check's result changes, the view resets
 * its background and tells the listener the new height and state, all from inside onMeasure.
 */
package com.bilibili.bbq.jplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import com.bilibili.qing.R;

public class TabPaddingView extends View {

    public interface LayoutChangeListener {
        void onLayoutChanged(int height, int keyboardShowing);
    }

    private int type = 0; // flags: 0x4 enables, 0x2 inverts the check, 0x8 sets the background
    /**
     * Starts at -1, so the first enabled measure always counts as a change and notifies the
     * listener.
     */
    private int lastState = -1;
    private LayoutChangeListener listener;
    private int activityBarHeight;

    public TabPaddingView(Context context) {
        this(context, null);
    }

    public TabPaddingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPaddingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activityBarHeight = (int) getResources().getDimension(R.dimen.bbq_activity_bar_height);
        if (attrs != null) {
            // The type attribute is read only when attributes are given; code-created views keep 0
            // until setType is called.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TabPaddingView);
            type = arr.getInteger(R.styleable.TabPaddingView_type, 0);
            arr.recycle();
        }
    }

    /**
     * invalidate only redraws, so the new type takes effect at the next measure pass.
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stays 0 when type lacks the 0x4 flag, so the view measures to zero height and never
        // notifies.
        int visibilityState = 0;
        if (type != 0) {
            if ((type & 0x4) != 0) {
                int savedState = lastState;
                // getContext() must be an Activity; this cast sits outside the try in
                // isKeyboardShowing.
                boolean keyboardShowing = isKeyboardShowing((Activity) getContext(), activityBarHeight);
                if(keyboardShowing){
                    lastState = 1;
                }else{
                    lastState = 0;
                }
                if((type&0x2) == 0){
                    visibilityState = !keyboardShowing ? activityBarHeight : 0;
                }else{
                    visibilityState = keyboardShowing ? activityBarHeight : 0;
                }
                // The background is reset, and the listener is called, only when the keyboard
                // state differs from the last measure.
                if(savedState != lastState){
                    setBackgroundColor(0);
                    if ((type & 0x8) != 0){
                        setBackground(getResources().getDrawable(R.drawable.bbq_bg_bottom_tab));
                    }
                    notifyLayoutChanged(visibilityState, lastState);
                }
            }

        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), visibilityState);
    }

    private void notifyLayoutChanged(int visibility, int keyboardShowing) {
        if(listener != null){
            listener.onLayoutChanged(visibility, keyboardShowing);
        }
    }

    /**
     * Compares the visible frame's width with its height minus the bar height. A 1080×2200 frame
     * with a 150 px bar gives 1080 / 2050 ≈ 0.527, which is below 0.5625, so the result is true. A
     * 1080×2000 frame gives 0.584, so the result is false. Any exception gives false.
     */
    public static boolean isKeyboardShowing(Activity activity, int mActionBarHeight) {
        try {
            final Rect displayRect = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRect);
            float ratio = displayRect.width() * 1.0f / (displayRect.height() - mActionBarHeight);
            if (ratio < 0.5625f)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
