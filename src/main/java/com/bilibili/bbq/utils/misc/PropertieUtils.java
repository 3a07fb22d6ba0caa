/*
 * Reads on/off switches for environment and video-encoding options from the app's boolean cache,
 * keyed by the names of the status enum constants. It also exposes a properties file path under
 * the app cache directory. Every switch defaults to false when it was never stored.
 */
package com.bilibili.bbq.utils.misc;

import app.common.ForegroundTracker;

public class PropertieUtils {
    /**
     * Computed once when the class loads, so the app context must already be available the first
     * time this class is touched; the result ends in /config.properties inside the cache
     * directory.
     */
    public static final String configFilePath = ForegroundTracker.getAppContext().getCacheDir() + "/config" + ".properties";

    public static boolean isUserProperties() {
        // The key is the constant's name, for example IS_USR_PROPERTIES, because status does not
        // override toString.
        return ApplicationCacheUtils.getBoolean(status.IS_USR_PROPERTIES.toString(), false);
    }

    public static boolean isUat() {
        return ApplicationCacheUtils.getBoolean(status.IS_UAT.toString(), false);
    }

    public static boolean isPre() {
        return ApplicationCacheUtils.getBoolean(status.IS_PRE.toString(), false);
    }

    public static boolean isBmm() {
        return ApplicationCacheUtils.getBoolean(status.IS_BMM.toString(), false);
    }

    public static boolean isResolution() {
        return ApplicationCacheUtils.getBoolean(status.IS_RESOLUTION.toString(), false);
    }

    public static boolean isBitrate() {
        return ApplicationCacheUtils.getBoolean(status.IS_BITRATE.toString(), false);
    }

    public static boolean isFramerate() {
        return ApplicationCacheUtils.getBoolean(status.IS_FRAMERATE.toString(), false);
    }

    public static boolean isFeatureDisabled() {
        // Fixed to false; no stored value is consulted.
        return false;
    }

    public enum status {
        BITRATE, FRAMERATE, VIDEORESOLUTION, MINVIDEOMUXVALUE, SHARPENINGDEGREES, COLOREMPERATURE, SBSATURATION, BRIGHTNESS, IS_USR_PROPERTIES, IS_RESOLUTION, IS_BITRATE, IS_FRAMERATE, IS_UAT, IS_PRE, IS_BMM

    }

    /**
     * Each of these three enums has a single constant, and getValue returns its value of -1.
     */
    public enum VideoResolutionStatus {
        TYPY_ORIGIN(-1);
        int value;

        VideoResolutionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum FramerateStatus {
        TYPY_ORIGIN(-1);

        int value;

        FramerateStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum BitrateStatus {
        TYPY_ORIGIN(-1);

        int value;

        BitrateStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
