/*
 * Horizontal-only hit tests against a view's x position and width; a view that is not VISIBLE
 * never matches.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.view.View;

public class ViewBoundsUtils {
    public static boolean isPointInViewExpanded(View v, float x, float threshold) {
        if(v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The left edge is clamped at 0, so with getX() 5 and threshold 20 the range starts at 0,
        // not -15. The right edge is not clamped.
        return x >= Math.max(0, v.getX() - threshold)
                && (x <= v.getX() + v.getWidth() + threshold);
    }

    public static boolean isPointInView(View v, float x) {
        if(v.getVisibility() != View.VISIBLE) {
            return false;
        }
        return x >= v.getX()
                && (x <= v.getX() + v.getWidth());
    }
}
