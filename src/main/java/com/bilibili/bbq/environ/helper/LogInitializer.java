/*
 * Configures the BLog logger once at startup. It chooses the log settings by process, then routes
 * the shared Logger registry to BLog. It then schedules removal of expired log files. The registry
 * is set only after BLog has been initialized, so forwarded calls reach a configured logger.
 */
package com.bilibili.bbq.environ.helper;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import app.common.StringUtils;

import app.common.BackgroundExecutor;
import app.common.DebugUtils;
import app.common.Logger;
import app.common.LoggerRegistry;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.log.LogConfig;

public class LogInitializer {

    public static void initialize(final Context context) {

        // Disk writes are allowed while the log configuration is built.
        final StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();

        try {
            // Only a process whose name contains ":ijkservice" writes DEBUG-level entries to file,
            // with a 2000-entry buffer limit. Every other process writes INFO and above, with the
            // builder's default buffer. Both send only ERROR and above to logcat.
            boolean isIjkservice = StringUtils.contains(DebugUtils.getCurrentProcessName(), ":ijkservice");
            if (isIjkservice) {
                BLog.initialize(new LogConfig.Builder(context)
                        .setLogcatPriority(Log.ERROR)
                        .setLogFilePriority(Log.DEBUG)
                        .setBufferLimit(2000)
                        .setDebug(false)
                        .build());
            } else {
                BLog.initialize(new LogConfig.Builder(context)
                        .setLogcatPriority(Log.ERROR)
                        .setLogFilePriority(Log.INFO)
                        .setDebug(false)
                        .build());
            }
        } finally {
            // Restoring the saved policy in finally keeps the relaxed disk-write allowance from
            // outliving this setup, even if initialization throws.
            StrictMode.setThreadPolicy(old);
        }

        installLogger();

        // Expired log files are cleaned after a 1000 ms delay on background executor 3, so the
        // cleanup runs off the startup path.
        BackgroundExecutor.postDelayed(3, BLog::cleanExpiredFiles, 1000L);
    }

    private static void installLogger() {
        // Each method forwards unchanged to the BLog call of the same level, so output follows the
        // priorities set in initialize.
        LoggerRegistry.setLogger(new Logger() {
            @Override
            public void verbose(String tag, String msg) {
                BLog.v(tag, msg);
            }

            @Override
            public void debug(String tag, String msg) {
                BLog.d(tag, msg);
            }

            @Override
            public void warn(String tag, String msg) {
                BLog.w(tag, msg);
            }

            @Override
            public void warn(String tag, String msg, Throwable tr) {
                BLog.w(tag, msg, tr);
            }

            @Override
            public void error(String tag, String msg) {
                BLog.e(tag, msg);
            }

            @Override
            public void error(String tag, String msg, Throwable tr) {
                BLog.e(tag, msg, tr);
            }

            @Override
            public void wtf(String tag, String msg) {
                BLog.wtf(tag, msg);
            }

            @Override
            public void wtf(String tag, String msg, Throwable tr) {
                BLog.wtf(tag, msg, tr);
            }

            @Override
            public boolean isLoggable(int level) {
                // Reports true only for levels 5 and above. This affects callers that check first;
                // the forwarding methods themselves log whatever level they are called with.
                return level >= 5;
            }
        });
    }

}
