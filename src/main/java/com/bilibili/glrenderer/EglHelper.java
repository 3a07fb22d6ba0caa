/*
 * Wraps EGL10 setup for rendering into an Android Surface or SurfaceTexture. initialize must run
 * first: it opens and initializes the default display and picks a config with 8-bit RGB, no alpha,
 * at least 16-bit depth and the ES renderable bit for clientVersion. It then creates a context.
 * createAndMakeCurrent replaces any existing window surface and binds it with the context on the
 * calling thread, and swapBuffers presents frames. destroySurface tears down the surface, and
 * release tears down the context and the display.
 */
package com.bilibili.glrenderer;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglHelper {
    public final String TAG = "GLTexture-Helper";
    private EGLDisplay eglDisplay;
    private EGL10 egl = (EGL10) EGLContext.getEGL();
    private EGLContext eglContext;
    private EGLConfig eglConfig;
    private EGLSurface eglSurface;
    /**
     * findMatchingConfig matches the color sizes exactly but treats depthSize and stencilSize as
     * minimums.
     */
    private int redSize = 8;
    private int greenSize = 8;
    private int blueSize = 8;
    private int alphaSize = 0;
    private int depthSize = 16;
    private int stencilSize = 0;
    private final int swapInterval = 1;
    private final int recordableAttr = 12610;
    /**
     * Selects the ES2 or ES3 renderable bit in chooseConfig and the client version in
     * createContext; any other value skips the renderable bit.
     */
    private int clientVersion = 2;

    public EglHelper() {
    }

    /**
     * Returns false after logging when surface creation or eglMakeCurrent fails. It throws if
     * initialize has not run, because display and context would still be null.
     */
    public boolean createAndMakeCurrent(Object surface) {
        if (eglDisplay == null) {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (eglContext == null) {
            throw new RuntimeException("mEglConfig not initialized");
        }

        // Any earlier surface is unbound and destroyed first, so repeated calls with a new window
        // do not leave the old surface alive.
        destroySurface();

        eglSurface = createWindowSurface(eglDisplay, eglConfig, surface);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            int error = egl.eglGetError();
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                Log.e(TAG, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            }
            return false;
        }

        if (!makeCurrent(eglDisplay, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent : " + egl.eglGetError());
            return false;
        }

        return true;
    }

    public int swapBuffers() {
        // Returns EGL_SUCCESS, or the EGL error code from the failed swap.
        return swapBuffersChecked(eglDisplay, eglSurface);
    }

    public void release() {
        // The context is destroyed while the display is still valid, and then the display is
        // terminated; eglSurface is not touched here.
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }

        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }

    public void destroySurface() {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            // The surface is unbound from the current thread before it is destroyed.
            egl.eglMakeCurrent(eglDisplay,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
    }

    public EGLContext getContext() {
        return eglContext;
    }

    public void initialize() {
        eglDisplay = getDisplay();

        eglConfig = chooseConfig(eglDisplay);
        if (eglConfig == null) {
            throw new RuntimeException("Unable to find a suitable EGLConfig");
        }

        eglContext = createContext(eglDisplay, eglConfig);
    }


    /**
     * Inserts an EGL_RENDERABLE_TYPE pair just before the terminating EGL_NONE, so the input must
     * end with EGL_NONE. For the 13-entry spec from chooseConfig, length is 13 and entries 0 to 11
     * are copied. Index 12 gets EGL_RENDERABLE_TYPE, 13 gets the ES bit and 14 gets EGL_NONE,
     * giving 15 entries.
     */
    private int[] appendRenderableType(int[] attrs) {
        if (clientVersion != 2 && clientVersion != 3) {
            return attrs;
        }

        int length = attrs.length;
        int[] newAttrs = new int[length + 2];
        int insertIndex = length - 1;
        System.arraycopy(attrs, 0, newAttrs, 0, insertIndex);
        newAttrs[insertIndex] = EGL10.EGL_RENDERABLE_TYPE;
        if (clientVersion == 2) {
            newAttrs[length] = EGL14.EGL_OPENGL_ES2_BIT;
        } else {
            newAttrs[length] = EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }

        newAttrs[length + 1] = EGL10.EGL_NONE;
        return newAttrs;
    }

    /**
     * Falls back to defaultValue when the query fails; callers pass 0, so a failed depth query
     * rejects the config.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        int[] result = new int[1];
        final boolean success = egl.eglGetConfigAttrib(display, config, attribute, result);
        if (success) {
            return result[0];
        }
        return defaultValue;
    }

    /**
     * Returns the first config, in array order, whose depth and stencil meet the minimums and
     * whose RGBA sizes match exactly, or null. eglChooseConfig also returns configs with larger
     * color sizes; for example, one with 8-bit alpha is skipped because alphaSize is 0.
     */
    private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize)
                        && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }

        return null;
    }

    private EGLConfig chooseConfig(EGLDisplay display) {
        int[] configSpec = new int[]{
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_NONE
        };

        configSpec = appendRenderableType(configSpec);

        int[] numConfigs = new int[1];
        // The first call passes no array and only counts matches, so the second call can allocate
        // an array of exactly that size.
        if (!egl.eglChooseConfig(display, configSpec, null, 0, numConfigs)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigsCount = numConfigs[0];
        if (numConfigsCount <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigsCount];
        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigsCount, numConfigs)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }

        EGLConfig config = findMatchingConfig(egl, display, configs);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }

        return config;
    }

    private EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow) {
        // Only Surface and SurfaceTexture are accepted; anything else, including null, throws.
        if (!((nativeWindow instanceof Surface) || (nativeWindow instanceof SurfaceTexture))) {
            throw new RuntimeException("invalid surface: " + nativeWindow);
        }

        EGLSurface surface = null;
        try {
            surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "eglCreateWindowSurface", e);
        }

        return surface;
    }

    private boolean makeCurrent(EGLDisplay display, EGLSurface surface, EGLContext context) {
        if (display == EGL10.EGL_NO_DISPLAY) {
            Log.d(TAG, "NOTE: makeCurrent w/o display");
            return false;
        }
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            return false;
        }
        return true;
    }

    private EGLDisplay getDisplay() {
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }

        // eglInitialize writes the major and minor EGL version into this two-element array.
        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            throw new RuntimeException("unable to initialize EGL14");
        }

        return display;
    }

    private EGLContext createContext(EGLDisplay display, EGLConfig config) {
        int[] contextAttrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion,
                EGL14.EGL_NONE
        };

        // With clientVersion 0 no attribute list is passed; otherwise the context requests that
        // client version.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, clientVersion == 0 ? null : contextAttrs);
    }

    private int swapBuffersChecked(EGLDisplay display, EGLSurface surface) {
        if (!egl.eglSwapBuffers(display, surface)) {
            int error = egl.eglGetError();
            Log.e(TAG, "EGL error: 0x" + Integer.toHexString(error) + ": " + GLUtils.getEGLErrorString(error));
            return error;
        }
        return EGL10.EGL_SUCCESS;
    }


}
