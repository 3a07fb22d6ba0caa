/*
 * Sends every touch to a ScaleGestureDetector. Its scale callback multiplies the inherited user
 * matrix about the gesture's focus point, clamped to the base class's minZoom and maxZoom, and
 * then has the base class rebuild the displayed matrix.
 */
package com.bilibili.bbq.baseui.avatar.image2;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The viewer's image: pinched, it zooms about the fingers between its minimum and maximum zoom.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                userMatrix.getValues(values);
                // The zoom is read from the matrix rather than the field, so a matrix passed to
                // setImageDrawable is respected.
                zoom = values[Matrix.MSCALE_X];
                float next = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                // Posting the ratio next/zoom makes the result exactly next; with zoom 2, factor 2
                // and max 3, next is 3 and the step is 1.5x.
                userMatrix.postScale(next / zoom, next / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = next;
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims every touch sequence, including ones that are not pinches.
        return true;
    }
}
