/*
 * Adapts a FilterPipeline to the engine's co-capture controller interface. Playback calls are
 * forwarded to the pipeline's media session, while layout and visibility settings are written
 * straight into pipeline fields. New display rects and a new preview size both clear
 * detectedRects. Only setSpeed, getSpeed and getVideoInfo check mediaSession for null; the other
 * playback calls need a session to exist.
 */
package unnamed;

import android.graphics.Point;

import com.bilibili.mediasdk.api.BBMediaEngine;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class CoCaptureAdapter implements BBMediaEngine.CoCaptureController {

    private FilterPipeline host;

    /**
     * The pipeline passed in is kept for the adapter's lifetime and is not reassigned anywhere in
     * this class.
     */
    public CoCaptureAdapter(FilterPipeline coCaptureFilter) {
        host = coCaptureFilter;
    }

    @Override
    public final void setSource(String url) {
        // The single-argument overload passes index 0 to the pipeline.
        host.setDataSource(url, 0);
    }

    @Override
    public final void setSource(String url, int index) {
        host.setDataSource(url, index);
    }

    @Override
    public final void setDisplayRect(List<BBMediaEngine.CoCaptureRect> rects) {
        FilterPipeline coCaptureFilter = host;
        // A list with fewer than two rects is ignored, keeping the previous rects and
        // detectedRects. For example, one rect is dropped, while two or more replace the whole
        // list.
        if (rects.size() < 2) {
            return;
        }

        coCaptureFilter.activeRects.clear();
        coCaptureFilter.activeRects.addAll(rects);
        coCaptureFilter.detectedRects.clear();
    }

    @Override
    public final void seekTo(long pos) {
        host.mediaSession.seekTo(pos);
    }

    @Override
    public final void pause() {
        FilterPipeline coCaptureFilter = host;
        // The callback is given state 1 before the session pauses.
        coCaptureFilter.callback.setState(1);
        coCaptureFilter.mediaSession.pause();
    }

    @Override
    public final void start() {
        host.mediaSession.start();
    }

    @Override
    public final void stop() {
        // Stopping goes through the pipeline's stopRendering rather than straight to the media
        // session.
        host.stopRendering();
    }

    @Override
    public final long getCurrentPosition() {
        return host.mediaSession.getCurrentPosition();
    }

    @Override
    public final void setSpeed(float speed) {
        FilterPipeline coCaptureFilter = host;
        if (coCaptureFilter.mediaSession != null) {
            coCaptureFilter.mediaSession.setSpeed(speed);
        }
    }

    @Override
    public final float getSpeed() {
        FilterPipeline coCaptureFilter = host;
        if (coCaptureFilter.mediaSession != null) {
            return coCaptureFilter.mediaSession.getSpeed();
        }
        // With no session, the speed reads as 0.0f.
        return 0.0f;
    }

    @Override
    public final long getDuration() {
        return host.mediaSession.getDuration();
    }

    @Override
    public final void setVolume(float left, float right) {
        host.mediaSession.setVolume(left, right);
    }

    @Override
    public final void setLoop(boolean loop) {
        host.mediaSession.setLoop(loop);
    }

    @Override
    public final void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        host.mediaSession.setOnCompletionListener(listener);
    }

    @Override
    public final void setPreviewSize(BBMediaEngine.BBSize size) {
        FilterPipeline coCaptureFilter = host;
        coCaptureFilter.baseWidth = size.width;
        coCaptureFilter.baseHeight = size.height;
        coCaptureFilter.detectedRects.clear();
    }

    @Override
    public final BBMediaEngine.CoCaptureVideoInfo getVideoInfo() {
        FilterPipeline coCaptureFilter = host;
        BBMediaEngine.CoCaptureVideoInfo info = new BBMediaEngine.CoCaptureVideoInfo();
        info.eglContext = coCaptureFilter.eglContext;
        // The texture id comes from sessionId and the rotation is always 0. Width and height keep
        // their defaults when there is no session.
        info.textureId = coCaptureFilter.sessionId;
        info.degree = 0.0f;
        if (coCaptureFilter.mediaSession != null) {
            Point videoSize = coCaptureFilter.mediaSession.getVideoSize();
            info.width = videoSize.x;
            info.height = videoSize.y;
        }
        return info;
    }

    @Override
    public final void showCoCapture(boolean show) {
        // Only the enabled flag changes here; the media session is not touched.
        host.enabled = show;
    }
}
