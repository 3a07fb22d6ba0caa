/*
 * Holds a session id that can be set once, by the first non-empty argument passed to
 * initSessionId; later calls leave it unchanged.
 */
package com.bilibili.api;

import android.text.TextUtils;

public class SessionIdHolder {
    private static volatile String sessionId;

    public static String initSessionId(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            if (sessionId == null) {
                synchronized (SessionIdHolder.class) {
                    // Checked again under the lock so two racing callers cannot both assign; the
                    // first one wins.
                    if (sessionId == null) {
                        sessionId = ssid;
                    }
                }
            }
        }
        // Returns null if no non-empty id has been given yet.
        return sessionId;
    }

    public static String getSessionId() {
        return sessionId;
    }
}
