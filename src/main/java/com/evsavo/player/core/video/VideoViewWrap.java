/*
 * Wraps a renderer view created by PlayerFactory from the playback options, forwards lifecycle and
 * sizing calls to it, and routes the renderer's callbacks through an inner listener before passing
 * them on to the caller's callback. Video width, height and sample aspect ratio recorded by
 * setVideoSizeAndSar go into a shared VideoSize that the listener reads when the view is measured.
 * When the video and window ratios differ, it computes a layout rect from the aspect ratio mode,
 * and that step also updates scaleType. start() installs the listener and clears the recorded
 * size; stop() detaches the view and drops the renderer, after which the forwarding methods return
 * early or return null.
 */
package com.evsavo.player.core.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.PlaybackOptions;
import app.common.PlayerFactory;
import app.common.SurfaceTextureWrap;

import com.evsavo.player.core.exception.CreateException;

import tv.danmaku.android.log.BLog;

/**
 * Wraps a video renderer view and computes its measured size from the video size and aspect ratio mode.
 */
public class VideoViewWrap implements VideoRenderer {
    /**
     * Static, so every instance shares it; each setWhichOne call overwrites it for all instances,
     * and it stays empty until the first such call.
     */
    private static String logTag = "";
    /**
     * Null after stop(); each forwarding method checks it first.
     */
    VideoController renderer;

    /**
     * Caller's callback, may be null; every listener method checks it before forwarding.
     */
    VideoController.VideoCallback callback;
    /**
     * Installed on the renderer in start(), so renderer events reach the caller only through this
     * listener.
     */
    VideoController.VideoCallback displayListener;

    /**
     * Zero fields mean the value is not known yet; setVideoSizeAndSar only ever writes positive
     * values into it.
     */
    VideoSize videoSize = new VideoSize();
    AspectRatio aspectRatio;
    /**
     * Changed only by computeLayoutRect for the crop and inside modes; any other mode leaves the
     * last value in place.
     */
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public VideoViewWrap(Context context, PlaybackOptions mediaOptions, VideoController.VideoCallback callback) throws CreateException {
        this.callback = callback;
        renderer = PlayerFactory.createVideoView(context, mediaOptions);
        displayListener = new DisplayListener();
        aspectRatio = mediaOptions.aspectRatio;
    }

    public void start() {
        if (renderer == null) return;
        // The listener is installed before start() so any callback raised while starting already
        // passes through the wrapper.
        renderer.setCallback(displayListener);
        renderer.start();

        if (renderer instanceof View) {
            View render = (View) renderer;
            render.setKeepScreenOn(true);
            render.setFocusable(true);
            render.setFocusableInTouchMode(true);
        }
        if (isTextureRender()) {
            renderer.getView().setScaleX(1.00001f);
        }
        // Clears the previous video's size, so measuring falls back to the default size until
        // setVideoSizeAndSar supplies new values.
        videoSize.reset();
    }

