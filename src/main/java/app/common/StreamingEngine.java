/*
 * Adapts the SDK's NvsStreamingContext to the VideoEngineBase engine API, so callers use generic
 * method names and plain Objects while each call goes to a single SDK method. The context is read
 * once in the constructor and shared by every method. init runs SdkInitializer but does not
 * refresh the field, so a context created later must be supplied through setStreamingContext.
 * Every call made through the field is guarded: when the field is null it does nothing or returns
 * null, false or 0. Many overrides reach SDK calls with different names, so the target in each
 * forwarding line decides what the method does.
 */
package app.common;

import android.content.Context;
import android.graphics.RectF;

import com.bilibili.bbq.nvs.ui.LiveWindow;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;

import java.util.Hashtable;

import tv.danmaku.android.log.BLog;

public class StreamingEngine extends VideoEngineBase {
    /**
     * Log tag used when init reports a start-up failure.
     */
    private static final String TAG = "alg";

    /**
     * Assigned only in the constructor and in setStreamingContext, so if it is null at
     * construction it stays null until setStreamingContext replaces it.
     */
    private NvsStreamingContext streamingContext;
    /**
     * Created once per engine and used only by init to start the SDK.
     */
    private ContextInitializer initializer;

    @Override
    public Object getAssetPackageManager() {
        // Returns the SDK asset package manager as a plain Object, or null when there is no
        // context.
        return assetPackageManager();
    }

    @Override
    public Object createVideoFx(String name, int type) {
        // Forwards to insertPackagedCaptureVideoFx: name becomes the package id and type becomes
        // the insert index.
        return insertPackagedCaptureVideoFx(name, type);
    }

    @Override
    public boolean addClip(Object timeline, long time, int num, int flag) {
        // Performs a seek, not an insertion. The Object is cast to NvsTimeline, so any other type
        // throws ClassCastException, and time, num and flag become the timestamp, seek show mode
        // and flag.
        return seekTimeline((NvsTimeline)timeline, time, num, flag);
    }

    @Override
    public boolean insertClip(Object timeline, long startTime, long endTime, int timelinePosition, boolean isReturnCallback, int flag) {
        // Starts playback of the timeline from startTime to endTime, using the same cast; the
        // remaining arguments go unchanged to playbackTimeline.
        return playTimeline((NvsTimeline) timeline, startTime, endTime, timelinePosition, isReturnCallback, flag);
    }

    @Override
    public Object getMediaFileInfo(String filePath) {
        // Returns a MediaFileInfo that wraps the SDK's file info, or null when there is no
        // context.
        return getAVFileInfoByPath(filePath);
    }

    @Override
    public Object createAudioFx(String name, int type) {
        // Inserts a built-in capture video effect called name at position type; no audio call is
        // made.
        return insertBuiltinCaptureVideoFx(name, type);
    }

    @Override
    public Object getFxByName(String name) {
        // Appends a built-in capture video effect by name rather than looking up an existing one,
        // and returns null when there is no context.
        return appendBuiltinCaptureVideoFx(name);
    }

    public StreamingEngine() {
        // getInstance can return null, as SdkInitializer's own check shows; the field then stays
        // null even after init succeeds.
        streamingContext = NvsStreamingContext.getInstance();
        initializer  = new SdkInitializer();
    }

