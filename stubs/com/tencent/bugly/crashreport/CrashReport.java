package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport). It reports nothing to a
 * server: initCrashReport installs an uncaught-exception handler that hands each crash to the
 * strategy's callback, logs what the callback adds, and passes the crash on to the handler that
 * was there before.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        final Context context;
        String appChannel;
        boolean uploadProcess;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setAppChannel(String channel) {
            this.appChannel = channel;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * The debug argument is ignored in this stub, while Bugly uses it to turn on its own debug
     * logging.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, final UserStrategy strategy) {
        Log.i(TAG, "crash report " + appId + " channel " + strategy.appChannel + " upload " + strategy.uploadProcess);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (strategy.callback != null) {
                String stack = Log.getStackTraceString(e);
                Map<String, String> headers = strategy.callback.onCrashHandleStart(0, e.getClass().getName(), String.valueOf(e.getMessage()), stack);
                byte[] extra = strategy.callback.onCrashHandleStart2GetExtraDatas(0, e.getClass().getName(), String.valueOf(e.getMessage()), stack);
                Log.e(TAG, "crash in " + thread.getName() + " headers " + headers + " extra " + (extra == null ? 0 : extra.length) + " bytes", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
