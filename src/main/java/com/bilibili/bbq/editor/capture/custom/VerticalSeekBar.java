/*
 * Draws a vertical slider: a white line down the horizontal center and a bitmap thumb, with
 * progress running from 0 at the bottom to max at the top. onMeasure and setProgress place the
 * thumb from progress, and setProgress reports the change with fromUser false. A touch starts
 * tracking only when the press lands inside the thumb. Later moves go through moveThumbTo, which
 * maps the touch y back to progress and reports with fromUser true. thumbRect is shared state that
 * onDraw paints and isTouchOnThumb hit-tests.
 */
package com.bilibili.bbq.editor.capture.custom;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.common.DensityUtils;


public class VerticalSeekBar extends View {

    /**
     * onStartTrackingTouch fires only when a press lands on the thumb. onStopTrackingTouch fires
     * on every up or cancel the view receives, even if tracking never started.
     */
    public interface OnSeekChangeListener {
        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private Paint bitmapPaint;
    private Bitmap thumbBitmap;
    private Context context;
    private Resources resources;
    private int viewWidth, viewHeight;
    /**
     * Side of the square thumb in pixels, converted from 18 dp. halfThumbSize is used to center
     * the thumb under the finger.
     */
    private int thumbSize, halfThumbSize;
    /**
     * thumbSrcRect spans the whole bitmap, so drawing scales it into thumbRect, a thumbSize
     * square.
     */
    private Rect thumbSrcRect, thumbRect;
    private boolean tracking;
    /**
     * lastProgress always mirrors progress after an update and only feeds the unchanged-value
     * check in setProgress.
     */
    private int progress, lastProgress, max = 100;
    private Paint linePaint;
    private OnSeekChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        thumbSize = DensityUtils.dp2px(this.context, 18.0F);
        halfThumbSize = thumbSize / 2;
        // Must be set before init, because loadThumbBitmap reads resources.
        resources = context.getResources();
        init(context);
    }

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(1);

        initBitmapPaint();
        loadThumbBitmap();

        thumbSrcRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        thumbRect = new Rect();
    }

    private void initBitmapPaint() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置为true，提高图形的采样质量
        bitmapPaint.setFilterBitmap(true);
        // 设置为true，提高图像的采样精度
        bitmapPaint.setDither(true);
    }

    private void loadThumbBitmap() {
        thumbBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.upper_capture_exposure_seekbar_thumb)).getBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        //设置滑块的rect
        thumbRect.left = (viewWidth - thumbSize) / 2;
        thumbRect.right = (viewWidth + thumbSize) / 2;
        // Progress maps linearly onto the free travel viewHeight - thumbSize, with max at top 0.
        // For example, height 254, thumb 54 and progress 50 of 100 give top 100 and bottom 154.
        // Since this runs on every measure, a progress set before the view had a size is placed
        // here.
        thumbRect.top = (int) ((1 - (float) progress / max) * (viewHeight - thumbSize));
        thumbRect.bottom = thumbRect.top + thumbSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画中间下半部分的线
        canvas.drawLine(viewWidth / 2, viewHeight, viewWidth / 2, thumbRect.bottom, linePaint);
        canvas.drawLine(viewWidth / 2, thumbRect.top, viewWidth / 2, 0, linePaint);
        //画滑块
        canvas.drawBitmap(thumbBitmap, thumbSrcRect, thumbRect, bitmapPaint);
    }

    public void setSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // A repeated value fires no callback. The value is not clamped to 0..max, and setMax does
        // not move the thumb until the next measure or progress change.
        if (lastProgress == progress)
            return;
        this.progress = progress;
        lastProgress = this.progress;
        thumbRect.top = (int) ((1 - (float) this.progress / max) * (viewHeight - thumbSize));
        thumbRect.bottom = thumbRect.top + thumbSize;

        if (listener != null)
            listener.onProgressChanged(this, this.progress, false);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                // A press outside the thumb falls through to the default View handling instead of
                // being consumed.
                if (isTouchOnThumb(event.getX(), event.getY())) {
                    tracking = true;
                    if (listener != null)
                        listener.onStartTrackingTouch(this);
                    moveThumbTo(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                tracking = false;
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumbTo(event);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumbTo(MotionEvent event) {
        //上下边界计算
        if (event.getY() <= halfThumbSize) {
            thumbRect.top = 0;
            thumbRect.bottom = thumbSize;
            progress = max;
            lastProgress = progress;
            if (listener != null)
                listener.onProgressChanged(this, progress, true);
            invalidate();
            return;
        } else if (event.getY() >= viewHeight - halfThumbSize) {
            thumbRect.bottom = viewHeight;
            thumbRect.top = thumbRect.bottom - thumbSize;
            progress = 0;
            lastProgress = progress;
            if (listener != null)
                listener.onProgressChanged(this, progress, true);
            invalidate();
            return;
        }

        thumbRect.top = (int) event.getY() - halfThumbSize;
        thumbRect.bottom = (int) event.getY() + halfThumbSize;
        // Inverts the placement formula from the thumb center. With height 254 and thumb 54, a
        // touch at y 127 gives (254-27-127)/200*100 = 50. The cast truncates.
        progress = (int) (((float) (viewHeight - halfThumbSize - thumbRect.centerY()) / (viewHeight - thumbSize)) * max);
        lastProgress = progress;

        if (listener != null)
            listener.onProgressChanged(this, progress, true);
        invalidate();
    }

    private boolean isTouchOnThumb(float x, float y) {
        // Bounds are inclusive, so a touch exactly on the thumb's edge counts as a hit.
        boolean isTouchOnThumbX = x >= thumbRect.left && x <= thumbRect.right;
        boolean isTouchOnThumbY = y >= thumbRect.top && y <= thumbRect.bottom;
        return isTouchOnThumbX && isTouchOnThumbY;
    }
}
