/*
 * Reads on/off switches from the app's cache store, each looked up under the name of a status
 * constant and defaulting to false when nothing is stored. It also fixes the path of a properties
 * file inside the application's cache directory. The three value enums each carry a single
 * constant with the value -1.
 */
package com.bilibili.bbq.helper;

import com.bilibili.base.AppContext;
import com.bilibili.bbq.utils.misc.ApplicationCacheUtils;

public class PropertieUtils {
    /**
     * Computed once when the class is first loaded, so AppContext must already hold an application
     * at that point.
     */
    public static final String configPath = AppContext.getApplication().getCacheDir() + "/config.properties";

    public static boolean isAlwaysFalse() {
        return "false".equals("true");
    }

    public static boolean isUsrPropertiesEnabled() {
        // The key is the constant's name, e.g. "IS_USR_PROPERTIES"; a key that was never stored
        // reads as false.
        return ApplicationCacheUtils.getBoolean(status.IS_USR_PROPERTIES.toString(), false);
    }

    public static boolean isUatEnabled() {
        return ApplicationCacheUtils.getBoolean(status.IS_UAT.toString(), false);
    }

    public static boolean isResolutionEnabled() {
        return ApplicationCacheUtils.getBoolean(status.IS_RESOLUTION.toString(), false);
    }

    public static boolean isBitrateEnabled() {
        return ApplicationCacheUtils.getBoolean(status.IS_BITRATE.toString(), false);
    }

    public static boolean isFramerateEnabled() {
        return ApplicationCacheUtils.getBoolean(status.IS_FRAMERATE.toString(), false);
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

    /**
     * The constant names serve as storage keys, so renaming a constant makes values stored under
     * the old name unreachable.
     */
    public enum status {
        BITRATE,
        FRAMERATE,
        VIDEORESOLUTION,
        MINVIDEOMUXVALUE,
        SHARPENINGDEGREES,
        COLOREMPERATURE,
        SBSATURATION,
        BRIGHTNESS,
        IS_USR_PROPERTIES,
        IS_RESOLUTION,
        IS_BITRATE,
        IS_FRAMERATE,
        IS_UAT
    }
}
