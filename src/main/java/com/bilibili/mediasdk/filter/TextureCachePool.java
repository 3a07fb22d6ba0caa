package com.bilibili.mediasdk.filter;

import android.opengl.GLES20;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * A pool of framebuffer/texture pairs of one size, shared by the filters of the chain. getTextureId
 * hands out {framebuffer, texture}; giveBackTextureId returns the pair by its texture.
 */
public final class TextureCachePool {
    private static final String TAG = "TextureCachePool";
    private static final int MAX_PAIRS = 16;
    private static final TextureCachePool INSTANCE = new TextureCachePool();

    private final ArrayDeque<int[]> free = new ArrayDeque<>();
    private final Map<Integer, int[]> lent = new HashMap<>();
    private int width;
    private int height;
    private int created;

    public static TextureCachePool getInstance() {
        return INSTANCE;
    }

    /** Sets the size of the pairs; pairs of another size are dropped. Call on the GL thread. */
    public synchronized void init(String owner, int width, int height) {
        BLog.d(TAG, "init by " + owner + " " + width + "x" + height);
        if (this.width != width || this.height != height) {
            release();
        }
        this.width = width;
        this.height = height;
    }

    /** {framebuffer, texture}, or null when the pool is not sized or is used up. */
    public synchronized int[] getTextureId() {
        int[] pair = free.poll();
        if (pair == null) {
            if (width <= 0 || height <= 0 || created >= MAX_PAIRS) {
                return null;
            }
            pair = createPair(width, height);
            created++;
        }
        lent.put(pair[1], pair);
        return pair;
    }

    public synchronized void giveBackTextureId(int textureId) {
        int[] pair = lent.remove(textureId);
        if (pair != null) {
            free.push(pair);
        }
    }

    /** Gives back every pooled texture the frame took on its way. */
    public synchronized void giveBackTextureId(VideoFrame frame) {
        if (frame == null) {
            return;
        }
        for (Integer id : frame.embedTextureIds) {
            giveBackTextureId(id);
        }
        frame.embedTextureIds.clear();
    }

    /** Takes every lent pair back into the free list. */
    public synchronized void reset() {
        free.addAll(lent.values());
        lent.clear();
    }

    public synchronized void release() {
        reset();
        for (int[] pair : free) {
            GLES20.glDeleteFramebuffers(1, new int[]{pair[0]}, 0);
            GLES20.glDeleteTextures(1, new int[]{pair[1]}, 0);
        }
        free.clear();
        created = 0;
    }

    private static int[] createPair(int width, int height) {
        int[] fbo = new int[1];
        int[] tex = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{fbo[0], tex[0]};
    }
}