    @Override
    public boolean init(Context context) {
        // Any Throwable, including SdkInitializer's BusiException, is logged under TAG and turned
        // into false; the method returns true only when initialize finishes normally.
        try {
            initializer.initialize(context);
            return true;
        } catch (Throwable e) {
            BLog.e(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    public FrameGrabber openFrameGrabber(String filePath) {
        // Always returns a new grabber, even when the field is null; in that case the grabber's
        // retriever is never created.
        return new VideoFrameRetriever(streamingContext, filePath);
    }

    public MediaFileInfo getAVFileInfoByPath(String filePath) {
        if (streamingContext != null) {
            return new MediaFileInfo(streamingContext.getAVFileInfo(filePath));
        }
        return null;

    }

    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps, NvsAudioResolution audioEditRes) {
        if (streamingContext != null) {
            // Returns null when there is no context, so callers must check the result before using
            // the timeline.
            return streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        }

        return null;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        // Returns false in two cases: when there is no context and when the SDK refuses the
        // removal.
        if (streamingContext != null) {
            return streamingContext.removeTimeline(timeline);
        }

        return  false;
    }

    public boolean playTimeline(NvsTimeline timeline, long startTime, long endTime, int timelinePosition, boolean isReturnCallback, int flag) {
        if (streamingContext != null) {
            return streamingContext.playbackTimeline(timeline,
                    startTime,
                    endTime,
                    timelinePosition,
                    isReturnCallback,
                    flag);
        } else {
            return false;
        }
    }

    public NvsAssetPackageManager assetPackageManager() {
        if (streamingContext != null) {
            return streamingContext.getAssetPackageManager();
        } else {
            return null;
        }
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int seekShowMode, int flag) {
        if (streamingContext != null) {
            return streamingContext.seekTimeline(timeline, timestamp, seekShowMode, flag);
        }

        return false;
    }

    @Override
    public void setTimelineListener(final TimelineListener listener) {
        if (streamingContext != null) {
            // Maps the three compile outcomes onto TimelineListener: progress value i goes to
            // onTimelineState, finishing goes to onTimelineCreated and failure goes to
            // onTimelineReleased.
            streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {

                @Override
                public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
                    listener.onTimelineState(nvsTimeline, i);
                }

                @Override
                public void onCompileFinished(NvsTimeline nvsTimeline) {
                    listener.onTimelineCreated(nvsTimeline);
                }

                @Override
                public void onCompileFailed(NvsTimeline nvsTimeline) {
                    listener.onTimelineReleased(nvsTimeline);
                }
            });
        }
    }

    @Override
    public void setProperties(Hashtable settings) {
        if (streamingContext != null) {
            // The table becomes the SDK's compile configuration, and getProperties reads the same
            // configuration back.
            streamingContext.setCompileConfigurations(settings);
        }
    }

    @Override
    public Hashtable<String, Object> getProperties() {
        if (streamingContext != null) {
            return  streamingContext.getCompileConfigurations();
        }
        return null;
    }

    /**
     * videoHeight goes to setCustomCompileVideoHeight; no audio setting is touched.
     */
    @Override
    public void setCompileVideoHeight(int videoHeight) {
        if (streamingContext != null) {
            streamingContext.setCustomCompileVideoHeight(videoHeight);
        }
    }

    public boolean compileTimeline(NvsTimeline timeline,
                                   long startTime,
                                   long endTime,
                                   String outputFilePath,
                                   int videoResolutionGrade,
                                   int videoBitrateGrade,
                                   int flags) {
        if (streamingContext != null) {
            // Writes the timeline range from startTime to endTime to outputFilePath with the given
            // resolution and bitrate grades; returns false when there is no context.
            return streamingContext.compileTimeline(timeline,
                    startTime,
                    endTime,
                    outputFilePath,
                    videoResolutionGrade,
                    videoBitrateGrade,
                    flags);
        } else {
            return false;
        }
    }

    @Override
    public void setHardwareErrorListener(final  HardwareErrorListener listener) {
        if (streamingContext != null) {
            // The lambda only captures listener and passes control to notifyHardwareError, so each
            // SDK hardware error reaches onHardwareError with its code and description unchanged.
            streamingContext.setHardwareErrorCallback(
                    (errorCode, errorDescription) -> notifyHardwareError(listener, errorCode, errorDescription));
        }
    }

    private static void notifyHardwareError(HardwareErrorListener listener, int errorCode, String errorDescription) {
        listener.onHardwareError(errorCode, errorDescription);
    }

    @Override
    public void stop() {
        if (streamingContext != null) {
            streamingContext.stop();
        }
    }

    /**
     * 以指定标志停止引擎
     */
    @Override
    public void setWorkMode(int mode) {
        if (streamingContext != null) {
            streamingContext.stop(mode);
        }
    }

