/*
 * Shared helpers for the speed detectors: a ten-second timeout test on elapsed realtime, and debug
 * toasts posted to the main thread through a handler created lazily.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

public class BaseDetector {

    // Shows detector messages as toasts when set
    private static boolean debug;

    /**
     * Copied from debug once, when the class is initialized.
     */
    protected static final boolean debugEnabled = BaseDetector.debug;

    private Handler handler;

    protected boolean isTimedOut(long startTime) {
        // Don't wait too long
        return (SystemClock.elapsedRealtime() - startTime) > 10000L;
    }

    protected void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForegroundTracker.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Synchronized so that concurrent first callers create only one handler per detector. The
     * handler is bound to the main looper, so posted work runs on the UI thread.
     */
    protected synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }
}
