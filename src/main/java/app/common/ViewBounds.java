/*
 * Returns a view's rectangle in window coordinates, made from its window location and measured
 * size, or an empty Rect for a null view.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;

public class ViewBounds {
    public static Rect getBoundsInWindow(View view) {
        Rect bounds = new Rect();
        if (view == null) {
            return bounds;
        }
        int[] parentLocation = new int[2];
        view.getLocationInWindow(parentLocation);
        bounds.left = parentLocation[0];
        bounds.top = parentLocation[1];
        // Uses the measured size, so a view that has not been measured yet gives a rectangle of
        // zero width and height at its location.
        bounds.right = bounds.left + view.getMeasuredWidth();
        bounds.bottom = bounds.top + view.getMeasuredHeight();
        return bounds;
    }
}
