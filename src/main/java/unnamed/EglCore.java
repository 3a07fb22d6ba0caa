/*
 * Sets up EGL through the EGL10 API. The constructor initialises the default display and creates a
 * context, optionally shared, trying GLES 3 when flag bit 2 is set and otherwise, or on failure,
 * GLES 2. setupPbuffer separately builds its own display, pbuffer surface and shared GLES 2
 * context, sized by pbufferWidth and pbufferHeight, and makes them current. release tears down the
 * pbuffer objects, if set up, and then the main context; finalize calls release if it was never
 * called.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import tv.danmaku.android.log.BLog;

public final class EglCore {
    /**
     * Must be set before setupPbuffer, which reads them into the pbuffer surface attributes.
     */
    public int pbufferHeight;
    public int pbufferWidth;
    private EGLSurface pbufferSurface;
    private EGLContext pbufferContext;
    EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    EGLContext context;
    EGLConfig config;
    private int glVersion = -1;
    private EGLDisplay pbufferDisplay = EGL10.EGL_NO_DISPLAY;
    private boolean pbufferReady = false;

    public EglCore() {
        this(null, 0);
    }

    public EglCore(EGLContext sharedContext, int flags) {
        context = EGL10.EGL_NO_CONTEXT;
        config = null;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        if (display != EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }
        // A null shared context becomes EGL_NO_CONTEXT, so the new context shares nothing.
        if (sharedContext == null) {
            sharedContext = EGL10.EGL_NO_CONTEXT;
        }
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int versions[] = new int[2];
        if (!egl.eglInitialize(display, versions)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        // Success is judged by eglGetError right after creation; on any failure context stays
        // EGL_NO_CONTEXT and the GLES 2 path below runs.
        if ((flags & 2) != 0) {
            EGLConfig eglconfig = chooseConfig(flags, 3);
            if (eglconfig != null) {
                EGLContext tempContext = egl.eglCreateContext(display, eglconfig, sharedContext, new int[] {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE
                });
                if (egl.eglGetError() == EGL10.EGL_SUCCESS) {
                    config = eglconfig;
                    context = tempContext;
                    glVersion = 3;
                }
            }
        }
        // Unlike the GLES 3 attempt, failure here is fatal: no config throws, and checkEglError
        // throws if creation failed.
        if (context == EGL10.EGL_NO_CONTEXT) {
            Log.d("EglCore", "Trying GLES 2");
            EGLConfig eglconfig = chooseConfig(flags, 2);
            if (eglconfig == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            EGLContext tempContext = egl.eglCreateContext(display, eglconfig, sharedContext, new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE
            });
            checkEglError("eglCreateContext");
            config = eglconfig;
            context = tempContext;
            glVersion = 2;
        }
        int values[] = new int[1];
        // Queries the version actually granted, only for the log line.
        egl.eglQueryContext(display, context, EGL14.EGL_CONTEXT_CLIENT_VERSION, values);
        BLog.d("EglCore", (new StringBuilder()).append("EGLContext created, client version ").append(values[0]).toString());
    }

    /**
     * Asks for one RGBA 8888 config renderable with GLES 2. requiredVersion appears only in the
     * warning, so both versions request the same attributes.
     */
    private EGLConfig chooseConfig(int flags, int requiredVersion) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        int attribList[] = {
            EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 
            EGL10.EGL_NONE, 0, EGL10.EGL_NONE
        };
        // Flag bit 1 replaces the first EGL_NONE pair at indices 10 and 11 with attribute 12610
        // set to 1; index 12 still ends the list.
        if ((flags & 1) != 0) {
            attribList[10] = 12610;
            attribList[11] = 1;
        }
        EGLConfig configs[] = new EGLConfig[1];
        int numConfigs[] = new int[1];
        // A successful call with no match also returns null, since configs[0] is never filled.
        if (!egl.eglChooseConfig(display, attribList, configs, 1, numConfigs)) {
            BLog.w("EglCore", (new StringBuilder()).append("unable to find RGB8888 / ").append(requiredVersion).append(" EGLConfig").toString());
            return null;
        } else {
            return configs[0];
        }
    }

    /**
     * Order matters: the pbuffer goes first, then the context is unbound before it is destroyed
     * and the display terminated. The fields are reset so a second call, for example from
     * finalize, skips the EGL calls.
     */
    public final void release() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        if (pbufferReady) {
            releasePbuffer();
            pbufferReady = false;
        }
        if (display != EGL10.EGL_NO_DISPLAY) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                EGL14.eglReleaseThread();
            }
            egl.eglTerminate(display);
        }
        display = EGL10.EGL_NO_DISPLAY;
        context = EGL10.EGL_NO_CONTEXT;
        config = null;
    }

    @Override
    protected final void finalize()
        throws Throwable {
        try {
            if (display != EGL10.EGL_NO_DISPLAY) {
                BLog.w("EglCore", "WARNING: EglCore was not explicitly released -- state may be leaked");
                release();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Throws with the error in hex; for example code 12291 gives "EGL error: 0x3003".
     */
    static void checkEglError(String operation) {
        int error = ((EGL10) EGLContext.getEGL()).eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            throw new RuntimeException((new StringBuilder()).append(operation).append(": EGL error: 0x").append(Integer.toHexString(error)).toString());
        } else {
            return;
        }
    }

    /**
     * Like chooseConfig but adds a 16-bit depth buffer and no stencil. It throws when the call
     * itself fails and returns null when nothing matches.
     */
    private EGLConfig chooseBufferConfig() {
        int aiNumConfigs[] = new int[1];
        EGLConfig configs[] = new EGLConfig[1];
        int attribs[] = {
            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, 
            EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_NONE
        };
        EGL10 egl = (EGL10) EGLContext.getEGL();
        if (!egl.eglChooseConfig(pbufferDisplay, attribs, configs, 1, aiNumConfigs)) {
            throw new IllegalArgumentException((new StringBuilder()).append("Failed to choose config:").append(GLUtils.getEGLErrorString(egl.eglGetError())).toString());
        }
        if (aiNumConfigs[0] > 0) {
            return configs[0];
        } else {
            return null;
        }
    }

    /**
     * The context argument is shared with the new GLES 2 context, so textures made in it can be
     * used with the pbuffer.
     */
    public final void setupPbuffer(EGLContext context) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        pbufferDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int versions[] = new int[2];
        if (!egl.eglInitialize(pbufferDisplay, versions)) {
            pbufferDisplay = null;
            throw new RuntimeException("unable to initialize EGL10");
        }
        EGLConfig config = chooseBufferConfig();
        int surfaceAttribs[] = {
            EGL10.EGL_WIDTH, pbufferWidth, EGL10.EGL_HEIGHT, pbufferHeight, EGL10.EGL_NONE
        };
        pbufferSurface = egl.eglCreatePbufferSurface(pbufferDisplay, config, surfaceAttribs);
        pbufferContext = createGles2Context(pbufferDisplay, config, context);
        try {
            if (pbufferSurface == null || pbufferSurface == EGL10.EGL_NO_SURFACE) {
                throw new RuntimeException((new StringBuilder()).append("GL error:").append(GLUtils.getEGLErrorString(egl.eglGetError())).toString());
            }
            if (!egl.eglMakeCurrent(pbufferDisplay, pbufferSurface, pbufferSurface, pbufferContext)) {
                throw new RuntimeException((new StringBuilder()).append("GL Make current Error").append(GLUtils.getEGLErrorString(egl.eglGetError())).toString());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            releasePbuffer();
            throw new RuntimeException(exception);
        }
        // Reached only when surface creation and make-current succeeded. release() will run the
        // pbuffer teardown.
        pbufferReady = true;
        Log.d("EglCore", "OpenGL init OK.");
    }

    /**
     * Unbinds the pbuffer context before destroying surface and context, then terminates the
     * pbuffer display.
     */
    private void releasePbuffer() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        egl.eglMakeCurrent(pbufferDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(pbufferDisplay, pbufferSurface);
        egl.eglDestroyContext(pbufferDisplay, pbufferContext);
        egl.eglTerminate(pbufferDisplay);
        Log.d("EglCore", "OpenGL deinit OK.");
    }

    /**
     * Always requests client version 2, whatever version the main context got.
     */
    private static EGLContext createGles2Context(EGLDisplay display, EGLConfig config, EGLContext sharedContext) {
        return ((EGL10) EGLContext.getEGL()).eglCreateContext(display, config, sharedContext, new int[] {
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE
        });
    }
}
