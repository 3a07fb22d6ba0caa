/*
 * Renders video through a GL texture view and settles who owns the SurfaceTexture it shares with a
 * player. start registers the inner holder as renderer listener. The holder's surface-created and
 * surface-changed events cache the current texture and post messages, which EventHandler turns
 * into callback calls tagged with source type 3. bindPlayer either hands the cached texture to a
 * player or adopts the player's own, and clears the holder's releasableByView flag whenever the
 * player ends up holding it. Later release requests go to the holder, which uses that flag and the
 * detach phase set by onDetachedFromWindow to release or reclaim the texture.
 */
package com.evsavo.player.core.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.View;

import app.common.SurfaceTextureWrap;

import java.lang.ref.WeakReference;

import tv.danmaku.android.log.BLog;

@TargetApi(16)
public class GlVideoView extends com.bilibili.glrenderer.GLVideoTextureView implements VideoController {
    private final int sourceType = 3;
    private VideoCallback callback;
    private SurfaceTextureHolder textureHolder;
    /**
     * Last texture reported by the renderer; onSurfaceDestroyed nulls it, so queued messages that
     * run afterwards are dropped.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Bound to the looper of the thread that constructs the view, so callback notifications are
     * delivered there rather than inside the renderer listener.
     */
    private EventHandler handler;

    public GlVideoView(Context context) {
        super(context);

        this.textureHolder = new SurfaceTextureHolder();
        this.handler = new EventHandler(this);
    }

    @Override
    public void start() {
        this.setOnRendererListener(this.textureHolder);
        // setCallback must come before start, since the callback is used here and in
        // onSurfaceDestroyed without a null check.
        this.callback.onRendererReady();
    }

    @Override
    public void stop() {
        // Without the listener the holder no longer hears surface events; the cached texture and
        // the ownership flag are left as they are.
        this.setOnRendererListener(null);
    }

    @Override
    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The will-detach mark is set before super, so release requests that arrive during the
        // base teardown take the will-detach branch; the exception is swallowed so markDetached
        // still runs.
        this.textureHolder.markWillDetach();

        try {
            super.onDetachedFromWindow();
        } catch (Exception ignored) {
        }

