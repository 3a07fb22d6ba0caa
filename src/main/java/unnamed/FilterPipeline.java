package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.bilibili.mediasdk.api.BBAudioRawData;
import com.bilibili.mediasdk.api.BBMediaEngine;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The co-capture source: a video played into a texture (sessionId) on the effect stage's GL
 * context, the two rects the camera and the video take in the output, and the filter that draws
 * them side by side. Its decoded audio goes to audioListener.
 */
public final class FilterPipeline {

    /** Playback state as the co-capture controller sets it: 0 stopped, 1 paused, 2 playing. */
    public static final class SessionState {
        private volatile int state;

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public final GlRenderer2 mediaSession = new GlRenderer2();
    public final CoCaptureFilter renderer;
    public final SessionState callback = new SessionState();
    public final List<BBMediaEngine.CoCaptureRect> activeRects = new ArrayList<>();
    public final List<BBMediaEngine.BBRectF> detectedRects = new ArrayList<>();
    public int baseWidth;
    public int baseHeight;
    public EGLContext eglContext;
    public int sessionId = -1;
    public volatile boolean enabled = true;
    public volatile boolean dirty;
    public AudioDataSink audioListener;
    public AudioChannelDispatcher.ChannelSwitchListener pipeline;
    private int outputWidth;
    private int outputHeight;
    private boolean attached;

    public FilterPipeline(Context context) {
        renderer = new CoCaptureFilter(context);
    }

    public void setDataSource(String url, int index) {
        mediaSession.setSource(url, index);
        callback.setState(0);
    }

    /** Starts the session on this GL context and sizes the composite to width x height. */
    public void attachContext(EGLContext context, int width, int height) {
        eglContext = context;
        outputWidth = width;
        outputHeight = height;
        if (baseWidth == 0 || baseHeight == 0) {
            baseWidth = width;
            baseHeight = height;
        }
        renderer.init(width, height);
        mediaSession.start(context, new SessionOptions(), new GlRenderer2.PlaybackListener() {
            @Override
            public void onExternalTexture(int textureId) {
                sessionId = textureId;
            }

            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture, int textureId) {
                callback.setState(2);
            }

            @Override
            public int onPcmData(byte[] buffer, int channels, int sampleRate, int bitDepth, int bytesPerChannelPerSample, int size) {
                if (audioListener != null) {
                    audioListener.onAudioData(new BBAudioRawData(2, bitDepth, bytesPerChannelPerSample, 2,
                            channels, sampleRate, size, buffer));
                }
                return sampleRate;
            }
        });
        attached = true;
    }

    /** The rect in base-size units mapped onto the output surface. */
    public BBMediaEngine.BBRectF mapRectToView(BBMediaEngine.BBRectF rect) {
        float sx = baseWidth > 0 ? (float) outputWidth / baseWidth : 1f;
        float sy = baseHeight > 0 ? (float) outputHeight / baseHeight : 1f;
        return new BBMediaEngine.BBRectF(rect.x * sx, rect.y * sy, rect.width * sx, rect.height * sy);
    }

    /** Quarter-turn index (CoCaptureRect.ROTATION_*) to radians. */
    public static float rotationToRadians(int rotation) {
        return (float) (Math.PI / 2 * (rotation & 3));
    }

    /** Stops drawing the composite and playing the video; the layout stays. */
    public void stopRendering() {
        dirty = false;
        callback.setState(0);
        mediaSession.pause();
        mediaSession.seekTo(0);
    }

    /** Drops the source and the layout, so a later enable starts clean. */
    public void restart() {
        stopRendering();
        if (pipeline != null) {
            pipeline.onChannelSwitch(1);
        }
        activeRects.clear();
        detectedRects.clear();
        mediaSession.flush();
    }

    public void release() {
        mediaSession.release();
        if (attached) {
            renderer.release();
            attached = false;
        }
        sessionId = -1;
        eglContext = null;
    }
}
