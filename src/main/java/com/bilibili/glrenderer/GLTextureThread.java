/*
 * Runs OpenGL ES rendering on its own thread. renderLoop waits on a shared lock until the state
 * set by other threads allows work. Then, outside the lock, it runs queued events, creates the EGL
 * context and surface through EglHelper, calls the listener's onSurfaceCreated, onSurfaceChanged
 * and onDrawFrame in that order, and swaps buffers. Callers on other threads change flags under
 * the lock, wake the loop with notifyAll and often block until the render thread acknowledges the
 * change. A Choreographer frame callback paces drawing in continuous mode 1, while mode 0 draws
 * only after a render request; nothing is drawn until a surface exists and onWindowResize has
 * supplied a positive size.
 */
package com.bilibili.glrenderer;

import android.annotation.TargetApi;
import android.util.Log;
import android.view.Choreographer;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLContext;

/**
 * GL渲染线程，Thread类
 * 利用 Choregrapher、opengl es的egl，在独立线程中创建Opengl的上下文，并绘制
 * 重点：可以根据Choregrapher的帧通知，
 * 来执行eglSwapBuffers（opengl es的egl 的API）和实现真正 opengl 的绘制方法
 */
@TargetApi(16)
public class GLTextureThread extends Thread {

    /**
     * Adds the per-frame draw call; all listener callbacks run on the render thread.
     */
    public static interface  GLRendererListener extends GLSurfaceCallback {
        void onDrawFrame();
    }

    @TargetApi(16)
    public static class  VsyncFrameCallback implements Choreographer.FrameCallback{
        /**
         * Starts true so the first pass may draw before any vsync arrives.
         */
        private boolean frameReady = true;
        private GLTextureThread thread;

        public VsyncFrameCallback(GLTextureThread glTextureThread) {
            thread = glTextureThread;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // render mode 1: render continuously
            if (thread.getRenderMode() == 1) {
                frameReady = true;
                thread.wakeRenderer(frameTimeNanos);
                Choreographer.getInstance().postFrameCallback(this);
            }
        }

        public void requestFrame() {
            Choreographer.getInstance().postFrameCallback(this);
        }

        public void setFrameReady(boolean ready) {
            frameReady = ready;
        }

        /**
         * The loop checks this before each draw; in mode 1 a frame is drawn once per vsync,
         * because markFrameConsumed clears the flag after each swap.
         */
        public boolean canRender() {
            // render mode 0: render only when requested
            return frameReady || thread.getRenderMode() == 0;
        }

        public void markFrameConsumed() { setFrameReady(false); }

    }
    public final boolean preserveEglContextOnPause = true;

    private final String threadName = "GLTexture-Thread";
    /**
     * The single monitor guarding state shared with other threads; every wait and notify in this
     * class goes through it.
     */
    private final  ThreadLock lock = new ThreadLock();
    /**
     * When false, pausing also releases the EGL context.
     */
    private boolean keepContext = true;
    private Object surface;
    private GLRendererListener rendererListener;
    private EglHelper eglHelper;

    /**
     * Runnables from queueEvent, run in FIFO order on this thread.
     */
    private ArrayList<Runnable> eventQueue = new ArrayList<>();
    /**
     * Starts true so the first drawable pass calls onSurfaceChanged and sends a render
     * notification.
     */
    private boolean sizeChanged = true;
    /**
     * Set by setSurface when a different surface object arrives, so the next drawable pass
     * recreates the EGL surface.
     */
    private boolean surfaceChanged = false;

    private VsyncFrameCallback frameCallback = new VsyncFrameCallback(this);
    private int width = 0;
    private int height = 0;
    private int renderMode;
    /**
     * Starts true so that in mode 0 the first drawable pass draws once.
     */
    private boolean renderRequested = true;
    private boolean exitRequested;
    private boolean exited;
    private boolean pauseRequested;
    private boolean paused;
    private boolean hasSurface;
    /**
     * True once the loop has seen that the surface is gone and released its EGL surface;
     * surfaceDestroyed waits for this.
     */
    private boolean surfaceLostNoticed;
    /**
     * Set when an EGL surface creation attempt finishes, whether or not it succeeded;
     * surfaceCreated waits for this.
     */
    private boolean surfaceReady;
    /**
     * Blocks drawing after a failed surface creation or swap; cleared only when the loop notices
     * the surface is lost.
     */
    private boolean surfaceBad;
    private boolean hasEglContext;
    private boolean hasEglSurface;
    //whether notify render complete to other thread
    private boolean renderNotificationRequested;
    /**
     * Set by the loop when it sends a render notification; requestRenderAndWait and onWindowResize
     * wait for it.
     */
    private boolean renderComplete;
    /**
     * The listener must be non-null before start, which otherwise refuses to run the thread.
     */
    GLTextureThread(GLRendererListener listener, int renderMode, Object surface) {
        this.renderMode = renderMode;
        renderNotificationRequested = false;
        this.surface = surface;
        rendererListener = listener;
    }


