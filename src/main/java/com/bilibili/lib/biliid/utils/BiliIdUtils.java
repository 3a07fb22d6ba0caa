package com.bilibili.lib.biliid.utils;

import android.content.Context;

import app.common.SkipConfig;

/**
 * Holds the host app's configuration for the device-id library; BiliIdInitializer sets it first.
 */
public final class BiliIdUtils {
    private static volatile Config config;

    public static void setConfig(Config config) {
        BiliIdUtils.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    /**
     * What the host app tells the library about itself and the signed-in user.
     */
    public interface Config {
        int getVersionCode();

        String getPackageName();

        boolean isDebugMode();

        Context getContext();

        String getAccessToken();

        long getElapsedRealtime();

        String getChannel();

        String getMid();

        String getExtraInfo();

        SkipConfig getSkipConfig();

        String getVersionCodeString();

        int getAppId();

        /** Whether the device fingerprint is made and synced; on unless the host app says no. */
        default boolean isFingerprintEnabled() {
            return true;
        }
    }
}
