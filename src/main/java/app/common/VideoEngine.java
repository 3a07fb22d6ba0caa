/*
 * Process-wide facade over a VideoEngineBase, created by initialize and reached through
 * getInstance. initialize builds a StreamingEngine and runs its init. Only on success does it hand
 * the engine the NvsStreamingContext and publish the facade; release clears it again. Each method
 * either forwards to the engine or, when the engine is a StreamingEngine, calls one of its
 * SDK-specific methods, returning 0, false or null for other engines. Some wrappers call a
 * StreamingEngine method with a different name; the comments below say which one.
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

import java.lang.reflect.Field;
import java.util.Hashtable;

import app.common.VideoEngineBase.HardwareErrorListener;
import app.common.VideoEngineBase.ItemListener;
import app.common.VideoEngineBase.ProgressCallback;
import app.common.VideoEngineBase.TimelineListener;

public class VideoEngine {
    /**
     * Null until initialize succeeds, and null again after release. volatile, so a published
     * instance is seen across threads.
     */
    private static volatile VideoEngine instance;

    public static VideoEngine getInstance() {
        // May be null; initialize must run first.
        return instance;
    }

    public static boolean initialize(Context context) {
        // A repeat call returns true without building a second engine.
        if (instance != null) {
            return true;
        }
        boolean result;
        VideoEngineBase engine = createEngine();
        // Uses the application context when one exists; otherwise the given context, even null, is
        // passed to init as is.
        if (context != null && context.getApplicationContext() != null)
            result = engine.init(context.getApplicationContext());
        else result = engine.init(context);
        // On failure nothing is stored, so a later initialize call tries again with a new engine.
        if (result) {
            VideoEngine created = new VideoEngine();
            // Always true for the engine that createEngine returns.
            if (engine instanceof StreamingEngine) {
                ((StreamingEngine) engine).setStreamingContext(NvsStreamingContext.getInstance());
            }
            created.setEngine(engine);
            instance = created;
        } 
        return result;
    }

    public static VideoEngineBase createEngine() {
        return new StreamingEngine();
    }

    /**
     * Set through setEngine. The forwarding methods below throw NullPointerException while it is
     * null.
     */
    VideoEngineBase engine;

    public void setEngine(VideoEngineBase engine) {
        this.engine = engine;
    }

    public void setHardwareErrorListener(HardwareErrorListener listener) {
        this.engine.setHardwareErrorListener(listener);
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.engine.setProgressCallback(callback);
    }

    public void setCaptureListener(ItemListener listener) {
        this.engine.setCaptureListener(listener);
    }

    public void stop() {
        this.engine.stop();
    }

    public void setWorkMode(int mode) {
        this.engine.setWorkMode(mode);
    }

    public void setMuted(boolean muted) {
        this.engine.setMuted(muted);
    }

    public int getState() {
        return this.engine.getState();
    }

    /**
     * Connects the timeline to the live window through connectTimeline; returns false when the
     * engine is not a StreamingEngine.
     */
    public boolean attachWindow(NvsTimeline timeline, LiveWindow window) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).connectTimeline(timeline, window);
        }
        return false;
    }

    /**
     * Returns what getTimelineCurrentPosition reports for the timeline, or 0 when the engine is
     * not a StreamingEngine.
     */
    public long getTimelineDuration(NvsTimeline timeline) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).getTimelineCurrentPosition(timeline);
        }
        return 0;
    }

    public MediaFileInfo getMediaFileInfo(String pathFile) {
        // The engine is held as a raw type, so its result is an Object here; a result that is not
        // a MediaFileInfo throws ClassCastException.
        return (MediaFileInfo) engine.getMediaFileInfo(pathFile);
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes,
                                      NvsRational videoFps, NvsAudioResolution audioEditRes) {

        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).createTimeline(videoEditRes,
                    videoFps, audioEditRes);
        }
        return null;
    }

    public boolean addClip(NvsTimeline timeline, long inPoint, int rangeIn, int duration) {
        return engine.addClip(timeline, inPoint, rangeIn, duration);
    }

    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputFilePath, int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).compileTimeline(timeline, startTime, endTime, outputFilePath, videoResolutionGrade, videoBitrateGrade, flags);
        }
        return false;
    }

    public boolean insertClip(NvsTimeline timeline, long inPoint, long duration, int rangeIn, boolean hasFilter, int filterPos) {
        return engine.insertClip(timeline, inPoint, duration, rangeIn, hasFilter, filterPos);
    }

    public void setTimelineListener(TimelineListener listner) {
        engine.setTimelineListener(listner);
    }

    public void setProperties(Hashtable<String, Object> strCustomParams) {
        engine.setProperties(strCustomParams);
    }

    public Hashtable<String, Object> getProperties() {
        return engine.getProperties();
    }

    public void setCompileVideoHeight(int videoHeight) {
        engine.setCompileVideoHeight(videoHeight);
    }

    /**
     * Number of capture video effects on the streaming engine; 0 otherwise.
     */
    public int getFxCount() {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).captureVideoFxCount();
        }
        return 0;
    }

    public NvsCaptureVideoFx getCaptureVideoFx(int mCaptureIndex) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).captureVideoFxByIndex(mCaptureIndex);
        }
        return null;
    }

    /**
     * Removes every capture video effect on the streaming engine; does nothing for other engines.
     */
    public void startPreview() {
        if (engine instanceof StreamingEngine) {
            ((StreamingEngine) engine).removeAllCaptureVideoFx();
        }
    }

    public void setStreamingProgressListener(StreamingControl.ProgressListener progressListener) {
        if (engine instanceof StreamingEngine) {
            ((StreamingEngine) engine).setProgressListener(progressListener);
        }
    }

    public void setStateListener(StreamingControl.StateListener listen) {
        if (engine instanceof StreamingEngine) {
            ((StreamingEngine) engine).setStateListener(listen);
        }
    }

    /**
     * Returns the number of capture devices from captureDeviceCount, or 0 when the engine is not a
     * StreamingEngine.
     */
    public int getCaptureState() {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).captureDeviceCount();
        }
        return 0;
    }

    /**
     * Returns isCaptureDeviceBackFacing for that index, or false for other engines.
     */
    public boolean isCaptureDeviceOpen(int mCaptureIndex) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).isCaptureDeviceBackFacing(mCaptureIndex);
        }
        return false;
    }

    /**
     * Returns the result of removeCaptureVideoFx for that index, or false for other engines.
     */
    public boolean isCaptureDeviceActive(int mCaptureIndex) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).removeCaptureVideoFx(mCaptureIndex);
        }
        return false;
    }

    /**
     * Connects the capture preview to the live window; returns false for other engines.
     */
    public boolean attachLiveWindow(NvsLiveWindow liveWindow) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).connectCapturePreview(liveWindow);
        }
        return false;
    }

    /**
     * Starts capture preview on the device index with the given record width, height and aspect
     * ratio.
     */
    public boolean startCapture(int mCaptureIndex, int recordWidth, int recordHeight, NvsRational recordAr) {

        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).startCapturePreview(mCaptureIndex, recordWidth, recordHeight, recordAr);
        }
        return false;
    }

    /**
     * Returns the streaming engine's capture capability for that camera, or null for other
     * engines.
     */
    public CameraCapabilities getCaptureCapabilities(int cameraIndex) {

        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).captureDeviceCapability(cameraIndex);
        }
        return null;
    }

    /**
     * Starts autofocus on the given screen rectangle; does nothing for other engines.
     */
    public void setPreviewRect(RectF screenRect) {
        if (engine instanceof StreamingEngine) {
            ((StreamingEngine) engine).startAutoFocus(screenRect);
        }
    }

    public void setCaptureDevice(int captureDeviceIndex) {
        engine.setCaptureDevice(captureDeviceIndex);
    }

    public boolean applyFx(String name, int mod, Hashtable<String, Object> setting) {
        return engine.applyFx(name, mod, setting);
    }

    public void stopPreview() {
        engine.stopPreview();
    }

    public void setCaptureEnabled(boolean isEnablePlay) {
        engine.setCaptureEnabled(isEnablePlay);
    }

    public void setRecordQuality(int mode) {
        engine.setRecordQuality(mode);
    }

    @SuppressWarnings("unchecked")
    public NvsCaptureVideoFx createVideoFx(String fxname, int videomAddType) {
        // Casts the result to NvsCaptureVideoFx; a result of another type throws
        // ClassCastException.
        return (NvsCaptureVideoFx) engine.createVideoFx(fxname, videomAddType);
    }

    @SuppressWarnings("unchecked")
    public NvsCaptureVideoFx createAudioFx(String fxname, int audiomAddType) {
        // The engine's result is cast to NvsCaptureVideoFx, as for video effects.
        return (NvsCaptureVideoFx) engine.createAudioFx(fxname, audiomAddType);
    }


    @SuppressWarnings("unchecked")
    public NvsAssetPackageManager getAssetPackageManager() {
        return (NvsAssetPackageManager) engine.getAssetPackageManager();
    }

    /**
     * Calls removeTimeline on the streaming engine for this timeline and returns its result;
     * returns false for other engines.
     */
    public boolean prepareTimeline(NvsTimeline timeline) {
        if (engine instanceof StreamingEngine) {
            return ((StreamingEngine) engine).removeTimeline(timeline);
        }
        return false;
    }

    public FrameGrabber openFrameGrabber(String filePath) {
        return this.engine.openFrameGrabber(filePath);
    }

    @SuppressWarnings("unchecked")
    public NvsCaptureVideoFx getFxByName(String fxName) {
        return (NvsCaptureVideoFx) engine.getFxByName(fxName);
    }

    /**
     * An instance method that clears the shared instance, so afterwards getInstance returns null
     * and initialize can build a fresh engine. This object's own engine stays set.
     */
    public void release() {
        // A second call finds instance null and does nothing.
        if (instance != null) {
            instance = null;
            try {
                // Reads LocationManager's private mContext by reflection and fills it with the app
                // context from ForegroundTracker when it is null. Any exception is printed and
                // skipped.
                android.location.LocationManager locationManager = (android.location.LocationManager)
                        ForegroundTracker.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                Field field1 = locationManager.getClass().getDeclaredField("mContext");
                field1.setAccessible(true);
                Object object = field1.get(locationManager);
                if (object == null) {
                    field1.set(locationManager, ForegroundTracker.getAppContext());
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            try {
                // Then calls the engine's startPreview; exceptions are printed, not thrown.
                engine.startPreview();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }


    }

}