    /**
     * This is not done under the lock; the loop picks up surfaceChanged on its next drawable pass.
     * Passing the same object changes nothing.
     */
    public void setSurface(Object surface) {
        if (this.surface != surface) {
            surfaceChanged = true;
        }
        this.surface = surface;
    }
    @Override
    public void run() {
        setName(threadName +getId());
        Log.i(threadName, "starting tid="+ getId());
        // An interrupt during lock.wait ends the loop quietly; the finally then sets exited and
        // wakes every caller blocked on the lock.
        try {
            renderLoop();
        } catch (InterruptedException e) {
            // interrupted while waiting: leave the render loop
        } finally {
            lock.notifyExit(this);
        }
    }

    public void setKeepContext(boolean keepContext) {this.keepContext = keepContext;}

    /**
     * Called with the lock held. The flag is cleared before the surface is destroyed.
     */
    private void stopEglSurfaceLocked() {
        if (hasEglSurface) {
            hasEglSurface = false;
            eglHelper.destroySurface();
        }
    }

    /**
     * Called with the lock held; waiters are woken because isRenderable turns false once the
     * context is gone.
     */
    private void stopEglContextLocked() {
        if (hasEglContext) {
            eglHelper.release();
            hasEglContext = false;
            lock.notifyChange(this);
        }
    }

