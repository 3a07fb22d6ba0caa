package com.bilibili.bbq.utils.misc;

/**
 * The size an image is asked for from the image server: the requested size, scaled down with its
 * aspect ratio kept so that neither side exceeds 1280 px (for example 2560 x 1440 gives
 * 1280 x 720).
 */
final class CaptureModuleL {
    private static final int MAX_SIDE = 1280;

    private CaptureModuleL() {
    }

    static int[] getSize(int width, int height) {
        int longer = Math.max(width, height);
        if (longer <= MAX_SIDE) {
            return new int[]{width, height};
        }
        return new int[]{Math.round(width * (float) MAX_SIDE / longer), Math.round(height * (float) MAX_SIDE / longer)};
    }
}
