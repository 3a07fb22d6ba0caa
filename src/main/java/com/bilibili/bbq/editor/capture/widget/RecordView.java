/*
 * Draws a filled rounded rectangle that serves as a record button, and turns touch input into
 * press, tap, long-press, drag and release callbacks for its listeners. A GestureDetector subclass
 * handles press, tap and long press through its listener, and also watches move and up/cancel
 * events itself, so it can report drags and releases that only count after a long press. setState
 * animates the button's width, height and corner radius between the sizes read from XML
 * attributes, and onDraw paints the current animated values. Listeners are kept in a list and
 * notified newest first.
 */
package com.bilibili.bbq.editor.capture.widget;

import com.bilibili.qing.R;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;


import java.util.ArrayList;
import java.util.List;

public class RecordView extends View {
    /**
     * Callbacks for the button's gestures. onRelease is only sent after a long press, and onTap
     * only when no long press happened.
     */
    public interface RecordViewListener {
        void onPress(RecordView recordView);

        void onTap(RecordView recordView);

        void onLongPress(RecordView recordView);

        /**
         * 当按钮长按任意方向时发送通知
         */
        void onDrag(RecordView recordView, float x, float y, float scale);

        void onRelease(RecordView recordView);
    }

    /**
     * Lets the base detector run first, so onLongPress can set longPressed, then adds drag and
     * release handling on top of it.
     */
    private class RecordGestureDetector extends GestureDetector {

        public RecordGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean result = super.onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Drags are reported only while a long press is active. x and y are measured
                    // from the long-press point and are positive when the finger has moved left or
                    // up.
                    if (longPressed) {
                        float x = downX - ev.getX();
                        float y = downY - ev.getY();

                        float offset = Math.abs(y);
                        // Vertical movement of 20 px or less is ignored and does not update the
                        // baseline.
                        if (offset > 20F) {
                            float scale = 1.0F;
                            // The scale compares this offset with the previous baseline. Example:
                            // with the baseline at 60, an offset of 90 gives abs(1 - 1.5) = 0.5,
                            // so the ratio is 0.175.
                            float absY = Math.abs(1F - offset / dragThreshold);
                            float ratioY = absY * 0.35F;
                            // The scale only changes for upward movement. Moving past the baseline
                            // grows it (1.175 in the example), and falling short of it shrinks it.
                            // Downward drags always report 1.0.
                            if (dragThreshold > 0 && y > 0) {
                                if (offset > dragThreshold) {
                                    scale = 1F + ratioY;
                                } else {
                                    scale = 1F - ratioY;
                                }
                            }
                            dispatchDrag(x, y, scale);
                            // Each reported offset becomes the baseline for the next move, so the
                            // scale reflects the change since the last report rather than since
                            // the press.
                            dragThreshold = offset;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Both flags are cleared so the next gesture starts fresh. A release without
                    // an earlier long press sends no callback.
                    if (touchActive) {
                        touchActive = false;
                        if (longPressed) {
                            longPressed = false;
                            dispatchRelease();
                        }
                    }
                    break;
            }
            return result;
        }
    }

    /**
     * Set by onLongPress and cleared on up or cancel. It enables drag reports and suppresses taps.
     */
    private boolean longPressed = false;

    /**
     * Set by onDown and cleared on up or cancel, so taps and long presses only count inside a
     * gesture that this view accepted.
     */
    private boolean touchActive = false;
    private float downY;
    private float downX;
    /**
     * Starts at 20 dp when a long press begins, and after that holds the last reported vertical
     * offset.
     */
    private float dragThreshold;//拖拽基准点
    private RecordGestureDetector gestureDetector;
    private List<RecordViewListener> listeners = new ArrayList<>();

    /**
     * Holds the requested state, not the animation's progress; it changes as soon as the animation
     * starts.
     */
    private boolean expanded = false;
    private float originalWidth;
    private float originalHeight;
    private float targetWidth;
    private float targetHeight;
    private float targetRadius;
    private int buttonColor;

    private float currentWidth;
    private float currentHeight;
    private float currentRadius;

