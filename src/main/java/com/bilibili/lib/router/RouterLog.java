package com.bilibili.lib.router;

import android.util.Log;

/**
 * The router's log, under one tag.
 */
final class RouterLog {
    private static final String TAG = "router";

    private RouterLog() {
    }

    static void debug(String msg) {
        Log.d(TAG, msg);
    }

    static void warn(String msg) {
        Log.w(TAG, msg);
    }

    static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
