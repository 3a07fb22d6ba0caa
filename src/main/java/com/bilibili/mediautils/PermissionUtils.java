/*
 * Answers whether the app holds a runtime permission; a null context counts as not granted.
 */
package com.bilibili.mediautils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Runtime permission checks of the media pipeline. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