    /**
     * Each outer pass takes the lock once, decides what to do, and leaves the lock before calling
     * EGL or the listener, so other threads aren't blocked while rendering. Local flags carry the
     * decisions made under the lock into the unlocked part.
     */
    private void renderLoop() throws InterruptedException {
        eglHelper = new EglHelper();
        hasEglContext = false;
        hasEglSurface = false;
        boolean doRenderNotification = false;
        boolean wantRenderNotification = false;
        boolean createEglSurface = false;
        boolean createEglContext = false;
        boolean changed = false;
        boolean lostContext = false;
        int w = 0;
        int h = 0;
        Runnable eventRunnable = null;
        renderNotificationRequested = false;
        try {
            while (true) {
                synchronized (lock) {
                    while (true) {
                        // An exit request wins over every other state, even pending events; the
                        // finally then releases EGL.
                        if (exitRequested) {
                            return;
                        }
                        // Events run only while a context exists and before any drawing, one event
                        // per pass.
                        if (!eventQueue.isEmpty() && hasEglContext) {
                            eventRunnable = eventQueue.remove(0);
                            break;
                        }
                        boolean pausing = false;
                        // paused catches up with pauseRequested here, and pausing marks only the
                        // transition into the paused state.
                        if (paused != pauseRequested) {
                            // pausing is true only when entering the paused state
                            pausing = pauseRequested;
                            paused = pauseRequested;
                            lock.notifyAll();
                            Log.i(threadName, "mPaused is now " + paused +
                                    " tid=" + getId());
                        }

                        // After EGL_CONTEXT_LOST from a swap, both surface and context are
                        // discarded; the drawable branch below then builds a fresh context, so
                        // onSurfaceCreated runs again.
                        if (lostContext) {
                            lostContext = false;
                            stopEglSurfaceLocked();
                            stopEglContextLocked();
                        }

                        if (pausing && hasEglSurface) {
                            Log.i(threadName, "releasing EGL surface because paused tid=" +
                                    getId());
                            stopEglSurfaceLocked();
                        }

                        if (pausing && hasEglContext ) {
                            //the context is kept on pause unless keepContext is false
                            if(!keepContext) {
                                stopEglContextLocked();
                                Log.i(threadName, "releasing EGL context because paused tid=" +
                                        getId());
                            }


                        }

                        // Acknowledges a destroyed surface: the EGL surface is released and
                        // surfaceBad is reset so a later surface can be drawn to. The notifyAll
                        // releases surfaceDestroyed.
                        if (!hasSurface && !surfaceLostNoticed) {
                            Log.i(threadName, "noticed surfaceView surface lost tid=" +
                                    getId());
                            if (hasEglSurface) {
                                stopEglSurfaceLocked();
                            }
                            surfaceLostNoticed = true;
                            surfaceBad = false;
                            lock.notifyAll();
                        }

                        // Acknowledges a new surface; clearing surfaceLostNoticed releases a
                        // waiting surfaceCreated.
                        if (hasSurface && surfaceLostNoticed) {
                            Log.i(threadName, "noticed surfaceView surface acquired tid=" +
                                    getId());
                            surfaceLostNoticed = false;
                            lock.notifyAll();
                        }
                        // Set at the end of an earlier pass that wanted a notification;
                        // renderComplete wakes threads waiting in onWindowResize or
                        // requestRenderAndWait.
                        if (doRenderNotification) {
                            Log.i(threadName, "sending render notification tid=" + getId());
                            renderNotificationRequested = false;
                            renderComplete = true;
                            lock.notifyAll();
                            doRenderNotification = false;
                        }

                        if (canDrawFrame()) {
                            // If initialization fails, waiters are woken before the exception ends
                            // the thread.
                            if (!hasEglContext) {
                                try {
                                    eglHelper.initialize();
                                } catch (RuntimeException e) {
                                    lock.notifyChange(this);
                                    throw e;
                                }
                                hasEglContext = true;
                                lock.notifyAll();
                                createEglContext = true;
                            }
                            // The flag is set now, but the surface is created later outside the
                            // lock; changed makes onSurfaceChanged follow.
                            if (hasEglContext && !hasEglSurface) {
                                hasEglSurface = true;
                                createEglSurface = true;
                                changed = true;
                            }
                            if (hasEglSurface) {
                                // A resize forces a new EGL surface and onSurfaceChanged with the
                                // w and h captured here under the lock.
                                if (this.sizeChanged) {
                                    // Example: onWindowResize(1080, 1920) leads here with w = 1080
                                    // and h = 1920. A new EGL surface, onSurfaceChanged(1080,
                                    // 1920) and a draw follow, and renderComplete is set on the
                                    // next pass.
                                    w = width;
                                    h = height;
                                    renderNotificationRequested = true;
                                    Log.i(threadName,"noticing that we want render notification tid=" +getId());
                                    this.sizeChanged = false;
                                    changed = true;
                                    createEglSurface = true;
                                }
                                if (surfaceChanged) {
                                    surfaceChanged = false;
                                    createEglSurface = true;
                                }
                                // Consumes the request, so in mode 0 later passes wait until
                                // another request arrives.
                                renderRequested = false;
                                lock.notifyAll();
                                if (renderNotificationRequested) {
                                    wantRenderNotification = true;
                                }
                                break;
                            }


                        }
                        // Releases the lock until some setter calls notifyAll; an interrupt here
                        // propagates out and ends the thread.
                        lock.wait();
                    }
                }

                // The event runs outside the lock, so it may call methods that take it. continue
                // returns to the locked section, so further queued events run before any drawing.
                if (eventRunnable != null) {
                    eventRunnable.run();
                    eventRunnable = null;
                    continue;
                }

                if (createEglSurface) {
                    Log.w(threadName, "egl createSurface");
                    // surfaceReady is set even on failure, so surfaceCreated stops waiting. On
                    // failure, surfaceBad stops drawing and createEglSurface stays set.
                    if (eglHelper.createAndMakeCurrent(surface)) {
                        synchronized (lock) {
                            surfaceReady = true;
                            lock.notifyAll();
                        }
                    } else {
                        synchronized (lock) {
                            surfaceReady = true;
                            surfaceBad = true;
                            lock.notifyAll();
                        }
                        continue;
                    }
                    createEglSurface = false;
                }

                // Only after a new context, and always before onSurfaceChanged.
                if (createEglContext) {
                    Log.w(threadName, "onSurfaceCreated");
                    this.rendererListener.onSurfaceCreated();
                    createEglContext = false;
                }
                if (changed) {
                    Log.w(threadName, "onSurfaceChanged(" + w + ", " + h + ")");
                    this.rendererListener.onSurfaceChanged(w, h);
                    changed = false;
                }


                // In mode 0 canRender is always true; in mode 1 it is true only after a vsync.
                if (frameCallback.canRender()) {
                    this.rendererListener.onDrawFrame();
                    int swapError = eglHelper.swapBuffers();
                    // The vsync frame counts as used even when the swap fails.
                    frameCallback.markFrameConsumed();
                    switch (swapError) {
                        case EGL10.EGL_SUCCESS:
                            break;
                        case EGL11.EGL_CONTEXT_LOST:
                            Log.i(threadName, "egl context lost tid=" + getId());
                            lostContext = true;
                            break;
                        default:
                            // Any other swap error marks the surface bad, which stops drawing
                            // until the surface is lost and acquired again.
                            Log.w(threadName, "eglSwapBuffers failed: " + swapError);
                            synchronized (lock) {
                                surfaceBad = true;
                                lock.notifyAll();
                            }
                            break;
                    }
                }

                // The notification is sent on the next locked pass, after this pass's draw.
                if (wantRenderNotification) {
                    doRenderNotification = true;
                    wantRenderNotification = false;
                }
            }
        } finally {
            // EGL resources are released on every exit path, including exceptions, and before
            // onThreadExit.
            synchronized (lock) {
                stopEglSurfaceLocked();
                stopEglContextLocked();
            }
            if (this.rendererListener != null) {
                this.rendererListener.onThreadExit();
            }
            rendererListener = null;
        }
    }

