package app.common;

import tv.danmaku.android.log.BLog;

/** Records caught exceptions in the app's log. */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Throwable t) {
        BLog.w(TAG, t);
    }

    public static void logError(Throwable t) {
        BLog.e(TAG, t);
    }

    /** For failures the user sees: logged as errors. */
    public static void report(Throwable t) {
        BLog.e(TAG, t);
    }
}
