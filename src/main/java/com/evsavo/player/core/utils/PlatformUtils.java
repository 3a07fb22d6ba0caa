package com.evsavo.player.core.utils;

import android.os.Build;

/**
 * Which set of native player libraries suits this platform.
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    /** Devices without a 32 or 64 bit ARM or x86 ABI use the libraries the system provides. */
    public static boolean prefersSystemLibrary() {
        return CpuUtils.getArch() == CpuUtils.ARCH.UNKNOWN;
    }

    /** Devices older than Lollipop keep the libraries packed in the app as they are. */
    public static boolean prefersDefaultLibrary() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