    @Override
    public synchronized void start() {
        if (rendererListener == null) {
            Log.e(threadName, "you shuld setGLRendererListener first");
            return;
        }
        super.start();
        frameCallback.requestFrame();
    }



    /**
     * Used by callers as a wait condition: a render can only complete while the context, the
     * surface and every drawing condition are present.
     */
    public boolean isRenderable() {
        return hasEglContext && hasEglSurface && canDrawFrame();
    }

    /**
     * Example: with width 0 before the first onWindowResize, nothing is drawn, even in mode 1.
     */
    private boolean canDrawFrame() {
        // render mode 1: render continuously
        return !paused && hasSurface && !surfaceBad && width>0 && height>0 &&(renderRequested || renderMode== 1);

    }



    /**
     * Returns null before renderLoop has created the helper.
     */
    public EGLContext getEglContext() {
        EglHelper helper = eglHelper;
        return helper != null ? helper.getContext() : null;
    }

    /**
     * Only 0 (draw on request) and 1 (continuous) are accepted, so 2 throws. Unless a pause is
     * pending, switching restarts the vsync chain and requests a render.
     */
    public void setRenderMode(int mode) {
        if (!(0<=mode && mode <=1 )) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (lock) {
            this.renderMode = mode;
            if (!pauseRequested) {
                frameCallback.requestFrame();
                renderRequested = true;
            }

            lock.notifyAll();
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    public  void requestRender() {
        wakeRenderer(0);
    }

    /**
     * Called by the vsync callback in mode 1 and through requestRender; the request flag is what
     * lets canDrawFrame pass in mode 0.
     */
    public void wakeRenderer(long frameTimeNanos) {
        synchronized (lock){
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns at once on the render thread, which would otherwise wait for itself. On other
     * threads it blocks until the loop reports the frame, or exits, pauses or stops being
     * renderable; an interrupt is re-flagged and the wait goes on.
     */
    public void requestRenderAndWait() {
        synchronized (lock) {
            if (Thread.currentThread() == this) {
                return;
            }
            renderNotificationRequested = true;
            renderRequested = true;
            renderComplete = false;
            lock.notifyAll();
            while (!exited && !paused && !renderComplete &&
                    isRenderable()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Blocks only if the loop had noticed a lost surface. The wait ends when the loop acknowledges
     * the new surface, finishes an EGL surface attempt, or exits.
     */
    public void surfaceCreated() {
        synchronized (lock) {
            Log.i(threadName, "surfaceCreated tid=" + getId());
            hasSurface = true;
            surfaceReady = false;
            lock.notifyAll();
            while (surfaceLostNoticed && !surfaceReady && !exited) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Blocks until the loop has released its EGL surface, so the caller may destroy the underlying
     * surface afterwards.
     */
    public void surfaceDestroyed() {
        synchronized (lock) {
            Log.i(threadName, "surfaceDestroyed tid=" + getId());
            hasSurface = false;
            lock.notifyAll();
            while (!surfaceLostNoticed && !exited) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

            }
        }
    }

    /**
     * Also triggers onSurfaceChanged and a render. On the render thread itself it returns without
     * waiting, because the loop reads the flags on its next pass.
     */
    public void onWindowResize(int w, int h) {
        synchronized (lock) {
            width = w;
            height = h;
            sizeChanged = true;
            renderRequested = true;
            renderComplete = false;
            if (Thread.currentThread() == this) {

                return;
            }
            lock.notifyAll();
            while (!exited && !paused && !renderComplete &&
                    isRenderable()) {
                Log.i("Main thread", "onWindowResize waiting for render complete from tid=" +
                        getId());
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

    }

    /**
     * Blocks until run's finally sets exited. Called from the render thread it would wait forever,
     * since that finally cannot run while the thread is waiting.
     */
    public void requestExitAndWait() {
        synchronized (lock) {
            exitRequested = true;
            lock.notifyAll();
            while (!exited) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

            }
        }
    }

    /**
     * Queued events wait until an EGL context exists.
     */
    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (lock) {
            eventQueue.add(r);
            lock.notifyAll();
        }
    }

    /**
     * notifyExit is synchronized because it runs after renderLoop has left the lock. notifyChange
     * relies on its callers already holding this monitor, as notifyAll requires, and each caller
     * here does.
     */
    private static class  ThreadLock {
        public synchronized void notifyExit(GLTextureThread thread) {

            Log.i("GLThread", "exiting tid=" + thread.getId());
            thread.exited = true;
            notifyAll();
        }

        public void notifyChange(GLTextureThread thread) {
            notifyAll();
        }
    }


}
