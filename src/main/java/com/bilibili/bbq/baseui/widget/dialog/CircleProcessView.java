/*
 * Draws a circular progress indicator instead of using ProgressBar's drawing: a thin ring, an arc
 * from the top whose sweep is progress/max of a full turn, and the progress number with a smaller
 * "%" centred in the circle. Progress and max live in this class's own fields, overriding
 * ProgressBar's getters and setters, and setProgress triggers a redraw. Radius, colours, text
 * sizes and max come from styleable attributes, with dp/sp defaults. onMeasure forces a square and
 * recomputes the radius to fit, and onDraw uses that radius after shifting by the padding and half
 * the widest stroke.
 */
package com.bilibili.bbq.baseui.widget.dialog;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;


import tv.danmaku.android.log.BLog;

public class CircleProcessView extends ProgressBar {
    private static final String TAG = "CircleProcessView";
    protected Paint paint = new Paint();
    /**
     * Overwritten with R.color.white in the constructor and used only as the default text colour.
     */
    protected int backgroundColor = 0xfffc0000;
    /**
     * These initialisers call getResources(), which works because Java runs field initialisers
     * after the ProgressBar constructor.
     */
    protected int defaultTextSize = spToPx(18);

    protected int defaultRightTextSize = spToPx(10);

    protected int progressStrokeWidth = dpToPx(3f);

    protected int ringStrokeWidth = dpToPx(1f);

    private int defaultMax = 100;

    private int max;

    /**
     * Starts at 30dp, may be replaced by the radius attribute, and is recomputed in every
     * onMeasure.
     */
    private int radius = dpToPx(30f);

    private int progress = 0;

    private int flowColor;

    private int defaultFlowColor;
    private int progressColor;

    private int defaultProgressColor;

    private int textSize;

    private int rightTextSize;

    private int textColor;

    /**
     * Larger of the two stroke widths, set in onMeasure; half of it is inset so strokes centred on
     * the circle stay inside the padded area.
     */
    private int maxStrokeWidth;


    public CircleProcessView(Context context) {
        this(context, null);
    }

    public CircleProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = getContext().getResources().getColor(R.color.white);
        defaultFlowColor = getContext().getResources().getColor(R.color.bbq_yellow);
        defaultProgressColor = getContext().getResources().getColor(R.color.white_alpha30);
        // Attributes missing from XML fall back to the values above; the array is recycled once
        // read.
        TypedArray ty = context.obtainStyledAttributes(attrs, R.styleable.CircleProcessRoundProgressBarWidthNumber);
        radius = (int) ty.getDimension(R.styleable.CircleProcessRoundProgressBarWidthNumber_circleprocess_radius, radius);
        progressColor = ty.getColor(R.styleable.CircleProcessRoundProgressBarWidthNumber_circleprocess_progress_color, defaultProgressColor);
        flowColor = ty.getColor(R.styleable.CircleProcessRoundProgressBarWidthNumber_circleprocess_progress_flow_color, defaultFlowColor);
        textSize = (int) ty.getDimension(R.styleable.CircleProcessRoundProgressBarWidthNumber_circleprocess_progress_text_size, defaultTextSize);
        rightTextSize = (int) ty.getDimension(R.styleable.CircleProcessRoundProgressBarWidthNumber_circleprocess_progress_right_text_size, defaultRightTextSize);
        textColor = ty.getColor(R.styleable.CircleProcessRoundProgressBarWidthNumber_circleprocess_progress_text_color, backgroundColor);
        max = ty.getInteger(R.styleable.CircleProcessRoundProgressBarWidthNumber_circleprocess_progress_max, defaultMax);
        ty.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with no padding: radius 60 px, progress stroke 6 px and ring 2 px
        // give 126 px. If the parent allows only 100, realWidth is 100 and the radius becomes (100
        // - 6) / 2 = 47.
        maxStrokeWidth = Math.max(progressStrokeWidth, ringStrokeWidth);
        int width = radius * 2 + maxStrokeWidth + getPaddingLeft() + getPaddingRight();
        int height = width;
        int realWidth = Math.min(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        radius = (realWidth - getPaddingLeft() - getPaddingRight() - maxStrokeWidth) / 2;
        setMeasuredDimension(realWidth, realWidth);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        paint.setTextSize(textSize);
        String progressStr = "" + progress;
        float progressW = paint.measureText(progressStr);
        // ascent is negative, so this is minus half the text's vertical extent; subtracting it
        // from radius places the baseline so the text is centred vertically.
        float textHeight = (paint.descent() + paint.ascent()) / 2f;
        paint.setTextSize(rightTextSize);
        float rightTextWidth = paint.measureText("%");
        paint.setTextSize(textSize);
        canvas.save();
        // Moves the origin to the top-left of the circle's bounding box, so the centre sits at
        // (radius, radius).
        canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2);
        // Order matters: drawBackgroundCircle resets the style to STROKE, which drawProgressArc
        // relies on after the previous frame's text left it at FILL.
        drawBackgroundCircle(canvas);
        drawProgressArc(canvas);
        drawProgressText(canvas, progressStr, progressW, rightTextWidth, textHeight);
        drawRightText(canvas, "%", progressW, rightTextWidth, textHeight);
        canvas.restore();
    }

    private void drawRightText(Canvas canvas, String rightProgressText, float progressW, float rightTextWidth, float textHeight) {
        paint.setTextSize(rightTextSize);
        BLog.e(TAG, "mRadius=" + radius);
        // Starts right after the number, with textColor and FILL left by drawProgressText and the
        // same baseline; with progressW 40 and rightTextWidth 10 it begins at radius + 15.
        canvas.drawText(rightProgressText, radius - (progressW + rightTextWidth) / 2f + progressW, radius - textHeight, paint);
    }

    private void drawProgressText(Canvas canvas, String progressStr, float progressW, float rightTextWidth, float textHeight) {
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        // Number and "%" are centred as one run: with progressW 40 and rightTextWidth 10, the
        // number starts at radius - 25.
        canvas.drawText(progressStr, radius - (progressW + rightTextWidth) / 2f, radius - textHeight, paint);
    }

    private void drawProgressArc(Canvas canvas) {
        paint.setColor(flowColor);
        paint.setStrokeWidth(progressStrokeWidth);
        // Example: progress 25 of max 100 sweeps 90 degrees; the arc starts at -90, the top, and
        // runs clockwise.
        float sweepAngle = getProgress() * 1f / getMax() * 360f;
        canvas.drawArc(new RectF(0, 0, 2 * radius, 2 * radius), -90, sweepAngle, false, paint);
    }

    private void drawBackgroundCircle(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(ringStrokeWidth);
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public void setProgress(int progress) {
        // Bypasses ProgressBar's own bookkeeping; no clamping to the 0..max range happens here.
        this.progress = progress;
        invalidate();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }

    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3dp at density 2.75 gives 8.25 + 0.5 = 8.75, truncated to
        // 8.
        return (int) (dp * scale + 0.5f);
    }

    protected int spToPx(int sp) {
        // The SP unit scales with the user's font size setting; the cast truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
