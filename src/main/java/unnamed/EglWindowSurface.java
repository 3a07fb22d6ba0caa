/*
 * Wraps one EGL10 window surface on a Surface. It is created on an EglCore's display and config at
 * construction, and a failed creation throws. makeCurrent binds it as the draw and read target
 * with the core's context, and swapBuffers presents the frame. release unbinds and destroys it,
 * after which updateEglCore can create it again on another core.
 */
package unnamed;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL window surface on a recorder's input Surface, drawn with an EglCore's context.
 */
public final class EglWindowSurface {
    private EglCore eglCore;
    /**
     * EGL_NO_SURFACE marks the absence of a surface, so a second release does nothing.
     */
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    public Surface surface;
    /** Whether release of this window surface also releases the Surface it was made on. */
    public boolean releaseSurface;

    public EglWindowSurface(EglCore eglCore, Surface surface) {
        this.surface = surface;
        this.releaseSurface = false;
        create(eglCore);
    }

    private void create(EglCore core) {
        eglCore = core;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // An attribute list holding only EGL_NONE requests no extra window attributes.
        eglSurface = egl.eglCreateWindowSurface(core.display, core.config, surface, new int[]{EGL10.EGL_NONE});
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + egl.eglGetError());
        }
    }

    public void makeCurrent() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        if (!egl.eglMakeCurrent(eglCore.display, eglSurface, eglSurface, eglCore.context)) {
            throw new RuntimeException("eglMakeCurrent failed: " + egl.eglGetError());
        }
    }

    public boolean swapBuffers() {
        // This returns false on failure instead of throwing, unlike makeCurrent.
        return ((EGL10) EGLContext.getEGL()).eglSwapBuffers(eglCore.display, eglSurface);
    }

    public void release() {
        if (eglSurface != EGL10.EGL_NO_SURFACE) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            // The thread's current context is unbound before destroying, so the surface is never
            // destroyed while bound. Whatever was current on this thread is unbound too.
            egl.eglMakeCurrent(eglCore.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglCore.display, eglSurface);
            eglSurface = EGL10.EGL_NO_SURFACE;
        }
    }

    /** Re-creates the window surface on another core, after release(). */
    public void updateEglCore(EglCore core) {
        // Call release first, because create overwrites eglSurface without destroying the previous
        // surface.
        create(core);
    }
}
