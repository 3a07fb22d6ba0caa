package app.common;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Binding adapter of the generated bindings: the icon drawn before a label's text.
 */
public final class StringBindingAdapter {
    private StringBindingAdapter() {
    }

    /** A null drawable clears the icon. */
    public static void setDrawable(TextView view, Drawable drawable) {
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