    private RectF rect;
    private Paint paint;
    private ValueAnimator animator;



    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordView);
        // Any size missing from the XML defaults to 0, which draws nothing.
        originalWidth = typedArray.getDimension(R.styleable.RecordView_original_width, 0F);
        originalHeight = typedArray.getDimension(R.styleable.RecordView_original_height, 0F);
        targetWidth = typedArray.getDimension(R.styleable.RecordView_target_width, 0F);
        targetHeight = typedArray.getDimension(R.styleable.RecordView_target_height, 0F);
        targetRadius = typedArray.getDimension(R.styleable.RecordView_target_radius, 0F);
        buttonColor = typedArray.getColor(R.styleable.RecordView_button_color, getResources().getColor(R.color.white));
        typedArray.recycle();

        currentWidth = originalWidth;
        currentHeight = originalHeight;
        // Half of the smaller side makes the initial shape a circle or a pill.
        currentRadius = Math.min(currentHeight, currentWidth) / 2F;

        paint = new Paint();
        rect = new RectF();
        gestureDetector = new RecordGestureDetector(context, gestureListener);

        // onDown returns false unless the view is clickable or long-clickable, so both flags are
        // set here to keep gestures enabled.
        setClickable(true);
        setLongClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // The rectangle is centred in the measured bounds. Setting right = w - left and bottom = h
        // - top keeps it symmetric.
        rect.left = w / 2F - currentWidth / 2F;
        rect.top = h / 2F - currentHeight / 2F;
        rect.right = w - rect.left;
        rect.bottom = h - rect.top;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(buttonColor);
        canvas.drawRoundRect(rect, currentRadius, currentRadius, paint);
    }

    public void setState(boolean state) {
        // Does nothing when the state has not changed, so repeated calls do not restart the
        // animation.
        if (state != expanded) {
            float radius, width, height;
            if (state) {
                radius = targetRadius;
                width = targetWidth;
                height = targetHeight;
            } else {
                radius = Math.min(originalWidth, originalHeight) / 2F;
                width = originalWidth;
                height = originalHeight;
            }

            // The start values are the current animated ones, so a reversal in the middle of an
            // animation continues from the present shape without jumping.
            PropertyValuesHolder radiusProperty = PropertyValuesHolder.ofFloat("radius", currentRadius, radius);
            PropertyValuesHolder widthProperty = PropertyValuesHolder.ofFloat("width", currentWidth, width);
            PropertyValuesHolder heightProperty = PropertyValuesHolder.ofFloat("height", currentHeight, height);
            // Any running animation is ended before being replaced, so two animators never write
            // the size fields at once.
            if(animator != null){
                if(animator.isRunning()){
                    animator.end();
                }
            }
            animator = ValueAnimator.ofPropertyValuesHolder(radiusProperty, widthProperty, heightProperty);
            animator.addUpdateListener(updateListener);
            animator.setDuration(300L);
            animator.start();
            expanded = state;
        }
    }

    public boolean getState() {
        return expanded;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes through the detector, which also produces the drag and release
        // callbacks.
        return gestureDetector.onTouchEvent(event);
    }

    private void dispatchPress() {
        // Listeners are notified in reverse order of registration; the other dispatch methods do
        // the same.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onPress(this);
        }
    }

    private void dispatchTap() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onTap(this);
        }
    }

    private void dispatchLongPress() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onLongPress(this);
        }
    }

    private void dispatchRelease() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onRelease(this);
        }
    }

    private void dispatchDrag(float x, float y, float scale) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onDrag(this, x, y, scale);
        }
    }

    public void addListener(RecordViewListener listener) {
        // A listener that is already registered is ignored, so it is notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps that end a long press are not reported.
            if (touchActive && !longPressed) {
                dispatchTap();
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (touchActive) {
                longPressed = true;
                downX = e.getX();
                downY = e.getY();
                // The 20 dp starting baseline is converted to pixels with the display density; for
                // example, density 3 gives 60 px.
                dragThreshold = getContext().getResources().getDisplayMetrics().density * 20F;
                dispatchLongPress();
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here stops the detector from treating the gesture as started, so
            // none of the callbacks fire.
            if (!isClickable() && !isLongClickable()) {
                return false;
            }
            touchActive = true;
            dispatchPress();
            return true;
        }
    };

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The names must match the PropertyValuesHolder names created in setState.
            currentRadius = (float) animation.getAnimatedValue("radius");
            currentWidth = (float) animation.getAnimatedValue("width");
            currentHeight = (float) animation.getAnimatedValue("height");
            invalidate();
        }
    };

}
