/*
 * Draws a ring track with one or more progress arcs running clockwise from the top. Committed
 * segments come from the start_rate attribute or setProgresses, and a live segment comes from
 * setProgress. onDraw appends the live value to the list, draws each segment in order with a gap
 * between neighbours, then removes it again. setScale shrinks the ring about the view centre.
 */
package com.bilibili.bbq.editor.capture.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


import java.util.ArrayList;
import java.util.List;

/**
 * 环形进度条，支持多段进度，各段进度之和不超过1
 */
public class CircleProgressView extends View {
    /**
     * Committed segments in draw order; onDraw briefly appends currentProgress as the last entry.
     */
    private List<Float> progresses = new ArrayList<>();
    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    private float currentProgress = 0;
    private int progressColor;
    private int backgroundColor;
    private float barWidth;
    private float gapDegree;
    private float progressScale;
    private float scale;
    /**
     * Share of the ring not yet taken by setProgresses segments; it caps setProgress.
     */
    private float remainingRate = 1.0f;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        progressColor =
                a.getColor(
                        R.styleable.CircleProgressView_progress_color,
                        context.getResources().getColor(R.color.bbq_yellow));
        backgroundColor =
                a.getColor(
                        R.styleable.CircleProgressView_progress_background,
                        context.getResources().getColor(R.color.white_alpha20));
        barWidth = a.getDimension(R.styleable.CircleProgressView_progress_bar_width, 8);
        float startRate = a.getFloat(R.styleable.CircleProgressView_start_rate, 0f);
        if (startRate > 0f) {
            // This segment does not reduce remainingRate; onDraw's clamp of the running total to 1
            // is what bounds it.
            progresses.add(startRate > 1.0f ? 1.0f : startRate);
        }
        gapDegree = a.getFloat(R.styleable.CircleProgressView_gap_degree, 3f);
        progressScale =
                a.getFloat(R.styleable.CircleProgressView_progress_scale, 1f);
        // progressScale only seeds scale; later changes go through setScale with the same 0.1 to 1
        // range.
        if (progressScale < 0.1f) {
            progressScale = 0.1f;
        } else if (progressScale > 1f) {
            progressScale = 1f;
        }
        scale = progressScale;
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int currentWidth = this.getMeasuredWidth();
        int currentHeight = this.getMeasuredHeight();
        // Insets by half the stroke so the ring stays inside the view and shrinks with scale.
        // Width 100, barWidth 8 and scale 1 give left 4 and right 96, so the 8-wide stroke spans 0
        // to 100; scale 0.5 gives 29 to 71.
        arcRect.left = (currentWidth + barWidth - (currentWidth * scale)) / 2;
        arcRect.top = (currentHeight + barWidth - (currentHeight * scale)) / 2;
        arcRect.right = currentWidth - arcRect.left;
        arcRect.bottom = currentHeight - arcRect.top;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barWidth);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(backgroundColor);
        canvas.drawArc(arcRect, -90, 360, false, paint);
        paint.setColor(progressColor);
        // Each segment loses half a gap at each end: progress 0.25 with gap 3 covers 90 degrees,
        // starts at -88.5 and sweeps 87, leaving 3 degrees before the next segment.
        float startD = -90 + gapDegree / 2;
        progresses.add(currentProgress);
        float totalProgress = 0f;
        for (float progress : progresses) {
            // Clips so the segments never sum past a full circle; a segment beyond that becomes
            // zero or negative and is skipped.
            if (totalProgress + progress > 1.0f) {
                progress = 1.0f - totalProgress;
            }
            if (progress <= 0f) {
                continue;
            }
            float currentSegDegree = progress * 360;
            // A segment no wider than the gap draws nothing but still advances the start angle.
            if (currentSegDegree > gapDegree) {
                canvas.drawArc(arcRect, startD, currentSegDegree - gapDegree, false, paint);
            }
            startD += currentSegDegree;
            totalProgress += progress;
        }
        // Removes the live value appended above so repeated draws do not accumulate it.
        progresses.remove(progresses.size() - 1);
    }

    public void setProgress(float progress) {
        if (progress < 0.0f) {
            progress = 0.0f;
        }
        // Negative input becomes 0 and anything above remainingRate is capped, so the live segment
        // fits after the committed ones.
        currentProgress = progress > remainingRate ? remainingRate : progress;
        invalidate();
    }

    /**
     * Replaces all segments and clears the live one. Negative entries are dropped and each entry
     * is capped to what remains: [0.6, 0.5] stores 0.6 and 0.4 and leaves remainingRate at 0, so
     * later setProgress calls draw nothing. A null array just clears.
     */
    public void setProgresses(float[] progresses) {
        this.progresses.clear();
        remainingRate = 1.0f;
        currentProgress = 0.0f;
        if (progresses != null) {
            for (float progress : progresses) {
                if (progress < 0.0f) {
                    continue;
                }
                progress = progress > remainingRate ? remainingRate : progress;
                this.progresses.add(progress);
                remainingRate -= progress;
            }
        }
        invalidate();
    }

    /**
     * 用于做一些进度条做缩放的变形，设置为0.1f的时候就是一个小圆点
     *
     * @param scale 0.1f<=scale<=1f,为了能看得出一个圆圈，不然就是一个点了
     */
    public void setScale(float scale) {
        if (scale < 0.1f) {
            this.scale = 0.1f;
        } else if (scale > 1.0f) {
            this.scale = 1.0f;
        } else {
            this.scale = scale;
        }
        invalidate();
    }
}
