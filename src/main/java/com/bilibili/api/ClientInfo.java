/*
 * Process-wide static holder for a token and a device id; both start null, and the setters
 * overwrite them without checks or locking.
 */
package com.bilibili.api;

public class ClientInfo {
    private static String token;
    private static String deviceId;

    public static void setToken(String tk) {
        token = tk;
    }

    public static String getToken() {
        return token;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        ClientInfo.deviceId = deviceId;
    }
}
