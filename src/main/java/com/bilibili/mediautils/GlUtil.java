/*
 * Wraps GLES 2.0 calls the filters repeat: reading shader source from raw resources, compiling and
 * linking it into a program, and making camera (external OES) and RGBA 2D textures. Every GL
 * method must run on a thread with a current GL context. Failures are logged through BLog and
 * reported as a 0 handle or null, not thrown. createProgram builds on loadShader.
 */
package com.bilibili.mediautils;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tv.danmaku.android.log.BLog;

/** GL helpers of the media pipeline: shader programs, textures, error checks. */
public final class GlUtil {
    private static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /** The text of a raw resource (a GLSL shader), or null if it can't be read. */
    public static String readTextFromRawResource(Context context, int resId) {
        if (context == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(resId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, and adding '\n' back keeps each GLSL line, such as a
                // #version or #define directive, on its own line.
                sb.append(line).append('\n');
            }
        } catch (IOException | RuntimeException e) {
            // An unknown resId throws Resources.NotFoundException, which is a RuntimeException, so
            // it is caught here too and gives null.
            BLog.e(TAG, "read raw " + resId + " failed: " + e);
            return null;
        }
        return sb.toString();
    }

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile failure deletes the shader and returns 0, the value callers test. The info log
        // is read before the shader is deleted.
        if (status[0] == 0 && shader != 0) {
            BLog.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** A linked program of the two shaders, or 0 when a shader doesn't compile or link fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either shader failed, the other is deleted too; glDeleteShader ignores the name 0, so
        // deleting the failed one does nothing.
        if (vertex == 0 || fragment == 0) {
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a link failure the program and both shaders are deleted and 0 is returned, the same
        // convention as loadShader.
        if (status[0] != GLES20.GL_TRUE && program != 0) {
            BLog.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            return 0;
        }
        return program;
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so this logs at most one pending
        // error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            BLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int genExternalOESTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        // External OES textures allow only NEAREST or LINEAR minification and CLAMP_TO_EDGE
        // wrapping, so no mipmap filter is set. The texture is still bound when this returns.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("genExternalOESTexture");
        return tex[0];
    }

    /** Fills {@code textures} with RGBA 2D textures of the given size. */
    public static void gen2DTexture(int width, int height, int[] textures) {
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int tex : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            // A null data pointer allocates width x height RGBA storage with undefined contents,
            // ready to be drawn into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Unbinding keeps later GL_TEXTURE_2D parameter calls from changing the last texture made
        // here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
