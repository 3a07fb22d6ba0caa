package com.bilibili.glrenderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The texture view a GL video renderer draws into. This plain form shows the video frames as the
 * decoder writes them, without GL processing: the view's own SurfaceTexture is the video texture,
 * and its surface events go to the renderer listener.
 */
public class GLVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Surface events of the video texture. */
    public interface RendererListener {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        /** @return true when the view may release the texture itself */
        boolean onSurfaceDestroyed();
    }

    private RendererListener rendererListener;
    private int videoWidth, videoHeight;
    private int displayWidth, displayHeight;

    public GLVideoTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnRendererListener(RendererListener listener) {
        this.rendererListener = listener;
    }

    public SurfaceTexture getVideoSurfaceTexture() {
        return getSurfaceTexture();
    }

    /** Releases the video texture once nobody holds it any more. */
    public void releaseVideoSurfaceTexture() {
        SurfaceTexture texture = getSurfaceTexture();
        if (texture != null && !texture.isReleased()) {
            texture.release();
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
    }

    public int getVideoWidth() {
        return displayWidth > 0 ? displayWidth : videoWidth;
    }

    public int getVideoHeight() {
        return displayHeight > 0 ? displayHeight : videoHeight;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (rendererListener != null) {
            rendererListener.onSurfaceCreated();
            rendererListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (rendererListener != null) rendererListener.onSurfaceChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return rendererListener == null || rendererListener.onSurfaceDestroyed();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