    public void stop() {
        if (renderer == null) return;
        renderer.stop();
        if (renderer instanceof View) {
            View render = (View) renderer;
            // The parent is cast to ViewGroup; a view that was never attached has no parent and is
            // skipped.
            ViewGroup group = (ViewGroup) render.getParent();
            if (group != null) {
                group.removeView(render);
            }
        }
        // With the renderer gone, hasRenderer() reports false and start() cannot run again on this
        // wrapper.
        renderer = null;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public Bitmap captureBitmap(int milliSec) {
        // Stays null when there is no renderer or the capture throws; the exception is printed and
        // not rethrown.
        Bitmap bitmap = null;
        try {
            if (renderer != null) {
                bitmap = renderer.captureBitmap(milliSec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public boolean isTextureRender() {
        return (renderer instanceof TextureRenderView);
    }

    public boolean isSurfaceRender() {
        return (renderer instanceof SurfaceRenderView);
    }

    public boolean isMediaPlayerRender() {
        return (renderer instanceof GlVideoView);
    }

    /**
     * Non-positive arguments are ignored, so a caller can update some fields only: (1920, 1080, 0,
     * 0) keeps the previously stored sar values.
     */
    public void setVideoSizeAndSar(int videoWidth, int videoHeight, int sarNum, int sarDen) {
        if (videoHeight > 0) {
            videoSize.videoHeight = videoHeight;
        }
        if (videoWidth > 0) {
            videoSize.videoWidth = videoWidth;
        }
        if (sarNum > 0) {
            videoSize.sarNum = sarNum;
        }
        if (sarDen > 0) {
            videoSize.sarDen = sarDen;
        }
    }

    @Override
    public void bindPlayer(SurfaceTextureWrap player) {
        if (renderer == null) return;
        renderer.bindPlayer(player);
    }

    @Override
    public View getView() {
        return renderer != null ? renderer.getView() : null;
    }

    @Override
    public void applyKeepScreenOn(boolean keepScreenOn) {
        if (renderer == null) return;
        renderer.applyKeepScreenOn(keepScreenOn);
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (renderer == null) return;
        renderer.setVideoSize(width, height);
    }

    @Override
    public void setDisplaySize(int w, int h) {
        if (renderer == null) return;
        renderer.setDisplaySize(w, h);
    }

    public boolean hasRenderer() {
        return renderer != null;
    }

    @Override
    public void setWhichOne(String whichOne) {
        if (renderer == null) return;
        // The shared tag is only updated while a renderer exists.
        logTag = "VideoViewWrap:" + whichOne + " ";
        renderer.setWhichOne(whichOne);
    }

    private float applySampleAspectRatio(float videoAspectRatio) {
        // Applied only when both parts exceed one, so an unset or 1:1 sar leaves the ratio as it
        // is; e.g. 720x576 gives 1.25, and sar 16/15 turns it into about 1.333.
        if ((videoSize.sarNum > 1) && (videoSize.sarDen > 1)) {
            videoAspectRatio = videoAspectRatio * videoSize.sarNum / videoSize.sarDen;
        }
        return videoAspectRatio;
    }

    /**
     * Reuses fillRect when one is given, leaves its left and top untouched, and writes the chosen
     * size into right and bottom.
     */
    private Rect computeLayoutRect(float windowRatio, float ratio, int widthSize, int heightSize, Rect fillRect) {
        int w, h;
        if (fillRect == null) fillRect = new Rect();
        // Videos narrower than the threshold count as tall (2); all others count as 1.
        int videoRatio = (ratio >= 0.64285713f ? 1 : 2);     // threshold is 9/14
        // The variant mode becomes CENTER_CROP for tall videos and CENTER_INSIDE for the rest;
        // every other mode is used as given.
        AspectRatio ratioMode = (aspectRatio == AspectRatio.CENTER_CROP_VARIANT ? (videoRatio == 2 ? AspectRatio.CENTER_CROP : AspectRatio.CENTER_INSIDE) : aspectRatio);
        switch (ratioMode) {
            case CENTER_CROP: {
                scaleType = ImageView.ScaleType.CENTER_CROP;
                // Covers the window and overflows one side: a window of 1080x1920 (0.5625) with a
                // 16:9 video (about 1.778) gives w = 1920*1.778 = 3413 and h = 1920.
                w = (windowRatio > ratio ? widthSize : (int) (heightSize * ratio));
                h = (windowRatio <= ratio ? heightSize : (int) (widthSize / ratio));
                break;
            }
            case CENTER_INSIDE: {
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
                // Fits inside the window: with the same numbers, w = 1080 and h = 1080/1.778 =
                // 607.
                w = (windowRatio <= ratio ? widthSize : (int) (heightSize * ratio));
                h = (windowRatio > ratio ? heightSize : (int) (widthSize / ratio));
                break;
            }
            default: {
                // Other modes fill the whole window regardless of the video ratio.
                w = widthSize;
                h = heightSize;
                break;
            }
        }
        fillRect.right = w;
        fillRect.bottom = h;
        return fillRect;
    }

    private class DisplayListener implements VideoController.VideoCallback {

        @Override
        public void onRendererReady() {
            if (callback != null) callback.onRendererReady();
        }

        @Override
        public void onMeasured(int widthMeasureSpec, int heightMeasureSpec, Rect outRect) {
            // getDefaultSize uses the video size as the preferred size, so the spec decides the
            // default reported size while the video size is still zero.
            int width = View.getDefaultSize(videoSize.videoWidth, widthMeasureSpec);
            int height = View.getDefaultSize(videoSize.videoHeight, heightMeasureSpec);
            outRect.right = width;
            outRect.bottom = height;
            BLog.d(logTag, "onMeasure(): mVideoWidth:" + width + "  mVideoHeight:" + height);

            // Without a known video size, the default size is passed on unchanged and the ratio
            // logic is skipped.
            if (videoSize.videoWidth > 0 && videoSize.videoHeight > 0) {
                int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
                float windowRatio = (float) widthSize / (float) heightSize;
                float ratio = applySampleAspectRatio(videoSize.videoWidth * 1f / videoSize.videoHeight);

                if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {          // the size is fixed
                    width = widthSize;
                    height = heightSize;

                } else if (widthMode == View.MeasureSpec.EXACTLY) {         // only the width is fixed, adjust the height to match aspect ratio if possible
                    width = widthSize;
                    height = (int) (width / ratio);
                    if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                        // can't fit in this display, clamp to the maximum height
                        height = heightSize;
                    }
                } else if (heightMode == View.MeasureSpec.EXACTLY) {
                    height = heightSize;    // only the height is fixed, adjust the width to match aspect ratio if possible
                    width = (int) (height * ratio);
                    if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
                        width = widthSize;  // can't fit in this display, clamp to the maximum width
                    }
                } else {                // neither the width nor the height are fixed, try to use actual video size
                    // Example with AT_MOST 1280x720 and a 1920x1080 video: the height is clamped
                    // to 720 and the width becomes 1280, which then passes the width check
                    // unchanged.
                    width = videoSize.videoWidth;
                    height = videoSize.videoHeight;
                    if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                        // too tall, decrease both width and height
                        height = heightSize;
                        width = (int) (height * ratio);
                    }
                    if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
                        width = widthSize;  // too wide, decrease both width and height
                        height = (int) (width / ratio);
                    }
                }
                BLog.ifmt(logTag,
                        "onMeasure(): Video: %dx%dx%2f, Window: %dx%dx%2f, Measured: %dx%d",
                        videoSize.videoWidth, videoSize.videoHeight, ratio,
                        widthSize, heightSize, windowRatio,
                        width, height);

                // The rect passed on carries either the default size written at the start or, when
                // the ratios differ, the layout rect chosen by the aspect ratio mode.
                if (ratio != windowRatio) {
                    outRect = computeLayoutRect(windowRatio, ratio, widthSize, heightSize, outRect);
                }
            }
            if (callback != null) {
                callback.onMeasured(widthMeasureSpec, heightMeasureSpec, outRect);
            }
        }

        @Override
        public void onSurfaceAttached(int windowId, Object holder) {
            if (callback != null) callback.onSurfaceAttached(windowId, holder);
        }


        @Override
        public void onSurfaceSizeChanged(int facility, Object holder, int width, int height) {
            // A null holder returns at once, and the caller's callback is not notified.
            if (holder == null) return;
            if ((width > 0 && height > 0)) {
                try {
                    // Calls the outer wrapper's setVideoSize, which forwards the surface size to
                    // the renderer.
                    setVideoSize(width, height);
                    if (isMediaPlayerRender()) {
                        if (renderer != null) {
                            GlVideoView glView = (GlVideoView) renderer;
                            // Display size is pushed only when the GL view's video size differs
                            // from the size recorded here.
                            if (videoSize.videoWidth != glView.getVideoWidth() || videoSize.videoHeight != glView.getVideoHeight()) {
                                setDisplaySize(videoSize.videoWidth, videoSize.videoHeight);
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Argument and state errors from the renderer are only logged, and the caller
                    // is still notified below.
                    BLog.e(logTag, "onBindDisplayTarget", e);
                } catch (IllegalStateException e) {
                    BLog.e(logTag, "onBindDisplayTarget", e);
                }
            }
            if (callback != null) {
                callback.onSurfaceSizeChanged(facility, holder, width, height);
            }
        }

        @Override
        public void onSurfaceDestroyed(int facility, Object holder) {
            if (callback != null) {
                callback.onSurfaceDestroyed(facility, holder);
            }
        }

        @Override
        public void onSurfaceUpdated(int facility, Object holder) {
            if (callback != null) {
                callback.onSurfaceUpdated(facility, holder);
            }
        }
    }

    /**
     * Holds the stream's pixel size and sample aspect ratio; all zeros mean unknown.
     */
    public static class VideoSize {
        int videoWidth, videoHeight;
        int sarNum, sarDen;

        public void reset() {
            videoWidth = videoHeight = 0;
            sarNum = sarDen = 0;
        }
    }
}
