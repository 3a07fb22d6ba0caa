/*
 * Shows video on a plain TextureView and keeps its SurfaceTexture across surface destruction so a
 * player can be rebound to it. start registers the inner listener, which forwards available, size,
 * update and destroy events to the callback tagged with source type 1. On destroy the listener
 * keeps the texture and tells TextureView not to release it. bindPlayer later puts that kept
 * texture back into the view, or hands the current texture to the player with the listener as
 * texture host. A release request from the player drops the kept texture, and the released flag
 * then blocks binding until a new surface becomes available.
 */
package com.evsavo.player.core.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import app.common.SurfaceTextureWrap;

import tv.danmaku.android.log.BLog;

@TargetApi(16)
public class TextureRenderView extends TextureView implements VideoController {

    private final SurfaceListener surfaceListener;
    private Handler mainHandler;
    private VideoCallback callback;
    private Rect measuredRect;
    private int measuredWidth;
    private int measuredHeight;
    private String name;
    /**
     * Texture kept after onSurfaceTextureDestroyed so bindPlayer can reuse it; null while a
     * freshly available surface is current.
     */
    private SurfaceTexture texture;
    /**
     * Set by stop and by a release request, and cleared when a new surface becomes available.
     * bindPlayer will not bind while it is set, except on API 26+ where a kept texture's own state
     * decides.
     */
    boolean released = false;

    public TextureRenderView(Context context) {
        super(context);

        this.surfaceListener = new SurfaceListener();
        this.measuredRect = new Rect();
    }

    /**
     * Lazily builds one main-looper Handler; synchronized so concurrent first calls share a single
     * instance.
     */
    private synchronized Handler getHandle() {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        return this.mainHandler;
    }

    @Override
    public void requestLayout() {
        if (this.canRequestLayout()) {
            super.requestLayout();
        }

    }

