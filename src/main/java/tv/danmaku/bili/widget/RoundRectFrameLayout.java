/*
 * Clips this layout's children to a rounded rectangle. The radius comes from the styled attribute
 * once at construction, defaulting to 0, and setRadius replaces it and requests a redraw.
 * dispatchDraw rebuilds a view-sized rounded path on every draw and clips only the children's
 * drawing to it.
 */
package tv.danmaku.bili.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bilibili.qing.R;

/**
 * FrameLayout that clips its children to a rectangle with rounded corners (attribute radius).
 */
public class RoundRectFrameLayout extends FrameLayout {
    /**
     * The path and rect are reused on every draw so that no objects are allocated per frame.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundRectFrameLayout(Context context) {
        this(context, null);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectFrameLayout);
        radius = a.getDimension(R.styleable.RoundRectFrameLayout_radius, 0f);
        // The TypedArray must be recycled once the dimension has been read.
        a.recycle();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A radius of zero or less skips clipping entirely and draws the children as a plain
        // FrameLayout would.
        if (radius <= 0f) {
            super.dispatchDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Restoring to the saved count removes the clip, so it does not carry over into later
        // drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
