/*
 * SurfaceView-backed implementation of the VideoController contract. The owner sets a
 * VideoCallback; start then subscribes to SurfaceHolder events and reports readiness, and stop
 * unsubscribes. bindPlayer hands the holder to a player only while its surface is valid. Measuring
 * goes through the callback, which may rewrite the rectangle that becomes the view's size.
 */
package com.evsavo.player.core.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.common.SurfaceTextureWrap;

/**
 * Renderer on a SurfaceView, used where TextureView is not supported. Surface events reach the
 * callback with source type 2 and the SurfaceHolder; the player draws into the holder.
 */
public class SurfaceRenderView extends SurfaceView implements VideoController, SurfaceHolder.Callback {
    private VideoCallback callback;
    private final Rect measuredRect = new Rect();
    private String name;

    public SurfaceRenderView(Context context) {
        super(context);
    }

    @Override
    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        // The callback must be set first, because both the holder events and onRendererReady are
        // sent to it.
        if (callback == null) {
            throw new IllegalStateException("Proxy must be bind first!");
        }
        // Holder events are forwarded only between start and stop; after stop, surface creation
        // and destruction no longer reach the callback.
        getHolder().addCallback(this);
        callback.onRendererReady();
    }

    @Override
    public void stop() {
        getHolder().removeCallback(this);
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Fixes the buffer at the video's pixel size and the surface scales it to the view;
        // setDisplaySize leaves the view as it is.
        getHolder().setFixedSize(width, height);
    }

    @Override
    public void setDisplaySize(int width, int height) {
    }

    @Override
    public void bindPlayer(SurfaceTextureWrap player) {
        // Before the surface exists or while it is invalid the call does nothing and keeps no
        // reference, so the player has to be bound again once the surface is there.
        if (player != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            player.setDisplay(getHolder());
        }
    }

    @Override
    public void applyKeepScreenOn(boolean ever) {
        setKeepScreenOn(ever);
    }

    /** A SurfaceView's pixels cannot be read back. */
    @Override
    public Bitmap captureBitmap(int viewSizeTimes) {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setWhichOne(String type) {
        this.name = type;
    }

    public String getName() {
        // A log label built from the value given to setWhichOne; before that call it reads
        // "SurfaceRender null:".
        return "SurfaceRender " + name + ":";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs passed in seed the rectangle, and the callback may rewrite it. Its
        // right and bottom become the measured size, so with no callback the specs themselves are
        // used.
        measuredRect.set(0, 0, widthMeasureSpec, heightMeasureSpec);
        if (callback != null) {
            callback.onMeasured(widthMeasureSpec, heightMeasureSpec, measuredRect);
        }
        setMeasuredDimension(measuredRect.right, measuredRect.bottom);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null) callback.onSurfaceAttached(2, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) callback.onSurfaceSizeChanged(2, holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) callback.onSurfaceDestroyed(2, holder);
    }
}
