/*
 * Draws a vertical slider: a thin centred line with an icon whose height follows a progress value
 * from 0 to 1, with 1 at the top and 0 at the bottom. The constructor reads sizes from attributes,
 * and initViews prepares the paints and icon bitmap once. onDraw recomputes the icon box on every
 * draw, while setProgress clamps the value, notifies the listener and redraws.
 */
package com.bilibili.bbq.editor.capture.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;


public class ExposureSeekBar extends View {

    /**
     * Called from setProgress only when the clamped value actually changes.
     */
    public static interface OnSeekChangeListener {
        void onProgressChanged(ExposureSeekBar seekBar, float progress);
    }

    /**
     * Icon width and height in pixels; the attribute default is 21 px.
     */
    private final int iconSize;
    // icon上下与line之间的间距
    private final int iconPadding;
    // line的宽度
    private final float lineWidth;

    /**
     * Starts mid-way, so the icon is first drawn vertically centred.
     */
    private float progress = 0.5f;
    private OnSeekChangeListener seekChangeListener;
    // icon的bitmap资源
    private Bitmap icon;
    // icon image的区域大小
    private Rect iconSrcRect;
    // icon View的区域大小
    private Rect iconDstRect;
    // line画笔
    private Paint linePaint;
    // icon画笔
    private Paint bitmapPaint;

    public ExposureSeekBar(Context context) {
        this(context, null);
    }

    public ExposureSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExposureSeekBar);
        iconSize = typedArray.getDimensionPixelSize(R.styleable.ExposureSeekBar_icon_size, 21);
        iconPadding = typedArray.getDimensionPixelSize(R.styleable.ExposureSeekBar_icon_padding, 4);
        lineWidth = typedArray.getDimension(R.styleable.ExposureSeekBar_seeker_line_width, 1);
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getResources().getColor(R.color.bbq_editor_video_play_process));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // The drawable must be a BitmapDrawable or this cast fails while the view is constructed.
        icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_light_switch)).getBitmap();
        // Covers the whole bitmap; drawBitmap scales it into iconDstRect.
        iconSrcRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        iconDstRect = new Rect();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int viewWidth = getMeasuredWidth();
        final int viewHeight = getMeasuredHeight();
        iconDstRect.left = (viewWidth - iconSize) / 2;
        iconDstRect.right = viewWidth - iconDstRect.left;
        // The icon top slides over the height the icon does not take. Height 200, icon 21 and
        // progress 0.5 give top 89 (179 * 0.5 truncated) and bottom 110; progress 1 puts the top
        // at 0.
        iconDstRect.top = (int) ((viewHeight - iconSize) * (1f - progress));
        iconDstRect.bottom = iconDstRect.top + iconSize;
        final float start = (viewWidth / 2f);
        final float end = start;
        // Each half of the line is drawn only if there is room beyond the padding, so the line
        // stops iconPadding short of the icon on both sides.
        if (iconDstRect.top > iconPadding) {
            canvas.drawLine(start, 0f, end, iconDstRect.top - iconPadding, linePaint);
        }
        if (iconDstRect.bottom + iconPadding < viewHeight) {
            canvas.drawLine(start, iconDstRect.bottom + iconPadding, end, viewHeight, linePaint);
        }
        canvas.drawBitmap(icon, iconSrcRect, iconDstRect, bitmapPaint);
    }

    public void setSeekChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    public void setProgress(float value) {
        if (value > 1.0f) {
            value = 1.0f;
        } else if (value < 0.0f) {
            value = 0.0f;
        }
        // An unchanged value returns early, with no callback and no redraw.
        if (progress == value) {
            return;
        }
        progress = value;
        // The listener runs before invalidate and receives the clamped value.
        if (seekChangeListener != null) {
            seekChangeListener.onProgressChanged(this, progress);
        }
        invalidate();
    }

    public float getProgress() {
        return progress;
    }
}
