package com.bilibili.mediasdk.utils;

import android.opengl.GLES30;

/**
 * GL calls the encoder needs that take no client buffer.
 */
public final class GLHelper {
    private GLHelper() {
    }

    /** Reads pixels into the bound GL_PIXEL_PACK_BUFFER, from its start. */
    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
        GLES30.glReadPixels(x, y, width, height, format, type, 0);
    }
}
