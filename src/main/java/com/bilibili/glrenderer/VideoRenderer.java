/*
 * Connects a native GL video renderer to an Android SurfaceTexture and to touch and gyro input. On
 * the GL thread, onSurfaceCreated sets up native state and a SurfaceTexture on the native video
 * texture. onDrawFrame then latches the newest frame before asking native code to draw.
 * onFrameAvailable may arrive on another thread, so frameAvailable is only touched under the
 * instance lock. ready blocks drawing until setup finishes and again after release. Gesture,
 * render type and aspect settings are forwarded to native code.
 */
package com.bilibili.glrenderer;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.Log;

public class VideoRenderer implements SurfaceTexture.OnFrameAvailableListener,
        GLTextureThread.GLRendererListener, GLGestureController.GLGestureListener {
    public interface Listener {
        void onFrameReady();
    }

    private SurfaceTexture surfaceTexture;
    private GLSurfaceCallback renderer;
    private Listener listener;

    /**
     * Set true at the end of onSurfaceCreated and false by release; onDrawFrame does nothing while
     * it is false.
     */
    private Boolean ready = false;
    private boolean frameAvailable = false;
    private float[] transformMatrix = new float[16];

    private static boolean initialized = false;

    private boolean touchMotion = false;
    private boolean gyroMotion = false;

    private final int renderTypeA = 0;
    private final int renderTypeB = 1;
    private final int renderTypeC = 2;

    public VideoRenderer(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(GLSurfaceCallback renderer) {
        this.renderer = renderer;
    }

    // SurfaceTexture callback
    @Override
    synchronized public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only sets the flag; the texture update itself happens on the GL thread in onDrawFrame.
        frameAvailable = true;
        notifyListener();
    }

    @Override
    public void onSurfaceCreated() {
        GLNative.nativeOnSurfaceCreated();
        synchronized (this) {
            // Clears any flag left from a previous surface before the new SurfaceTexture starts
            // delivering frames.
            frameAvailable = false;
        }
        int texId = GLNative.nativeGetVideoTextureID();

        // The SurfaceTexture is bound to the texture id that native code created, so new frames
        // land in that texture.
        surfaceTexture = new SurfaceTexture(texId);
        surfaceTexture.setOnFrameAvailableListener(this);

        if (renderer != null) {
            renderer.onSurfaceCreated();
        }

        // ready becomes true only after the callback renderer has seen the new surface.
        ready = true;

        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        GLNative.nativeOnSurfaceChanged(width, height);
        if (renderer != null) {
            renderer.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame() {

        if (!ready) {
            return;
        }

        synchronized (this) {
            if (frameAvailable) {
                try {
                    // updateTexImage must run on the thread that owns the GL context. A failure is
                    // logged and the flag is still cleared, so that frame is dropped.
                    surfaceTexture.updateTexImage();
                } catch (final RuntimeException e) {
                    Log.e("GLRenderer", "Error calling updateTexImage", e);
                }

                frameAvailable = false;
            }
        }

        if (ready) {
            try {
                // JNIException is rethrown. Any other Exception, or a StackOverflowError, from
                // native drawing is dropped and the frame ends.
                GLNative.nativeOnDrawFrame(null, null);
            } catch (Exception e) {
                if (e instanceof JNIException) {
                    throw e;
                }
            } catch (StackOverflowError e) {
            }
        }
    }

    @Override
    public boolean onThreadExit() {
        // Native surface state and the SurfaceTexture are freed before the callback renderer is
        // told the thread is ending.
        release();
        if (renderer != null) {
            renderer.onThreadExit();
        }
        return true;
    }

    public void release() {
        // Guarded by ready, so a second call, or a call before onSurfaceCreated, does nothing.
        if (ready) {
            ready = false;
            frameAvailable = false;
            GLNative.nativeOnSurfaceDestroy();
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
        }
    }

    public void setVideoSize(int width, int height) {
        GLNative.nativeOnVideoChanged(width, height);
    }

    public int getVideoWidth() {
        return GLNative.nativeGetVideoWidth();
    }

    public int getVideoHeight() {
        return GLNative.nativeGetVideoHeight();
    }

    public void setSpecifyAspect(float scale) {
        GLNative.nativeSetSpecifyAspect(scale);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onScroll(float x, float y) {
        GLNative.nativeSetMotionXY(x, y);
    }

    @Override
    public void onScale(float scale) {
        GLNative.nativeSetMotionScale(scale);
    }

    public void setRenderType(int type) {
        GLNative.nativeSetRenderType(type);
        // Both motion flags are recomputed because the new render type may change whether native
        // motion is enabled. Each flag is true only when motion is enabled and its input source is
        // on.
        touchMotion = GLNative.nativeMotionEnable() != 0 && isTouchEnabled();
        gyroMotion = GLNative.nativeMotionEnable() != 0 && isGyroEnabled();
    }

    public void setTouchEnable(boolean value) {
        GLNative.nativeSetTouchEnable(value);
        // Only touchMotion depends on the touch setting, so gyroMotion is left as it is.
        touchMotion = GLNative.nativeMotionEnable() != 0 && isTouchEnabled();
    }

    public boolean isTouchEnabled() {
        int value = GLNative.nativeGetTouchEnable();
        return value != 0;
    }

    public void setGyroEnable(boolean value) {
        GLNative.nativeSetGyroEnable(value);
        gyroMotion = GLNative.nativeMotionEnable() != 0 && isGyroEnabled();
    }

    public boolean isGyroEnabled() {
        int value = GLNative.nativeGetGyroEnable();
        return value != 0;
    }

    public boolean isTouchMotion() {
        return touchMotion;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onFrameReady();
        }
    }
}
