/* Stand-in for the video renderer's native GL half (libglrenderer behind GLNative), which can not
 * be had. It keeps the renderer's state (video and surface size, aspect, render type, motion and
 * touch/gyro switches) so the Java side reads back what it set; it draws nothing. */
package com.bilibili.glrenderer;

final class GLNative {
    /** Render type 0 is the flat video; other types (panorama) take motion input. */
    private static int renderType;
    private static int videoWidth;
    private static int videoHeight;
    private static int surfaceWidth;
    private static int surfaceHeight;
    private static float aspect;
    private static float motionX;
    private static float motionY;
    private static float motionScale = 1f;
    private static boolean touchEnable;
    private static boolean gyroEnable;
    private static int textureId = -1;

    private GLNative() {
    }

    static synchronized void nativeOnSurfaceCreated() {
        textureId = 1;
    }

    static synchronized int nativeGetVideoTextureID() {
        return textureId;
    }

    static synchronized void nativeOnSurfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    static synchronized void nativeOnDrawFrame(float[] mvpMatrix, float[] texMatrix) {
        if (textureId == -1) {
            throw new JNIException("draw before surface created");
        }
    }

    static synchronized void nativeOnSurfaceDestroy() {
        textureId = -1;
    }

    static synchronized void nativeOnVideoChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    static synchronized int nativeGetVideoWidth() {
        return videoWidth;
    }

    static synchronized int nativeGetVideoHeight() {
        return videoHeight;
    }

    static synchronized void nativeSetSpecifyAspect(float scale) {
        aspect = scale;
    }

    static synchronized void nativeSetMotionXY(float x, float y) {
        motionX = x;
        motionY = y;
    }

    static synchronized void nativeSetMotionScale(float scale) {
        motionScale = scale;
    }

    static synchronized void nativeSetRenderType(int type) {
        renderType = type;
    }

    static synchronized int nativeMotionEnable() {
        return renderType != 0 ? 1 : 0;
    }

    static synchronized void nativeSetTouchEnable(boolean value) {
        touchEnable = value;
    }

    static synchronized int nativeGetTouchEnable() {
        return touchEnable ? 1 : 0;
    }

    static synchronized void nativeSetGyroEnable(boolean value) {
        gyroEnable = value;
    }

    static synchronized int nativeGetGyroEnable() {
        return gyroEnable ? 1 : 0;
    }
}
