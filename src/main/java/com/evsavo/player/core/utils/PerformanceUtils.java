package com.evsavo.player.core.utils;

/**
 * Whether this device is slow enough for the player to skip decoding work.
 */
public final class PerformanceUtils {
    private PerformanceUtils() {
    }

    /** Fewer than four cores counts as slow. */
    public static boolean isSlowMode() {
        return Runtime.getRuntime().availableProcessors() < 4;
    }
}
