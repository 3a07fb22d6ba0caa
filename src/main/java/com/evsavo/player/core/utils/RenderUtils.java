package com.evsavo.player.core.utils;

import android.os.Build;

/**
 * Which render views this platform supports.
 */
public final class RenderUtils {
    private RenderUtils() {
    }

    /** TextureView renders video from Jelly Bean (API 16) on. */
    public static boolean isTextureViewSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
