/*
 * Drives a GLSurfaceView in render-when-dirty mode and counts drawn frames to report frames per
 * second. A custom EGL context factory requests an ES 2 context and keeps it, so onSurfaceCreated
 * can hand it to each callback. onSurfaceChanged forwards the new size. renderRequest asks for one
 * render per available frame; onDrawFrame then pulls a frame from frameSource and counts it if
 * present. On a background thread, message 0 reads and resets the counter under the renderer's
 * lock, publishes the value to fps and fpsListener, and repeats every second.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.VideoFrame;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.android.log.BLog;

public final class CameraRenderer implements GLSurfaceView.Renderer {

    public GLSurfaceView surfaceView;
    /**
     * Notified on context creation and size changes; ClearCallbacksTask empties it.
     */
    public List<RendererCallback> callbacks;
    private EglContextFactory contextFactory;
    public BBMediaEngine.IMediaEngineStateController engineStateController;
    public String tag = "CameraDisplayDoubleInput";
    public FrameSource frameSource;


    public interface RendererCallback {
        void onCleared();

        void onSizeChanged(int width, int height);

        void onContextCreated(EGLContext eglContext);
    }

    public interface FrameSource {
        VideoFrame getFrame();
    }

    final class EglContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * This is the EGL attribute key, paired with the value 2 in createContext.
         */
        private int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;

        /**
         * Holds the last context created, starting as EGL_NO_CONTEXT; onSurfaceCreated passes it
         * to the callbacks.
         */
        EGLContext context = EGL10.EGL_NO_CONTEXT;

        private EglContextFactory() {
        }

        @Override
        public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            // The attribute list is the client-version key, the value 2 and the EGL_NONE
            // terminator; EGL_NO_CONTEXT means nothing is shared with another context.
            int[] attrib_list = new int[]{contextClientVersion, 2, EGL14.EGL_NONE};
            this.context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            return this.context;
        }

        @Override
        public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            // A failed destroy is only logged, not thrown.
            if (!egl.eglDestroyContext(display, context)) {
                Log.e("DefaultContextFactory", "display:" + display + " context: " + context);
            }
        }
    }

    public CameraRenderer(final GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.callbacks = new ArrayList<>();
        this.contextFactory = new EglContextFactory();
        // GLSurfaceView needs the client version and context factory set before setRenderer, and
        // the render mode set after it.
        this.surfaceView.setEGLContextClientVersion(2);
        this.surfaceView.setEGLContextFactory(contextFactory);
        this.surfaceView.setRenderer(this);
        this.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // The dedicated thread keeps the once-per-second counting off the GL and main threads.
        this.fpsThread = new HandlerThread("fps");
        this.fpsThread.start();
        // 每秒统计一次帧率
        this.fpsHandler = new Handler(fpsThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only message 0 is handled, and it re-posts itself after 1000 ms, so one initial
                // send keeps a once-per-second loop running.
                if (msg.what == 0) {
                    int count;
                    // Reading and resetting under the same lock as the increment in onDrawFrame
                    // means no frame is lost between them. Example: 30 frames drawn in the last
                    // second gives count 30, and counting restarts at 0.
                    synchronized (CameraRenderer.this) {
                        count = frameCount;
                        frameCount = 0;
                    }
                    BLog.d(tag, "fps: " + count);
                    if (fpsListener != null) {
                        fpsListener.onFpsUpdate(count);
                    }
                    fps = count;
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
    }

    /**
     * In RENDERMODE_WHEN_DIRTY, each requestRender triggers one onDrawFrame.
     */
    public InputDataProcessor.FrameListener renderRequest = new InputDataProcessor.FrameListener() {
        @Override
        public final void onFrameAvailable() {
            if (surfaceView != null) {
                surfaceView.requestRender();
            }
        }
    };

    //region ---------- Renderer Interface

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        BLog.i(tag, "onSurfaceCreated ");

        EGLContext.getEGL();
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Runs on the GL thread right after the context exists, passing the context the factory
        // stored.
        for (RendererCallback callback : callbacks) {
            callback.onContextCreated(contextFactory.context);
        }

        if (engineStateController != null) {
            // Runs only if a state controller has been assigned.
            engineStateController.changeBBMediaEngineState(3, new int[]{2});
        }
        BLog.i(tag, "onSurfaceCreated finish");
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        BLog.i(tag, "onSurfaceChanged: width " + width + ", height: " + height);
        // The viewport covers the whole new surface before the callbacks react to the size.
        GLES20.glViewport(0, 0, width, height);
        for (RendererCallback callback : callbacks) {
            callback.onSizeChanged(width, height);
        }
        BLog.i(tag, "onSurfaceChanged finish");
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // A missing source or a null frame is not counted.
        VideoFrame frame = this.frameSource == null ? null : frameSource.getFrame();
        if (frame != null) {
            synchronized (this) {
                frameCount++;
            }
        }
    }

    /**
     * Counts frames since the last tick; it is guarded by the renderer's monitor.
     */
    private volatile int frameCount = 0;
    /**
     * Holds the last per-second count, written by the fps thread.
     */
    public volatile int fps = 0;
    public HandlerThread fpsThread;
    public Handler fpsHandler;
    public BBMediaEngine.CaptureFpsStatusListener fpsListener;
    //endregion
}
