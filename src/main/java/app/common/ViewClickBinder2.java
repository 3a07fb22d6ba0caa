/*
 * Attaches click and long-click listeners that pass the tapped view to a ViewConverter.
 */
package app.common;

import android.view.View;

public final class ViewClickBinder2 {
    private static void invokeClick(ViewConverter<View, Void> delegate, View view) {
        delegate.convert(view);
    }

    private static boolean invokeLongClick(ViewConverter<View, Boolean> delegate, View view) {
        return delegate.convert(view);
    }

    public static void bindClick(View view, ViewConverter<View, Void> delegate) {
        view.setOnClickListener(clicked -> invokeClick(delegate, clicked));
    }

    /**
     * The converter's Boolean becomes the long-click listener's return value, telling Android
     * whether the event was consumed.
     */
    public static void bindLongClick(View view, ViewConverter<View, Boolean> delegate) {
        view.setOnLongClickListener(clicked -> invokeLongClick(delegate, clicked));
    }
}
