/*
 * Adapts a ValueCallback2 into Android click and long-click listeners, so one callback type serves
 * both; for long clicks, the callback's result decides whether the event is consumed.
 */
package app.common;

import android.view.View;

/**
 * A helper class to wrap click and long click handlers.
 */
public final class ClickHandlers {

    public static void setClickHandler(View view, ValueCallback2<View, Void> handler) {
        view.setOnClickListener(view1 -> {
            invokeClickHandler(handler, view1);
        });
    }

    private static void invokeClickHandler(ValueCallback2 handler, View view) {
        Void result = (Void) handler.apply(view);
    }

    private static boolean invokeLongClickHandler(ValueCallback2 handler, View view) {
        // The callback must return a non-null Boolean, since unboxing null throws
        // NullPointerException.
        return (Boolean) handler.apply(view);
    }

    public static void setLongClickHandler(View view, ValueCallback2<View, Boolean> handler) {
        view.setOnLongClickListener(view1 -> {
            return invokeLongClickHandler(handler, view1);
        });
    }
}
