/*
 * Shows toasts and keeps at most one on screen. Every overload funnels into show(Context,
 * CharSequence, int) and then show(Toast). Calls from other threads are reposted to the main
 * looper, so show always reads and writes current on the main thread. Example: showMessage(ctx,
 * resId) becomes show(ctx, resId, 0), then getString, then show(ctx, text, 0). From a worker
 * thread that call is posted; on the main thread it makes the toast, and show(Toast) cancels the
 * previous one.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts from any thread; a new toast replaces the one still showing. Durations are
 * Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posting to it works from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The toast shown last; the next show cancels it first.
     */
    private static Toast current;

    public static void show(final Toast toast) {
        if (toast == null) {
            return;
        }
        // The call returns at once, and the toast appears later when the main thread runs the
        // posted call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> show(toast));
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = toast;
        toast.show();
    }

    public static void show(final Context context, final CharSequence text, final int duration) {
        // Checked before the thread hop, so a null context or empty text posts nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> show(context, text, duration));
            return;
        }
        // Uses the application context, so the toast does not keep a passed-in Activity.
        show(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public static void show(Context context, int resId, int duration) {
        // A resId of 0 is dropped. The string is read on the caller's thread, and the text
        // overload then does the thread hop.
        if (context == null || resId == 0) {
            return;
        }
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Clearing current means the next show has nothing to cancel.
     */
    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    /**
     * This and every later method only forwards to a show overload, with the duration given or
     * Toast.LENGTH_SHORT.
     */
    public static void showToast(Toast toast) {
        show(toast);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showWarning(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showResource(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showTextRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }
}