    /**
     * Refuses during a layout pass and when the view has no parent. Otherwise it allows the
     * request unless both this view and its parent already have a layout pending. Example: the
     * view has one pending and the parent does not, so the request goes through.
     */
    private boolean canRequestLayout() {
        View view = this.getView();
        boolean requestGlobal = ViewCompat.isInLayout(this);
        boolean requestAllow = false;
        if (requestGlobal) {
            return false;
        } else if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if (!view.isLayoutRequested() || !parent.isLayoutRequested()) {
                requestAllow = true;
            }

            return requestAllow;
        } else {
            return false;
        }
    }

    @Override
    public Bitmap captureBitmap(int factor) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Returns null while no surface is available or the view has no positive size yet.
        if (this.isAvailable() && width > 0 && height > 0) {
            Bitmap bitmap;
            // factor picks size and format: 0 is full ARGB_8888, 1 is full RGB_565, 2 is half
            // ARGB_8888, 3 is half RGB_565, and anything else gives null. Example: a 1080x1920
            // view with factor 3 yields a 540x960 RGB_565 bitmap.
            switch(factor) {
                case 0:
                    bitmap = Bitmap.createBitmap(this.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
                    bitmap = this.getBitmap(bitmap);
                    break;
                case 1:
                    bitmap = Bitmap.createBitmap(this.getResources().getDisplayMetrics(), width, height, Bitmap.Config.RGB_565);
                    bitmap = this.getBitmap(bitmap);
                    break;
                case 2:
                    bitmap = Bitmap.createBitmap(this.getResources().getDisplayMetrics(), width / 2, height / 2, Bitmap.Config.ARGB_8888);
                    bitmap = this.getBitmap(bitmap);
                    break;
                case 3:
                    bitmap = Bitmap.createBitmap(this.getResources().getDisplayMetrics(), width / 2, height / 2, Bitmap.Config.RGB_565);
                    bitmap = this.getBitmap(bitmap);
                    break;
                default:
                    bitmap = null;
            }

            return bitmap;
        } else {
            return null;
        }
    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public void setDisplaySize(int width, int height) {
    }

    public String getName() {
        return "TextureRender " + this.name + ":";
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setWhichOne(String name) {
        this.name = name;
    }

    @Override
    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        BLog.i("TextureVideoView", this + "  initVideoView ,mSurfaceTexture=" + this.texture);
        // A callback is required, since onRendererReady fires right after the listener is
        // registered; without one this throws.
        if (this.callback == null) {
            BLog.i("TextureVideoView", this + "initVideoView==Proxy must be bind first! ...");
            throw new IllegalStateException("Proxy must be bind first!");
        } else {
            this.setSurfaceTextureListener(this.surfaceListener);
            this.callback.onRendererReady();
        }
    }

    @Override
    public void stop() {
        BLog.i("TextureVideoView", this + "  unInitVideoView ,mSurfaceTexture=" + this.texture);
        this.setSurfaceTextureListener(null);
        // Marks the texture unusable, so later bindPlayer calls skip it unless API 26+ reports a
        // kept texture as still live.
        this.released = true;
    }

    @Override
    protected void onAttachedToWindow() {
        BLog.i("TextureVideoView", this + "  onAttachedToWindow,mSurfaceTexture=" + this.texture);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BLog.i("TextureVideoView", this + "  onDetachedFromWindow ,mSurfaceTexture=" + this.texture);

        try {
            // Exceptions from the base teardown are swallowed so detaching never propagates them.
            super.onDetachedFromWindow();
        } catch (Exception ignored) {
        }

        BLog.i("TextureVideoView", this + "  onDetachedFromWindow end,mSurfaceTexture=" + this.texture);
    }

    @Override
    public void applyKeepScreenOn(boolean ever) {
        super.setKeepScreenOn(ever);
        this.getRootView().setKeepScreenOn(ever);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Each redraw request undoes the near-zero scale that was applied to the parent when the
        // surface appeared.
        this.setTextureHide(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored so onVisibilityChanged can replay the last specs to the callback.
        this.measuredWidth = widthMeasureSpec;
        this.measuredHeight = heightMeasureSpec;
        // The rect starts as the raw measure specs; the callback may rewrite it, and its right and
        // bottom become the measured width and height.
        this.measuredRect.set(0, 0, widthMeasureSpec, heightMeasureSpec);
        if (this.callback != null) {
            this.callback.onMeasured(widthMeasureSpec, heightMeasureSpec, this.measuredRect);
        }

        this.setMeasuredDimension(this.measuredRect.right, this.measuredRect.bottom);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Once the view is shown and attached, the callback runs again with the last specs and the
        // changed view's current size; any IllegalStateException it throws is ignored.
        if (this.callback != null && changedView.isShown() && ViewCompat.isAttachedToWindow(this)) {
            Rect dest = new Rect(0, 0, changedView.getWidth(), changedView.getHeight());
            try {
                this.callback.onMeasured(this.measuredWidth, this.measuredHeight, dest);
            } catch (IllegalStateException ignored) {
            }
        }

    }

    @Override
    public void bindPlayer(SurfaceTextureWrap player) throws IllegalStateException {
        if (player == null) {
            return;
        }

        SurfaceTexture keptTexture = this.texture;
        SurfaceTexture surfaceTexture = this.getSurfaceTexture();

        boolean released = this.released;
        // SurfaceTexture.isReleased exists from API 26; below that, or with nothing kept, the
        // view's own flag is used.
        if (keptTexture != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            released = keptTexture.isReleased();
        }
        boolean keptTextureValid = keptTexture != null && !released;
        if (keptTextureValid) {
            // A kept texture that is not the view's current one is first set back into the
            // TextureView; the player is not bound on this call.
            if (!keptTexture.equals(surfaceTexture)) {
                BLog.i("TextureVideoView", this + " onBindDisplayTarget==surfaceTexture different,mediaPlayer=" + player + " ,surfaceTexture=" + keptTexture);
                this.setSurfaceTexture(keptTexture);
            } else {
                BLog.i("TextureVideoView", this + " onBindDisplayTarget==available,bind player,mediaPlayer=" + player + " ,surfaceTexture=" + surfaceTexture);
                player.setSurfaceTexture(surfaceTexture);
                player.setTextureHost(this.surfaceListener);
            }
        } else if (surfaceTexture != null && !released) {
            BLog.i("TextureVideoView", this + " onBindDisplayTarget==unavailable,bind player,mediaPlayer=" + player + " ,surfaceTexture=" + surfaceTexture);
            player.setSurfaceTexture(surfaceTexture);
            player.setTextureHost(this.surfaceListener);
        }

    }

    private void setTextureHide(boolean willLoad) {
        // 0.001 keeps the parent laid out but effectively invisible; 1.0 restores it.
        float scale = willLoad ? 0.001F : 1.0F;
        ViewGroup widthController = null;

        try {
            widthController = (ViewGroup)this.getParent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing parent, or one that is not a ViewGroup, leaves the scale untouched.
        if (widthController == null) {
            return;
        }

        if (widthController.getScaleX() == scale) {
            return;
        }

        widthController.setScaleX(scale);
        widthController.setScaleY(scale);
    }

    private class SurfaceListener implements SurfaceTextureListener, SurfaceTextureReleaseListener {
        private SurfaceListener() {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            BLog.i("TextureVideoView", TextureRenderView.this + " SurfaceTexture Available,surfaceTexture=" + surface + ",mSurfaceTexture=" + TextureRenderView.this.texture);
            // A fresh surface is live, so the released mark and any kept texture are dropped
            // before the surface is reported and the parent is hidden until the next invalidate.
            TextureRenderView.this.released = false;
            TextureRenderView.this.texture = null;
            if (TextureRenderView.this.callback != null) {
                TextureRenderView.this.callback.onSurfaceAttached(1, surface);
            }

            TextureRenderView.this.setTextureHide(true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            BLog.i("TextureVideoView", "SurfaceTexture Size changed,surfaceTexture=" + surface + ",mSurfaceTexture=" + TextureRenderView.this.texture);
            if (TextureRenderView.this.callback != null) {
                TextureRenderView.this.callback.onSurfaceSizeChanged(1, surface, width, height);
            }

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (TextureRenderView.this.callback != null) {
                TextureRenderView.this.callback.onSurfaceUpdated(1, surface);
            }

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            BLog.i("TextureVideoView", TextureRenderView.this + "  onSurfaceTextureDestroyed,surfaceTexture=" + surface + ",mSurfaceTexture=" + TextureRenderView.this.texture);
            if (TextureRenderView.this.callback != null) {
                TextureRenderView.this.callback.onSurfaceDestroyed(1, surface);
            }

            // Keeping the texture and returning false tells TextureView not to release it, so
            // bindPlayer can reuse it later.
            TextureRenderView.this.texture = surface;
            return false;
        }

        @Override
        public void releaseSurfaceTexture(SurfaceTexture surface) {
            BLog.i("TextureVideoView", TextureRenderView.this + " releaseSurfaceTexture,surfaceTexture=" + surface + ",mSurfaceTexture=" + TextureRenderView.this.texture);
            // Only a kept texture sets released, so a release request with nothing kept leaves the
            // flag as it was.
            if (TextureRenderView.this.texture != null) {
                TextureRenderView.this.released = true;
            }

            TextureRenderView.this.texture = null;
        }
    }
}
