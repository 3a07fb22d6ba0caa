package unnamed;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLContext;

import tv.danmaku.android.log.BLog;

/**
 * One GL stage of the frame pipeline: on its own thread it sets up an EGL context shared with the
 * preview's, calls onInit, then processNextFrame until quit(), then onDestroy. Where the host
 * gives no EGL, the stage logs that and stops without processing.
 */
public abstract class GlRenderThread implements Runnable {

    public interface Listener {
        void onTextureReady(SurfaceTexture surfaceTexture);

        void onStop();
    }

    protected final EGLContext eglContext;
    protected final int width;
    protected final int height;
    private final Listener listener;
    private volatile boolean quit;
    private EglCore eglCore;

    public GlRenderThread(EGLContext eglContext, int width, int height, Listener listener) {
        this.eglContext = eglContext;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public abstract void onInit();

    public abstract void onDestroy();

    /** Returns whether a frame was handled; false makes the loop wait a little. */
    public abstract boolean processNextFrame();

    public final void quit() {
        quit = true;
    }

    public final boolean isQuit() {
        return quit;
    }

    @Override
    public final void run() {
        try {
            eglCore = new EglCore(eglContext, 0);
            eglCore.pbufferWidth = width;
            eglCore.pbufferHeight = height;
            eglCore.setupPbuffer(eglContext);
        } catch (Throwable e) {
            BLog.e("GlRenderThread", "no EGL on this host: " + e);
            eglCore = null;
            if (listener != null) {
                listener.onStop();
            }
            return;
        }
        onInit();
        while (!quit && !Thread.currentThread().isInterrupted()) {
            if (!processNextFrame()) {
                SystemClock.sleep(5);
            }
        }
        onDestroy();
        eglCore.release();
        eglCore = null;
        if (listener != null) {
            listener.onStop();
        }
    }
}
