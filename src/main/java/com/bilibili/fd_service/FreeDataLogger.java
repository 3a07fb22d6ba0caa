/*
 * Logging interface for the free-data code, with a shared default implementation in instance. In
 * that implementation debug, debugFormat, warn and error write only while
 * FreeDataConfig.isEnabled() is true. event always calls onEvent and then BLog.event, regardless
 * of the switch. info is a default method that forwards to debugFormat, so it follows the same
 * check.
 */
package com.bilibili.fd_service;

import android.util.Log;

import tv.danmaku.android.log.BLog;

public interface FreeDataLogger {

    void debug(String tag, String info);

    void debugFormat(String tag, String fmt, Object... args);

    void warn(String tag, String info);

    void error(String tag, String info);

    void event(String tag, String event);

    default void info(String tag, String fmt, Object... args) {
        debugFormat(tag, fmt, args);
    }

    /**
     * FreeDataConfig.Builder uses this as its default logger.
     */
    FreeDataLogger instance = new FreeDataLogger() {
        @Override
        public void debugFormat(String tag, String fmt, Object[] args) {
            if (FreeDataConfig.isEnabled()) {
                // Debug output goes to BLog, whereas warn and error below use android.util.Log.
                BLog.dfmt(tag, fmt, args);
            }
        }

        @Override
        public void debug(String tag, String info) {
            if (FreeDataConfig.isEnabled()) {
                BLog.d(tag, info);
            }
        }

        @Override
        public void warn(String tag, String info) {
            if (FreeDataConfig.isEnabled()) {
                Log.w(tag, info);
            }
        }

        @Override
        public void error(String tag, String info) {
            if (FreeDataConfig.isEnabled()) {
                Log.e(tag, info);
            }
        }

        @Override
        public void event(String tag, String event) {
            onEvent(tag, event);
            BLog.event(tag, event);
        }

        public void onEvent(String page, String event) {

        }
    };
}
