/*
 * Draws a round color swatch: a ringed mark when selected and a plain disk otherwise. Selection
 * comes from the ms_selected XML attribute at construction, or later from setIsSelectView, which
 * recomputes center and outerRadius. setColor and setBGColor swap the two colors and invalidate so
 * that onDraw repaints. The fixed radii are converted from dp to pixels once in init.
 */
package com.bilibili.bbq.editor.ms.caption;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import app.common.DensityUtils;


/**
 * Color swatch drawn as circles centred at (center, center) from the top-left corner, so it needs
 * about 28dp across when selected and 22dp otherwise.
 */
public class FontColorView extends View {
    private final String tag = "FontColorView";

    private float outerRadius = 0;
    private float innerRadius = 0;
    private float backgroundRadius = 0;
    private float unselectedRadius = 0;
    private float center = 0;
    /**
     * The resource color read in init replaces this default, and it only shows as the gap ring of
     * a selected swatch.
     */
    private int bgColor = 0xffff0000;
    private int color = 0xffff0000;

    private Paint backgroundPaint;
    private Paint outerPaint, fillPaint, extraPaint;
    private Context context;

    private boolean selected = false;

    public FontColorView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attribute is read before init runs because init uses it to pick the starting center.
     */
    public FontColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MSFontColorView);
            selected = a.getBoolean(R.styleable.MSFontColorView_ms_selected, false);
            // Recycling hands the TypedArray back to the system, so it must not be read after
            // this.
            a.recycle();
        } else {
            selected = false;
        }
        init(context);

    }

    private void init(Context context) {
        // Kept so that setIsSelectView can convert dp to pixels after construction.
        this.context = context;

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        extraPaint = new Paint();
        extraPaint.setAntiAlias(true);

        // center and outerRadius follow the selection; setIsSelectView sets them again.
        if (selected) {
            center = DensityUtils.dpToPx(this.context, 14);
        } else {
            center = DensityUtils.dpToPx(this.context, 11);
        }
        outerRadius = center;
        // These radii do not change with selection, so they only line up with the 14dp center of a
        // selected swatch.
        backgroundRadius = DensityUtils.dpToPx(this.context, 13);
        innerRadius = DensityUtils.dpToPx(this.context, 12);
        // Equal to the unselected center, so the plain disk touches the view's left and top edges.
        unselectedRadius = DensityUtils.dpToPx(this.context, 11);

        bgColor = ContextCompat.getColor(getContext(), R.color.upper_rv_color_bg_default);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setBGColor(int color) {
        this.bgColor = color;
        invalidate();
    }

    public void setIsSelectView(boolean isSelect) {
        selected = isSelect;
        // For example, a selected swatch gets a 14dp center, so its outer disk spans 0 to 28dp on
        // each axis.
        center = DensityUtils.dpToPx(this.context, selected ? 14 : 11);
        outerRadius = center;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw order matters. When selected (center 14dp), a 14dp color disk, then a 13dp
        // bgColor disk and a 12dp color disk leave a 1dp colored ring, a 1dp gap and a solid core.
        if (selected) {
            outerPaint.setStyle(Paint.Style.FILL);
            outerPaint.setColor(color);
            canvas.drawCircle(center, center, outerRadius, outerPaint);

            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(bgColor);
            canvas.drawCircle(center, center, backgroundRadius, backgroundPaint);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            canvas.drawCircle(center, center, innerRadius, fillPaint);
        } else {

            // The unselected path draws one disk, so bgColor has no effect here.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            canvas.drawCircle(center, center, unselectedRadius, fillPaint);
        }
    }
}
