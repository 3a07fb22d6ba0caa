/*
 * Forwards info, warn and error messages with their tag to BLog's i, w and e.
 */
package com.bilibili.lib.mod;

import tv.danmaku.android.log.BLog;

public class ModLog {

    public static void info(String tag, String message) {
        BLog.i(tag, message);
    }

    public static void warn(String tag, String message) {
        BLog.w(tag, message);
    }

    public static void error(String tag, String message) {
        BLog.e(tag, message);
    }
}
