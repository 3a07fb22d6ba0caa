/*
 * Gives a screen filter its own offscreen target: one framebuffer whose color attachment is one
 * RGBA texture. Subclasses call generateFrameBuffers with a size and draw into mFrameBuffers[0],
 * and the result is read from mFrameBufferTextureIds[0]. release frees both, after the parent's
 * cleanup. Every call here is a GLES20 call and so needs the GL context current on the calling
 * thread.
 */
package com.bilibili.mediasdk.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.mediasdk.R;

import unnamed.ScreenFilter;

/**
 * A filter that draws into its own framebuffer (mFrameBuffers[0], texture
 * mFrameBufferTextureIds[0]) instead of the screen.
 */
public abstract class AbstractGLFrameBufferFilter extends ScreenFilter {
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextureIds;

    public AbstractGLFrameBufferFilter(Context context) {
        // Uses the base vertex and fragment shaders when a subclass gives none.
        this(context, R.raw.base_vertex, R.raw.base_frag);
    }

    public AbstractGLFrameBufferFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        super(context, vertexShaderId, fragmentShaderId);
    }

    /**
     * Only delegates: no framebuffer is made here, so the subclass must call generateFrameBuffers
     * itself.
     */
    @Override
    public void init(int outputWidth, int outputHeight) {
        super.init(outputWidth, outputHeight);
    }

    /**
     * This replaces both arrays, so existing buffers should go through destroyFrameBuffers before
     * it is called again.
     */
    protected void generateFrameBuffers(int width, int height) {
        mFrameBuffers = new int[1];
        mFrameBufferTextureIds = new int[1];
        GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        GLES20.glGenTextures(1, mFrameBufferTextureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextureIds[0]);
        // Null pixel data allocates storage of width by height without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        // Linear min filtering without mipmaps keeps the texture complete; a mipmap min filter on
        // a texture with no mipmaps would make it unusable for sampling.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                mFrameBufferTextureIds[0], 0);
        // Unbinding returns drawing to the default framebuffer, so later GL calls do not touch
        // this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    protected void destroyFrameBuffers() {
        // The null checks let this run more than once, or before any generate call, and the nulled
        // arrays mark the buffers as gone.
        if (mFrameBufferTextureIds != null) {
            GLES20.glDeleteTextures(1, mFrameBufferTextureIds, 0);
            mFrameBufferTextureIds = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    @Override
    public void release() {
        // Parent resources are released first, then this filter's framebuffer and texture.
        super.release();
        destroyFrameBuffers();
    }
}
