package com.bilibili.mediasdk.filter;

import android.graphics.SurfaceTexture;

import com.sensetime.stmobile.model.STAnimalFace;
import com.sensetime.stmobile.model.STHumanAction;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One video frame on its way through the GL filter chain: the texture that holds it now, its size,
 * the detection results that go with it, and the pooled textures it has taken on the way
 * (embedTextureIds), which go back to the pool once the frame is done.
 */
public class VideoFrame implements Cloneable {
    private static volatile boolean sRecording;

    public int textureId = -1;
    public int width;
    public int height;
    public int orientation;
    public long timeStamp;
    public int frameType;
    public SurfaceTexture surfaceTexture;

    public int encodeTextureId = -1;
    public int encodeWidth = Integer.MIN_VALUE;
    public int encodeHeight = Integer.MIN_VALUE;
    public int encodeContentWidth;
    public int encodeContentHeight;

    public float xOffset;
    public float yOffset;
    public float widthOffset;
    public float heightOffset;
    public float degree;

    public int preProcessTextureId = -1;
    /** Texture the preview shows instead of textureId (co-capture keeps the camera half there), -1 if none. */
    public int previewTextureId = -1;
    /** 0 texture only, 1 camera bytes with detection results. */
    public int dataType;
    public int humanActionDetectOrientation;
    public byte[] dataBuffer;
    public int pixelFormat;
    public STHumanAction humanAction;
    public STAnimalFace[] animalFace;
    public int animalFaceCount;

    public Set<Integer> embedTextureIds = new LinkedHashSet<>();

    /** Whether frames are being recorded right now. */
    public static void enableRecord(boolean enable) {
        sRecording = enable;
    }

    public static boolean isRecording() {
        return sRecording;
    }

    /**
     * The frame now lives in the pooled texture {@code newTextureId}; a pooled texture it held
     * before goes back to the pool.
     */
    public void replaceFrameEmbedTexture(int newTextureId) {
        if (textureId != newTextureId && textureId != preProcessTextureId && embedTextureIds.remove(textureId)) {
            TextureCachePool.getInstance().giveBackTextureId(textureId);
        }
        textureId = newTextureId;
        embedTextureIds.add(newTextureId);
    }

    @Override
    public VideoFrame clone() {
        try {
            VideoFrame copy = (VideoFrame) super.clone();
            copy.embedTextureIds = new LinkedHashSet<>(embedTextureIds);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
