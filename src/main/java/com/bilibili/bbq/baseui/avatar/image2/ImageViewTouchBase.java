package com.bilibili.bbq.baseui.avatar.image2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its drawable through a matrix: fitted to the view (FIT_TO_SCREEN, or
 * FIT_IF_BIGGER for images larger than the view), then zoomed by the user's matrix between a
 * minimum and a maximum zoom.
 */
public class ImageViewTouchBase extends AppCompatImageView {
    public enum DisplayType {NONE, FIT_TO_SCREEN, FIT_IF_BIGGER}

    protected final Matrix userMatrix = new Matrix();
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    protected float minZoom = 1f;
    protected float maxZoom = 3f;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        updateMatrix();
    }

    /** Shows drawable with the user's matrix (none when null), zoomable from minZoom to maxZoom. */
    public void setImageDrawable(Drawable drawable, Matrix matrix, float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        userMatrix.reset();
        if (matrix != null) {
            userMatrix.set(matrix);
        }
        setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    protected void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        Matrix base = new Matrix();
        boolean bigger = image.width() > view.width() || image.height() > view.height();
        if (displayType == DisplayType.FIT_TO_SCREEN || displayType == DisplayType.FIT_IF_BIGGER && bigger) {
            base.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
        } else {
            base.setTranslate((view.width() - image.width()) / 2, (view.height() - image.height()) / 2);
        }
        base.postConcat(userMatrix);
        setImageMatrix(base);
    }
}
