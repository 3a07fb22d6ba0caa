// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsStreamingContext (vendor SDK, not served).
// The SDK's licence stays in force: init checks the licence file, and this stand-in holds no key
// that could accept one, so the check refuses. As the SDK does then, init still returns the
// context, unlicensed: it works, and what it draws or writes carries its watermark (WATERMARK,
// drawn on previews and grabbed frames, and written into compiled files). Behind that the context
// keeps timelines, the capture effect chain and the engine state as data; playback, capture and
// compiling are plain stand-ins (no frames are decoded or encoded).
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class NvsStreamingContext {
    private static final String TAG = "NvsStreamingContext";
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_CAPTUREPREVIEW = 1;
    public static final int STREAMING_ENGINE_STATE_CAPTURERECORDING = 2;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    public static final int VIDEO_PREVIEW_SIZEMODE_FULLSIZE = 0;
    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;

    private static NvsStreamingContext instance;
    private static boolean saveDebugMessagesToFile;
    private static String logFilePath;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private final List<NvsTimeline> timelines = new ArrayList<>();
    private final Map<NvsTimeline, Long> positions = new HashMap<>();
    private final List<NvsCaptureVideoFx> captureVideoFxs = new ArrayList<>();
    private Hashtable<String, Object> compileConfigurations = new Hashtable<>();
    private boolean licensed;
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline playing;
    /** The end of stream of the playback in course: a stop or a new playback drops it. */
    private Runnable endOfStream;
    /** The playing range's start and end, and the clock (ms) when it began. */
    private long playingFrom, playingTo, playingSince;
    private int customCompileVideoHeight;
    private int zoom;
    private int exposureCompensation;
    private boolean flashOn;
    private int captureDeviceIndex = -1;
    private String recordingPath;
    private CompileCallback compileCallback;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private CaptureRecordingDurationCallback recordingDurationCallback;
    private CaptureRecordingStartedCallback recordingStartedCallback;
    private StreamingEngineCallback streamingEngineCallback;
    private HardwareErrorCallback hardwareErrorCallback;

    private NvsStreamingContext() {
    }

    public NvsSdkVersion getSdkVersion() {
        NvsSdkVersion v = new NvsSdkVersion();
        // This stub returns a fixed version: major 2, with minor and revision left at 0. The SDK
        // reports the version that is actually installed.
        v.majorVersion = 2;
        return v;
    }

    /**
     * Checks the SDK licence file ("assets:/..." or a path). The stand-in holds no key, so no file
     * passes, and a missing one fails too.
     */
    public static boolean verifySdkLicenseFile(Context context, String licencePath) {
        Log.w(TAG, "licence check refused: " + licencePath);
        return false;
    }

    /** Without a verified licence the context works unlicensed: its output is watermarked. */
    public static NvsStreamingContext init(Context context, String sdkLicenseFilePath, int flags) {
        if (instance == null) {
            instance = new NvsStreamingContext();
            instance.licensed = verifySdkLicenseFile(context, sdkLicenseFilePath);
        }
        return instance;
    }

    /** The watermark text of the unlicensed SDK. */
    public static final String WATERMARK = "Meishe SDK unlicensed";

    /** Draws the unlicensed watermark: a small mark on a white ground, in the bottom right corner. */
    static void drawWatermark(Canvas canvas, int width, int height) {
        if (instance != null && instance.licensed) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Math.max(8, Math.min(width, height) / 40f));
        float w = paint.measureText(WATERMARK) + paint.getTextSize();
        float h = paint.getTextSize() * 1.6f;
        paint.setColor(Color.WHITE);
        canvas.drawRect(width - w, height - h, width, height, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(WATERMARK, width - w + paint.getTextSize() / 2, height - h * 0.3f, paint);
    }

    public static NvsStreamingContext getInstance() {
        return instance;
    }

    public static void close() {
        instance = null;
    }

    public static void setSaveDebugMessagesToFile(boolean save) {
        saveDebugMessagesToFile = save;
    }

    public static void setLogFilePath(String path) {
        logFilePath = path;
    }

    // Timelines and playback.

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        if (videoRes == null || videoFps == null || audioRes == null) {
            return null;
        }
        NvsTimeline t = new NvsTimeline(videoRes, videoFps, audioRes);
        timelines.add(t);
        return t;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == playing) {
            stop();
        }
        positions.remove(timeline);
        return timelines.remove(timeline);
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.timeline = timeline;
        return true;
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (!timelines.contains(timeline) || timestamp < 0 || timestamp > timeline.getDuration()) {
            return false;
        }
        // This stub only stores the position and shows no frame in the connected live window,
        // whereas the SDK renders the frame at that timestamp.
        stop();
        positions.put(timeline, timestamp);
        return true;
    }

    /**
     * Playback stand-in: the position runs with the clock to the end in the range's own time (a frame at
     * least), then the end of stream is reported.
     */
    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode, boolean preload, int flags) {
        if (!timelines.contains(timeline)) {
            return false;
        }
        stop();
        long end = endTime < 0 || endTime > timeline.getDuration() ? timeline.getDuration() : endTime;
        positions.put(timeline, Math.max(0, startTime));
        playing = timeline;
        playingFrom = Math.max(0, startTime);
        playingTo = end;
        playingSince = SystemClock.uptimeMillis();
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        handler.postDelayed(endOfStream = () -> {
            if (playing != timeline) {
                return;
            }
            if (preload && playbackCallback != null) {
                playbackCallback.onPlaybackPreloadingCompletion(timeline);
            }
            positions.put(timeline, end);
            if (playbackCallback2 != null) {
                playbackCallback2.onPlaybackTimelinePosition(timeline, end);
            }
            playing = null;
            setState(STREAMING_ENGINE_STATE_STOPPED);
            if (playbackCallback != null) {
                playbackCallback.onPlaybackEOF(timeline);
            }
        }, Math.max(40, (end - Math.max(0, startTime)) / 1000));
        return true;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        if (timeline != null && timeline == playing) {
            return Math.min(playingTo, playingFrom + (SystemClock.uptimeMillis() - playingSince) * 1000);
        }
        Long p = positions.get(timeline);
        return p == null ? 0 : p;
    }

    public int getStreamingEngineState() {
        return state;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (streamingEngineCallback != null) {
                streamingEngineCallback.onStreamingEngineStateChanged(newState);
            }
        }
    }

    public void stop() {
        stop(0);
    }

    public void stop(int flags) {
        handler.removeCallbacks(endOfStream);
        NvsTimeline t = playing;
        if (t != null) {
            positions.put(t, getTimelineCurrentPosition(t));
        }
        playing = null;
        recordingPath = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        if (t != null && playbackCallback != null) {
            playbackCallback.onPlaybackStopped(t);
        }
    }

    /**
     * Compile stand-in: nothing is encoded; the output file is a copy of the first video clip's
     * source, unlicensed followed by the watermark in a top-level MP4 "free" box (players skip it),
     * and the callbacks report progress and the end as the SDK does.
     */
    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputFilePath, int videoResolutionGrade, int videoBitrateGrade, int flags) {
        // This stub ignores startTime, endTime, both grades and flags, and copies the whole source
        // file whatever range is asked for. The SDK compiles only the requested range, at the
        // requested quality.
        if (!timelines.contains(timeline) || outputFilePath == null) {
            return false;
        }
        NvsVideoTrack track = timeline.getVideoTrackByIndex(0);
        NvsVideoClip first = track == null ? null : track.getClipByIndex(0);
        setState(STREAMING_ENGINE_STATE_COMPILE);
        handler.post(() -> {
            boolean ok = first != null && copy(first.getFilePath(), outputFilePath, !licensed);
            setState(STREAMING_ENGINE_STATE_STOPPED);
            if (compileCallback == null) {
                return;
            }
            if (ok) {
                compileCallback.onCompileProgress(timeline, 100);
                compileCallback.onCompileFinished(timeline);
            } else {
                compileCallback.onCompileFailed(timeline);
            }
        });
        return true;
    }

    /** The watermark as a top-level MP4 "free" box, which players skip. */
    private static void writeWatermark(OutputStream out) throws java.io.IOException {
        byte[] mark = WATERMARK.getBytes("UTF-8");
        out.write(java.nio.ByteBuffer.allocate(8).putInt(8 + mark.length).put("free".getBytes("US-ASCII")).array());
        out.write(mark);
    }

    private static boolean copy(String from, String to, boolean watermark) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            if (watermark) {
                writeWatermark(out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations == null ? new Hashtable<>() : configurations;
    }

    public Hashtable<String, Object> getCompileConfigurations() {
        return compileConfigurations;
    }

    public void setCustomCompileVideoHeight(int height) {
        // This stub only stores the height: compileTimeline never reads it, so it has no effect on
        // the output.
        customCompileVideoHeight = height;
    }

    public void clearCachedResources(boolean asynchronous) {
        positions.keySet().retainAll(timelines);
    }

    public NvsAVFileInfo getAVFileInfo(String path) {
        NvsAVFileInfo info = NvsAVFileInfo.read(path);
        return info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_UNKNOWN ? null : info;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public NvsVideoFrameRetriever createVideoFrameRetriever(String path) {
        return new NvsVideoFrameRetriever(path);
    }

    // Capture: the devices are the platform's cameras; preview and recording are plain stand-ins.

    public int getCaptureDeviceCount() {
        return android.hardware.Camera.getNumberOfCameras();
    }

    public boolean isCaptureDeviceBackFacing(int index) {
        if (index < 0 || index >= getCaptureDeviceCount()) {
            return false;
        }
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(index, info);
        return info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** A device of the stand-in supports none of the optional controls. */
    public CaptureDeviceCapability getCaptureDeviceCapability(int index) {
        return index >= 0 && index < getCaptureDeviceCount() ? new CaptureDeviceCapability() : null;
    }

    public boolean connectCapturePreviewWithLiveWindow(NvsLiveWindow liveWindow) {
        // This stub keeps nothing, so no camera image reaches the window; the SDK attaches the
        // capture preview to it.
        return liveWindow != null;
    }

    public boolean startCapturePreview(int captureDeviceIndex, int videoResGrade, int flags, NvsRational aspectRatio) {
        if (captureDeviceIndex < 0 || captureDeviceIndex >= getCaptureDeviceCount()) {
            return false;
        }
        stop();
        this.captureDeviceIndex = captureDeviceIndex;
        setState(STREAMING_ENGINE_STATE_CAPTUREPREVIEW);
        return true;
    }

    /**
     * Recording stand-in: no frame is encoded; the file at the path holds only the watermark box
     * (unlicensed), and the recorded duration grows with the clock, reported every 100 ms.
     */
    public boolean startRecording(String outputFilePath, int flags, Hashtable<String, Object> configurations) {
        if (state != STREAMING_ENGINE_STATE_CAPTUREPREVIEW || outputFilePath == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(outputFilePath)) {
            if (!licensed) {
                writeWatermark(out);
            }
        } catch (Exception e) {
            return false;
        }
        recordingPath = outputFilePath;
        setState(STREAMING_ENGINE_STATE_CAPTURERECORDING);
        if (recordingStartedCallback != null) {
            recordingStartedCallback.onCaptureRecordingStarted(captureDeviceIndex);
        }
        long start = android.os.SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!outputFilePath.equals(recordingPath)) {
                    return;
                }
                if (recordingDurationCallback != null) {
                    recordingDurationCallback.onCaptureRecordingDuration(captureDeviceIndex, (android.os.SystemClock.uptimeMillis() - start) * 1000);
                }
                handler.postDelayed(this, 100);
            }
        });
        return true;
    }

    public void stopRecording() {
        if (state == STREAMING_ENGINE_STATE_CAPTURERECORDING) {
            recordingPath = null;
            setState(STREAMING_ENGINE_STATE_CAPTUREPREVIEW);
        }
    }

    /**
     * This stub stores zoom, exposure compensation and flash state as fields but never applies
     * them to a camera, whereas the SDK drives the capture device.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setExposureCompensation(int value) {
        exposureCompensation = value;
    }

    public void toggleFlash(boolean on) {
        flashOn = on;
    }

    /**
     * This stub has an empty body, so no focus is run. The SDK starts auto focus of the capture
     * device on the given rectangle.
     */
    public void startAutoFocus(RectF focusRect) {
    }

    public NvsCaptureVideoFx appendBuiltinCaptureVideoFx(String name) {
        return insertCaptureVideoFx(new NvsCaptureVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, name), captureVideoFxs.size());
    }

    public NvsCaptureVideoFx insertBuiltinCaptureVideoFx(String name, int index) {
        return insertCaptureVideoFx(new NvsCaptureVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, name), index);
    }

    public NvsCaptureVideoFx insertPackagedCaptureVideoFx(String packageId, int index) {
        return insertCaptureVideoFx(new NvsCaptureVideoFx(NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId), index);
    }

    private NvsCaptureVideoFx insertCaptureVideoFx(NvsCaptureVideoFx fx, int index) {
        captureVideoFxs.add(Math.max(0, Math.min(index, captureVideoFxs.size())), fx);
        return fx;
    }

    public int getCaptureVideoFxCount() {
        return captureVideoFxs.size();
    }

    public NvsCaptureVideoFx getCaptureVideoFxByIndex(int index) {
        return index >= 0 && index < captureVideoFxs.size() ? captureVideoFxs.get(index) : null;
    }

    public boolean removeCaptureVideoFx(int index) {
        if (index < 0 || index >= captureVideoFxs.size()) {
            return false;
        }
        captureVideoFxs.remove(index);
        return true;
    }

    public void removeAllCaptureVideoFx() {
        captureVideoFxs.clear();
    }

    // Callbacks.

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setCaptureRecordingDurationCallback(CaptureRecordingDurationCallback callback) {
        recordingDurationCallback = callback;
    }

    public void setCaptureRecordingStartedCallback(CaptureRecordingStartedCallback callback) {
        recordingStartedCallback = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        streamingEngineCallback = callback;
    }

    public void setHardwareErrorCallback(HardwareErrorCallback callback) {
        hardwareErrorCallback = callback;
    }

    public static class CaptureDeviceCapability {
        public boolean supportAutoFocus;
        public boolean supportContinuousFocus;
        public boolean supportAutoExposure;
        public boolean supportZoom;
        public int maxZoom;
        public float[] zoomRatios = new float[0];
        public boolean supportFlash;
        public boolean supportVideoStabilization;
        public boolean supportExposureCompensation;
        public int minExposureCompensation;
        public int maxExposureCompensation;
        public float exposureCompensationStep;
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface CaptureRecordingDurationCallback {
        void onCaptureRecordingDuration(int captureDeviceIndex, long duration);
    }

    public interface CaptureRecordingStartedCallback {
        void onCaptureRecordingStarted(int captureDeviceIndex);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    public interface HardwareErrorCallback {
        void onHardwareError(int errorType, String stringInfo);
    }
}
