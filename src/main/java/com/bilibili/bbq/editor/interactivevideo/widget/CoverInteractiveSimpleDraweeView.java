/*
 * Shows an interactive-video cover with Fresco's SimpleDraweeView. Its measured height follows the
 * view's width and the drawable's aspect ratio, and confirmed single taps are reported to an
 * optional listener through a GestureDetector that each constructor sets up.
 */
package com.bilibili.bbq.editor.interactivevideo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import tv.danmaku.android.log.BLog;

/**
 * 用于交互视频封面显示
 */
public class CoverInteractiveSimpleDraweeView extends SimpleDraweeView {

    private static final String TAG = CoverInteractiveSimpleDraweeView.class.getSimpleName();

    /**
     * Built in every constructor, so onTouchEvent can always feed it without a null check.
     */
    private GestureDetector gestureDetector;

    private OnSingleTapListener onTouchListener;

    public CoverInteractiveSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initGestureDetector(context);
    }

    public CoverInteractiveSimpleDraweeView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public CoverInteractiveSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 and a 720x1280 drawable give ceil(1080 * 1280 / 720) =
            // 1920.
            int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight()
                    / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                BLog.e(TAG, "onSingleTapConfirmed");
                if (onTouchListener != null) {
                    onTouchListener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    /**
     * Passing null removes the listener; taps are then only logged.
     */
    public void setSimpleOnTouchListener(OnSingleTapListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, but its return value is ignored, so normal view touch
        // handling still runs.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public interface OnSingleTapListener{

        void onSingleTap();

    }
}