    @Override
    public void setProgressCallback(final ProgressCallback callback) {
        if (streamingContext != null) {
            // Each playback position report is passed on as onProgress(timeline, position).
            streamingContext.setPlaybackCallback2(new NvsStreamingContext.PlaybackCallback2() {
                @Override
                public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
                    callback.onProgress(timeline, position);
                }
            });
        }
    }

    /**
     *
     * 设置播放回调（预加载）
     *
     * @param listener, 播放回调
     *
     * */
    @Override
    public void setCaptureListener(final ItemListener listener) {
        // Preloading completion goes to onRemoved, stop to onChanged and end of stream to onAdded;
        // a null listener clears the callback.
        if (streamingContext != null) {
            streamingContext.setPlaybackCallback(listener == null ? null : new NvsStreamingContext.PlaybackCallback() {
                @Override
                public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
                    listener.onRemoved(nvsTimeline);
                }

                @Override
                public void onPlaybackStopped(NvsTimeline nvsTimeline) {
                    listener.onChanged(nvsTimeline);
                }

                @Override
                public void onPlaybackEOF(NvsTimeline nvsTimeline) {
                    listener.onAdded(nvsTimeline);
                }

            });
        }
    }

    /**
     *
     * 清除缓存资源
     *
     * */
    @Override
    public void setMuted(boolean clearVideoCache) {
        if (streamingContext != null) {
            streamingContext.clearCachedResources(clearVideoCache);
        }
    }

    /**
     * 获取引擎的当前状态
     *
     * @return 引擎的当前状态，streamingContext为空时返回0
     *
     * */
    @Override
    public int getState() {
        if (streamingContext != null) {
           return streamingContext.getStreamingEngineState();
        }
        return 0;
    }

    public boolean connectTimeline(NvsTimeline timeline, LiveWindow liveWindow) {
        if (streamingContext != null) {
            return streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
        }

        return false;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        if (streamingContext != null) {
            // Returns 0 both when there is no context and at the start of the timeline, so callers
            // cannot tell these two cases apart.
            return streamingContext.getTimelineCurrentPosition(timeline);
        }

        return 0;
    }

    public int captureVideoFxCount() {
        if (streamingContext != null) {
            // Returns 0 when there is no context, the same as an empty effect chain.
            return streamingContext.getCaptureVideoFxCount();
        }

        return 0;
    }

    public NvsCaptureVideoFx captureVideoFxByIndex(int index) {
        if (streamingContext != null) {
            return streamingContext.getCaptureVideoFxByIndex(index);
        }

        return null;
    }

    public void removeAllCaptureVideoFx() {
        if (streamingContext != null) {
            streamingContext.removeAllCaptureVideoFx();
        }
    }

    public void setProgressListener(final StreamingControl.ProgressListener progressListener) {
        if (streamingContext != null) {
            // Each recording duration report carries the capture device index and the duration,
            // and both go unchanged to onProgress.
            streamingContext.setCaptureRecordingDurationCallback(new NvsStreamingContext.CaptureRecordingDurationCallback() {
                @Override
                public void onCaptureRecordingDuration(int captureDeviceIndex, long duration) {
                    progressListener.onProgress(captureDeviceIndex, duration);
                }
            });
        }
    }

    public void setStateListener(final StreamingControl.StateListener stateListener) {
        if (streamingContext != null) {
            // Only the recording-started event is forwarded, as onStateChanged with the capture
            // device index.
            streamingContext.setCaptureRecordingStartedCallback(new NvsStreamingContext.CaptureRecordingStartedCallback() {
                @Override
                public void onCaptureRecordingStarted(int captureDeviceIndex) {
                    stateListener.onStateChanged(captureDeviceIndex);
                }
            });
        }
    }

    public int captureDeviceCount() {
        if (streamingContext != null) {
            // Returns 0 when there is no context, the same result as a device with no cameras.
            return streamingContext.getCaptureDeviceCount();
        }

        return 0;
    }

    public boolean isCaptureDeviceBackFacing(int index) {
        if (streamingContext != null) {
            return streamingContext.isCaptureDeviceBackFacing(index);
        }

        return false;
    }

    public boolean removeCaptureVideoFx(int index) {
        if (streamingContext != null) {
            return streamingContext.removeCaptureVideoFx(index);
        }

        return false;
    }

    public boolean connectCapturePreview(NvsLiveWindow liveWindow) {
        if (streamingContext != null) {
            return streamingContext.connectCapturePreviewWithLiveWindow(liveWindow);
        }

        return false;
    }

    public boolean startCapturePreview(int captureDeviceIndex, int captureResolutionGrade, int videoFps, NvsRational aspectRatio) {
        if (streamingContext != null) {
            // The device index, resolution grade, frame rate and aspect ratio go to the SDK
            // unchanged; returns false when there is no context.
            return streamingContext.startCapturePreview(captureDeviceIndex, captureResolutionGrade, videoFps, aspectRatio);
        }
        return false;
    }

    public CameraCapabilities captureDeviceCapability(int captureDeviceIndex) {
        if (streamingContext != null) {
            // Wraps the SDK capability object in CameraCapabilitiesWrapper, whose type argument
            // the diamond infers; returns null when there is no context.
            return new CameraCapabilitiesWrapper<>(streamingContext.getCaptureDeviceCapability(captureDeviceIndex));
        }

        return null;
    }

    public void startAutoFocus(RectF rectF) {
        if (streamingContext != null) {
            // Passes rectF to the SDK unchanged; nothing happens when there is no context.
            streamingContext.startAutoFocus(rectF);
        }
    }

    /**
     * 设置相机缩放值
     *
     * */
    @Override
    public void setCaptureDevice(int index) {
        if (streamingContext != null) {
            streamingContext.setZoom(index);
        }
    }

    /**
     * 开始录制
     *
     * @param videoPath,        视频路径
     *
     * */
    @Override
    public boolean applyFx(String videoPath,
                           int videoBitrateGrade,
                           Hashtable settings) {
        if (streamingContext != null) {
            // Passes settings to startRecording as given, and returns false when there is no
            // context.
            return streamingContext.startRecording(videoPath, videoBitrateGrade, settings);
        }
        return false;
    }

    /**
     * 停止录制
     *
     * */
    @Override
    public void stopPreview() {
        if (streamingContext != null) {
            streamingContext.stopRecording();
        }
    }

    /**
     * 开启或关闭闪光灯
     * @param on, 是否打开闪光灯
     *
     * */
    @Override
    public void setCaptureEnabled(boolean on) {
        if (streamingContext != null) {
            streamingContext.toggleFlash(on);
        }
    }

    /**
     * 设置曝光补偿
     *
     * @param ev, ev值
     *
     * */
    @Override
    public void setRecordQuality(int ev) {
        if (streamingContext != null) {
            streamingContext.setExposureCompensation(ev);
        }
    }


    /**
     * 关闭Context
     *
     * */
    @Override
    public void startPreview() {
        // This call is not guarded: close is static and runs even when the field is null, and the
        // field keeps its reference afterwards.
        NvsStreamingContext.close();
    }


    /**
     * 插入录制视频包裹特效
     *
     * @param packageId,     包Id
     *
     */
    public NvsCaptureVideoFx insertPackagedCaptureVideoFx(String packageId, int index) {
        if (streamingContext != null) {
            // Returns null when there is no context, so createVideoFx also returns null in that
            // case.
            return streamingContext.insertPackagedCaptureVideoFx(packageId, index);
        }
        return null;
    }

    /**
     * 插入录制视频内建特效
     *
     * @param handlerType,   视频特效类型
     *
     */
    public NvsCaptureVideoFx insertBuiltinCaptureVideoFx(String handlerType, int index) {
        if (streamingContext != null) {
            // Returns null when there is no context, which is also what createAudioFx passes back.
            return streamingContext.insertBuiltinCaptureVideoFx(handlerType, index);
        }
        return null;
    }

    /**
     * 追加录制视频内建特效
     *
     * @param videoFxName, 录制模式下的视频特效的名称
     *
     */
    public NvsCaptureVideoFx appendBuiltinCaptureVideoFx(String videoFxName) {
        if (streamingContext != null) {
            // Returns null when there is no context, which is also what getFxByName passes back.
            return streamingContext.appendBuiltinCaptureVideoFx(videoFxName);
        }
        return null;
    }

    public void setStreamingContext(NvsStreamingContext streamingContext) {
        // Replaces the context used by all later calls; passing null turns every guarded call into
        // its empty result.
        this.streamingContext = streamingContext;
    }
}
