package com.bilibili.bbq.utils.misc;

import android.content.Context;
import android.os.Build;

/**
 * Facts of the device's system.
 */
public final class SystemInfoUtils {
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
