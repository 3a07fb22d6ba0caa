package com.bilibili.lib.infoeyes;

import tv.danmaku.android.log.BLog;

/**
 * Logs the reporting pipeline's own failures by code (3002 local service, 3003 remote service,
 * 3004 posting).
 */
final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    static ErrorReporter getInstance() {
        return INSTANCE;
    }

    void report(int code, String message) {
        BLog.w("infoeyes", "error " + code + (message == null ? "" : ": " + message));
    }
}
