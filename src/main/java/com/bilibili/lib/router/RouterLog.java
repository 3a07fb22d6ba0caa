/*
 * Sends router messages to BLog at debug, warn and error level under the one tag "router". The
 * private constructor blocks instantiation.
 */
package com.bilibili.lib.router;

import tv.danmaku.android.log.BLog;

/**
 * The router's log, under one tag.
 */
final class RouterLog {
    private static final String TAG = "router";

    private RouterLog() {
    }

    static void debug(String msg) {
        BLog.d(TAG, msg);
    }

    static void warn(String msg) {
        BLog.w(TAG, msg);
    }

    static void error(String msg, Throwable e) {
        BLog.e(TAG, msg, e);
    }
}
