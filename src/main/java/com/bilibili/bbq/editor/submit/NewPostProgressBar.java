/*
 * Draws a filled rectangle from the left edge over a FrameLayout and its children. Its width is
 * the progress fraction times the view's width, and each setProgress call redraws it.
 */
package com.bilibili.bbq.editor.submit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bilibili.qing.R;

public class NewPostProgressBar extends FrameLayout {
    private float progress = 0;
    private final Paint progressPaint;

    public NewPostProgressBar(Context context) {
        this(context, null);
    }

    public NewPostProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewPostProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this, a FrameLayout with no background skips drawing, so the bar would never
        // show.
        setWillNotDraw(false);
        progressPaint = new Paint();
        setProgressColor(getResources().getColor(R.color.bbq_yellow));
    }

    public void setProgressColor(int color) {
        if (progressPaint.getColor() != color) {
            progressPaint.setColor(color);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Width 400 at progress 0.25 fills 100 px. Values above 1 are capped at full width, and 0
        // or less draws nothing.
        int w = (int) (getWidth() * progress);
        int h = getHeight();
        if (w > getWidth()) {
            w = getWidth();
        }
        if (w > 0 && h > 0) {
            canvas.drawRect(0, 0, w, getHeight(), progressPaint);
        }
    }
}