        this.textureHolder.markDetached();
    }

    @Override
    public void bindPlayer(SurfaceTextureWrap player) throws IllegalStateException {
        if (player != null) {
            // True while the view still owns its texture; false once a player was given one or
            // supplied its own.
            boolean releasable = this.textureHolder.isReleasableByView();
            SurfaceTexture incomeTexture = player.getSurfaceTexture();
            // The view has already handed its texture away and this player brings none, so there
            // is nothing to share. Example: the view gives T to player A, then player B arrives
            // with no texture; releasable is false and this throws.
            if (!releasable && incomeTexture == null) {
                BLog.e("GLTextureVideo", "should create new TextureView for new TextureMediaPlayer");
                throw new IllegalStateException("TextureVideoView: should create new TextureView for new TextureMediaPlayer 1");
            } else if (incomeTexture != null) {
                // Binding the same player texture again changes nothing.
                if (this.surfaceTexture == incomeTexture) {
                    BLog.d("GLTextureVideo", "run into mSurfaceTexture == savedSurfaceTexture, should create new TextureView for new TextureMediaPlayer?");
                } else if (this.surfaceTexture != null && releasable) {
                    BLog.e("GLTextureVideo", "should create new TextureView for old TextureMediaPlayer");
                    throw new IllegalStateException("TextureVideoView: should create new TextureView for old TextureMediaPlayer");
                } else {
                    // Adopts the player's texture; its release requests now reach the holder, and
                    // the false flag marks the texture as player-held.
                    this.surfaceTexture = incomeTexture;
                    player.setTextureHost(this.textureHolder);
                    BLog.d("GLTextureVideo", "use same surfacetexture!");
                    this.textureHolder.setReleasableByView(false);
                }
            } else if (player != null) {
                if (!releasable) {
                    BLog.d("GLTextureVideo", "should create new TextureView for new TextureMediaPlayer");
                    throw new IllegalStateException("TextureVideoView: should create new TextureView for new TextureMediaPlayer 2");
                }

                // Hands the view's cached texture to a player that has none and marks it
                // player-held; with no cached texture yet, the call does nothing.
                if (this.surfaceTexture != null) {
                    player.setSurfaceTexture(this.surfaceTexture);
                    player.setTextureHost(this.textureHolder);
                    BLog.d("GLTextureVideo", "ownSurfaceTexture = true, stHolder.setSurfaceTexture again");
                    this.textureHolder.setReleasableByView(false);
                }
            } else if (releasable) {
                if (this.surfaceTexture != null) {
                    Surface surface = new Surface(this.surfaceTexture);
                    player.setSurface(surface);
                }
            } else {
                BLog.d("GLTextureVideo", "should create new TextureView for MediaPlayer");
                throw new IllegalStateException("TextureVideoView: should create new TextureView for MediaPlayer");
            }
        }

    }


    @Override
    public void setWhichOne(String name) {

    }

    @Override
    public void applyKeepScreenOn(boolean ever) {
        super.setKeepScreenOn(ever);
        getRootView().setKeepScreenOn(ever);
    }

    @Override
    public Bitmap captureBitmap(int factor) {
        return null;
    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    public String getName() {
        return "GLVideoView";
    }

    @Override
    public View getView() {
        return this;
    }

    private static class EventHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the view reachable; a cleared reference
         * makes handleMessage ignore the message.
         */
        WeakReference<GlVideoView> viewRef;

        EventHandler(GlVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.viewRef.get() != null) {
                switch(msg.what) {
                    case 0:
                        // Both are checked again when the message runs, because onSurfaceDestroyed
                        // may have cleared the texture after the message was posted.
                        if (this.viewRef.get().callback != null && this.viewRef.get().surfaceTexture != null) {
                            this.viewRef.get().callback.onSurfaceAttached(3, this.viewRef.get().surfaceTexture);
                        }
                        break;
                    case 1:
                        if (this.viewRef.get().callback != null && this.viewRef.get().surfaceTexture != null) {
                            // Width and height travel in arg1 and arg2, as onSurfaceChanged packs
                            // them.
                            this.viewRef.get().callback.onSurfaceSizeChanged(3, this.viewRef.get().surfaceTexture, msg.arg1, msg.arg2);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }

        }
    }

    /**
     * Registered as the renderer listener and as the player's texture host. It decides, per
     * release request, whether the texture is released or ownership returns to the view.
     */
    private class SurfaceTextureHolder implements SurfaceTextureReleaseListener, com.bilibili.glrenderer.GLVideoTextureView.RendererListener {
        /**
         * Together with detached, this splits release requests into alive, will-detach and
         * detached phases; no code here resets either flag.
         */
        private boolean willDetach = false;
        private boolean detached = false;
        /**
         * True while the view owns the texture. bindPlayer clears it when a player takes or
         * supplies one, and a release request for the cached texture sets it back.
         */
        private boolean releasableByView = true;

        SurfaceTextureHolder() {
        }

        public void markWillDetach() {
            this.willDetach = true;
        }

        public void markDetached() {
            this.detached = true;
        }

        @Override
        public void onSurfaceCreated() {
            // Caches the renderer's texture before posting what=0, which EventHandler turns into
            // onSurfaceAttached.
            GlVideoView.this.surfaceTexture = GlVideoView.this.getVideoSurfaceTexture();
            GlVideoView.this.handler.sendEmptyMessage(0);
        }


        @Override
        public void onSurfaceChanged(int width, int height) {
            // Refreshes the cache only if the renderer now holds a different texture.
            if (GlVideoView.this.surfaceTexture != GlVideoView.this.getVideoSurfaceTexture()) {
                GlVideoView.this.surfaceTexture = GlVideoView.this.getVideoSurfaceTexture();
            }

            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = width;
            msg.arg2 = height;
            GlVideoView.this.handler.sendMessage(msg);
        }

        @Override
        public boolean onSurfaceDestroyed() {
            // Reports the destruction while the texture is still set, then clears it so pending
            // messages are dropped.
            GlVideoView.this.callback.onSurfaceDestroyed(3, GlVideoView.this.surfaceTexture);

            GlVideoView.this.surfaceTexture = null;
            // The ownership flag is the answer: true while the view owns the texture, false while
            // a player holds it.
            return this.releasableByView;
        }

        @Override
        public void releaseSurfaceTexture(SurfaceTexture surface) {
            // A texture other than the cached one is always released. For the cached one,
            // ownership matters: a view-owned texture is left alone, and a player-held one is
            // given back to the view unless the view has already detached.
            if (surface == null) {
                BLog.d("GLTextureVideo", "releaseSurfaceTexture: null");
            } else if (this.detached) {
                if (surface != GlVideoView.this.surfaceTexture) {
                    BLog.d("GLTextureVideo", "releaseSurfaceTexture: didDetachFromWindow(): release different SurfaceTexture");
                    GlVideoView.this.releaseVideoSurfaceTexture();
                } else if (!this.releasableByView) {
                    BLog.d("GLTextureVideo", "releaseSurfaceTexture: didDetachFromWindow(): release detached SurfaceTexture");
                    GlVideoView.this.releaseVideoSurfaceTexture();
                } else {
                    BLog.d("GLTextureVideo", "releaseSurfaceTexture: didDetachFromWindow(): already released by TextureView");
                }
            } else if (this.willDetach) {
                if (surface != GlVideoView.this.surfaceTexture) {
                    BLog.d("GLTextureVideo", "releaseSurfaceTexture: willDetachFromWindow(): release different SurfaceTexture");
                    GlVideoView.this.releaseVideoSurfaceTexture();
                } else if (!this.releasableByView) {
                    BLog.d("GLTextureVideo", "releaseSurfaceTexture: willDetachFromWindow(): re-attach SurfaceTexture to TextureView");
                    this.setReleasableByView(true);
                } else {
                    BLog.d("GLTextureVideo", "releaseSurfaceTexture: willDetachFromWindow(): will released by TextureView");
                }
            } else if (surface != GlVideoView.this.surfaceTexture) {
                BLog.d("GLTextureVideo", "releaseSurfaceTexture: alive: release different SurfaceTexture");
                // While the view is alive, a foreign texture is released on the texture itself
                // rather than through the view.
                surface.release();
            } else if (!this.releasableByView) {
                BLog.d("GLTextureVideo", "releaseSurfaceTexture: alive: re-attach SurfaceTexture to TextureView");
                this.setReleasableByView(true);
            } else {
                BLog.d("GLTextureVideo", "releaseSurfaceTexture: alive: will released by TextureView");
            }

        }

        public void setReleasableByView(boolean ownSurface) {
            this.releasableByView = ownSurface;
        }

        public boolean isReleasableByView() {
            return this.releasableByView;
        }
    }
}
