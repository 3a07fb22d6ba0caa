/*
 * Host interface that CardDelegate acts on: the view, its enabled and checked flags, drawable,
 * padding and dimensions.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.view.View;

interface PlayerViewHost {
    void setDrawable(Drawable drawable);

    View getHostView();

    boolean isEnabled();

    boolean isChecked();

    void setDimensions(int dimens, int height);

    void setPadding(int l, int t, int r, int b);

    Drawable getDrawable();
}
