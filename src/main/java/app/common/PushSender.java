package app.common;

import android.content.Context;

import tv.danmaku.android.log.BLog;

/**
 * The push library's reports about its channels (token got, user token bound/unbound, failure,
 * click). The library's report server has no stand-in here, so each report goes to the log.
 */
public final class PushSender {
    private static final String TAG = "PushSender";

    public static void reportResult(Context context, String token, int type) {
        BLog.ifmt(TAG, "token of %s: %s", ServiceSelector.getServiceName(type), token);
    }

    public static void reportFailure(Context context, String token, int type) {
        BLog.ifmt(TAG, "user token bound on %s: %s", ServiceSelector.getServiceName(type), token);
    }

    public static void reportCallback(Context context, String token, int type) {
        BLog.ifmt(TAG, "user token unbound on %s: %s", ServiceSelector.getServiceName(type), token);
    }

    public static void reportMessage(Context context, int type, String code, String message) {
        BLog.wfmt(TAG, "%s failed: code=%s, message=%s", ServiceSelector.getServiceName(type), code, message);
    }

    static void reportClick(Context context, String taskId, String scheme) {
        BLog.ifmt(TAG, "notification clicked: task=%s, scheme=%s", taskId, scheme);
    }
}
