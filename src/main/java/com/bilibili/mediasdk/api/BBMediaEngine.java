/*
 * Wraps a camera capture, effect rendering, recording and audio-mixing pipeline behind one facade
 * guarded by an integer state machine. configEngine builds a MediaEngineImpl and the helper
 * controllers. connectCapturePreviewWithLiveWindow wires a CameraRenderer to the engine's frame
 * processor and callbacks, and startCapturePreview registers the accelerometer and starts the
 * camera preview. pause, resume and destory then move the engine between running, paused and
 * destroyed. Most calls check mEngineState first and return false or null, or do nothing, in the
 * wrong state; the renderer receives a controller through which it can request state changes too.
 * The nested beans describe JSON-mapped crop and background effects, and the audio-effect methods
 * route each call to one of four pipes chosen by AudioEffectType.
 */
package com.bilibili.mediasdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.sensetime.stmobile.STLibLoader;
import com.sensetime.stmobile.model.STAnimalFace;
import com.sensetime.stmobile.model.STHumanAction;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import unnamed.NativeLibPaths;
import unnamed.OrientationListener;
import unnamed.EncoderSettings;
import unnamed.CropEffectRenderer;
import unnamed.DeviceOrientation;
import unnamed.TextureMovieEncoder;
import unnamed.EncoderSampleForwarder;
import unnamed.CoCaptureAdapter;
import unnamed.CropControllerImpl;
import unnamed.InputDataProcessor;
import unnamed.MediaEngineImpl;
import unnamed.AudioRouter;
import unnamed.AudioChannelDispatcher;
import unnamed.AudioConfig;
import unnamed.CameraRenderer;
import unnamed.StickerFilter;
import unnamed.ScreenShotFilter;
import unnamed.ClearCallbacksTask;

import versa.recognize.api.NativeLoader;

/**
 * <pre>
 *  @Graph of BBMediaEngine work flow:
 *  *) *********** GLSurfaceView ************
 * 1) START--- configEngine ---> CONFIGED
 * 2) CONFIGED---connectCapturePreviewWithLiveWindow --->CONNECTED_GL
 * 3) RUNNING---pause--->PAUSED
 * 4) PAUSED---resume--->RUNNING
 * 5) CONNECTED_GL/RUNNING/PAUSED---destory---->DESTORYED
 */
public class BBMediaEngine {

    /**
     * Log tag for every BLog call made directly by this class; pause and resume also log under
     * "MediaEngineImpl".
     */
    private final String TAG = "BBMediaEngine";

    /**
     * Set by enableCoCapture and cleared by disableCoCapture; each enable call replaces it with a
     * new adapter.
     */
    private CoCaptureAdapter mCoCaptureController;
    private CropControllerImpl mCropCoCaptureController;
    /**
     * Created only by connectCapturePreviewWithLiveWindow. pause, resume, startCapturePreview and
     * destory dereference it without a null test, so they rely on their state checks implying that
     * connect has already run.
     */
    private CameraRenderer glsurfaceRenderer = null;
    /**
     * Notified on every state change. destory clears it before its final change, so the DESTORYED
     * transition reaches no listener.
     */
    private IMediaEngineStateCallback mStateCallback;
    private VideoRenderController mVideoRenderController;
    /**
     * Null before configEngine and after destory. The recording, mask and listener setters test it
     * for null; the audio-effect methods read it directly.
     */
    private MediaEngineImpl mediaEngine;
    /**
     * Its registered flag records whether the sensor listener is attached, so startCapturePreview
     * registers only once and destory unregisters only when needed.
     */
    private OrientationListener mAccelerometer = null;
    /**
     * Kept from configEngine so that connectCapturePreviewWithLiveWindow can refuse a null or
     * invalid model.
     */
    private BBHumanDetectModel mModel = null;
    /**
     * Starts at 0, which equals ENGINE_STATE_UNCONFIG, until configEngine sets CONFIGED.
     */
    private int mEngineState;
    /**
     * Built by configEngine around the engine's cameraHelper and returned as-is by
     * getCaptureDevice.
     */
    private CaptureDevice mCaptureDevice;

    /**
     * Rectangle of the video content inside a CropLocation, read from the JSON "contentLocation"
     * key by field name.
     */
    @Keep
    public static class ContentLocation {
        public float x;
        public float y;
        public float w;
        public float h;
    }

    @Keep
    public static class CropVersaBackgroundBean {
        /**
         * Display name of the background material.
         */
        @JSONField(name = "name")
        public String backgroundName;

        /**
         * 背景素材所在路径
         */
        @JSONField(name = "path")
        public String backgroundPath;

        /**
         * 素材对应的位置信息
         */
        @JSONField(name = "location")
        public List<CropLocation> cropLocationList;

        /**
         * Sticker associated with this background, mapped from "stickerName".
         */
        @JSONField(name = "stickerName")
        public String stickerName;

        /**
         * Kept as a string exactly as it appears in the JSON.
         */
        @JSONField(name = "stickerType")
        public String stickerType;

        /**
         * 描边的颜色
         */

        @JSONField(name = "strokeColor")
        public String strokeColor;
        /**
         * 描边的宽度
         */
        @JSONField(name = "strokeWidth")
        public float strokeWidth;

        /**
         * 机位类型
         */
        @JSONField(name = "mediaSourceType")
        public int mediaSourceType = -1;

        /**
         * 素材是否支持贴纸开关
         */

        @JSONField(name = "supportStickerEffectOnOff")
        public boolean supportStickerEffectOnOff = false;
        /**
         * Defaults to 4 when the JSON has no "cachedTextureReduceTimes" key.
         */
        @JSONField(name = "cachedTextureReduceTimes")
        public int mCachedTextureReduceTimes = 4;
    }

    /**
     * Sticker entry inside a CropEffectBean, mapped from "name", "path" and "artype".
     */
    @Keep
    public static class CropStickerBean {

        /**
         * Explicit no-argument constructor, which fastjson uses to instantiate the bean before
         * filling fields.
         */
        public CropStickerBean() {
        }

        @JSONField(name = "name")
        public String stickerName;
        @JSONField(name = "path")
        public String stickerPath;
        @JSONField(name = "artype")
        public int arType;
    }

    /**
     * Sticker active between stickerStartTime and stickerStopTime; the units are whatever the JSON
     * supplies.
     */
    @Keep
    public static class CropTimeStickerBean {

        @JSONField(name = "artype")
        public int arType;
        @JSONField(name = "name")
        public String stickerName;
        @JSONField(name = "path")
        public String stickerPath;
        @JSONField(name = "stickerStartTime")
        public long stickerStartTime;
        @JSONField(name = "stickerStopTime")
        public long stickerStopTime;
    }

    /**
     * Top-level object of an effect JSON, holding one sticker, a list of timed stickers, one
     * background and a version string.
     */
    @Keep
    public static class CropEffectBean {
        @JSONField(name = "sticker")
        public CropStickerBean sticker;
        @JSONField(name = "timeStickers")
        public List<CropTimeStickerBean> timeStickers;
        @JSONField(name = "versaBackground")
        public CropVersaBackgroundBean versaBackground;
        @JSONField(name = "version")
        public String version;
    }

    @Keep
    public static class CropLocation {
        /**
         * 动效切换延时
         */

        public long delay;
        /**
         * 素材生效时的贴纸开关
         */
        public boolean enableSticker;
        /**
         * 纹理宽高 比例 0~1.0
         */
        public float w;
        /**
         * Height counterpart of w, in the same 0~1.0 proportion.
         */
        public float h;
        /**
         * 视频宽高 比例 0~1.0
         */
        public ContentLocation contentLocation;
        /**
         * 需要合成的队列
         */
        public int index;

        /**
         * Position of this location, stored like w and h.
         */
        public float x;
        public float y;
        /**
         * 冻结时间
         */
        public long delayFreeze;

        /**
         * Plain int slot on the bean with no JSON name override.
         */
        public int textureId;

        /**
         * Count carried with the location, read from the JSON key of the same name.
         */
        public int needCacheTextureCount;

        /**
         * 效果 shader name
         */
        @JSONField(name = "shader")
        public String shaderPath;

        public CropShaderInfo shaderInfo;
    }

    /**
     * Shader description whose pass list comes from the JSON "pass" key.
     */
    @Keep
    public static class CropShaderInfo {
        public String version;

        @JSONField(name = "pass")
        public List<CropShader> shaders;
    }

    /**
     * One shader pass with its fragment source fields, input list and line-drawing colour and
     * thickness.
     */
    @Keep
    public static class CropShader {
        public String name;
        public String fs;
        public List<CropShaderInput> inputs;
        public String content;
        public int color; // 0x00AARRGG
        public float thickness; // 线描厚度系数
    }

    /**
     * One shader input; TYPE_TEXTURE and TYPE_PARAM are the type codes defined here, and the
     * KEY_PARAM_* strings are the parameter names defined here.
     */
    @Keep
    public static class CropShaderInput {
        public static final int TYPE_TEXTURE = 3;
        public static final int TYPE_PARAM = 4;

        public static final String KEY_PARAM_THICKNESS = "thickness"; // 线描厚度系数
        public static final String KEY_PARAM_COLOR = "color"; // 16进制 0x00AARRGG

        /**
         * Compared against TYPE_TEXTURE (3) or TYPE_PARAM (4).
         */
        public int type;
        public String name;
        /**
         * Value kept as a string, for example a colour in the 0x00AARRGG form noted on
         * KEY_PARAM_COLOR.
         */
        public String val;
        public String textureName;
    }

    /**
     * 背景动效渲染模式
     */
    public enum ContentMode {
        /* 拉伸铺满 */
        ASPECT_FILL,
        /* 完全填充 */
        ASPECT_FIT,
        /* 等比例拉伸，可能截屏 */
        ASPECT_FIT_XY,
        /* 智能拉伸，部分区域可能截屏 */
        ASPECT_AUTO
    }

    /**
     * Width and height pair, passed to CoCaptureController.setPreviewSize.
     */
    public static class BBSize {
        public int width;
        public int height;

        public BBSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Float rectangle stored as origin plus size, not as two corners.
     */
    public static class BBRectF {
        public float x;
        public float y;
        public float width;
        public float height;

        public BBRectF() {
        }

        public BBRectF(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * One display area for co-capture, passed in a list to CoCaptureController.setDisplayRect.
     */
    public static class CoCaptureRect {
        public BBRectF rectF;

        public static final int CAMERA_CONTENT = 0;
        public static final int VIDEO_CONTENT = 1;

        /**
         * CAMERA_CONTENT or VIDEO_CONTENT.
         */
        public int contentType;

        /**
         * Rotation codes count quarter turns, not degrees: ROTATION_90 is 1 and ROTATION_270 is 3.
         */
        public static final int ROTATION_0 = 0;
        public static final int ROTATION_90 = 1;
        public static final int ROTATION_180 = 2;
        public static final int ROTATION_270 = 3;

        public int rotation;

        public CoCaptureRect(float x, float y, float width, float height, int contentType, int rotation) {
            rectF = new BBRectF(x, y, width, height);
            this.contentType = contentType;
            this.rotation = rotation;
        }
    }

    /**
     * Snapshot returned by CoCaptureController.getVideoInfo, pairing a texture with the EGL
     * context that owns it.
     */
    public static class CoCaptureVideoInfo {
        public int textureId;
        public float degree;
        public int width;
        public int height;
        public EGLContext eglContext;
    }

    /**
     * Integer point with optional z and w components.
     */
    public static class BBPoint {
        public int x;
        public int y;
        public int z;
        public int w;

        /**
         * Defaults z to 0 and w to 1, so new BBPoint(3, 4) holds (3, 4, 0, 1).
         */
        public BBPoint(int x, int y) {
            this.x = x;
            this.y = y;
            this.z = 0;
            this.w = 1;
        }

        public BBPoint(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = 1;
        }

        public BBPoint(int x, int y, int z, int w) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
        }
    }

    /**
     * Orientation in degrees for startRecording; ORIENTATION_UNKNOWN (-1) means the recorder's
     * current orientation is left unchanged.
     */
    public enum RecordOrientation {
        ORIENTATION_UNKNOWN(-1),
        ORIENTATION_0(0),
        ORIENTATION_90(90),
        ORIENTATION_180(180),
        ORIENTATION_270(270);

        private int mDegree;
        RecordOrientation(int degree) {
            this.mDegree = degree;
        }

        public final int getDegree() {
            return mDegree;
        }
    }

    /**
     * Loose key-value settings handed to mediaEngine.setRecording; the two keys use the same
     * strings as Android MediaFormat's bitrate and I-frame interval keys.
     */
    @Keep
    public static class RecordConfig {
        public static final String KEY_BIT_RATE = "bitrate";
        public static final String KEY_I_FRAME_INTERVAL = "i-frame-interval";

        /**
         * Only setInteger writes to it, so every stored value is an Integer.
         */
        private Map<String, Object> mMap = new HashMap<>();
        public void setInteger(String key, int value) {
            mMap.put(key, value);
        }

        /**
         * Returns null for a key never set. The cast would fail only for a non-Number value, which
         * setInteger cannot store.
         */
        public Number getNumber(String key) {
            return (Number)mMap.get(key);
        }
    }

    /**
     * Detection backend passed to MediaEngineImpl; resume also uses it to decide whether to call
     * triggerFrameAvailable.
     */
    public enum ProcessType {
        Baidu ,
        ST
    }

    /**
     * Memory strategy for MediaEngineImpl; the shorter configEngine overload uses HIGH.
     */
    public enum MemoryOccupyMode {
        HIGH,
        LOW
    }

    /**
     * 预览时的处理策略
     *
     */
    public enum PerformanceMode {
        /** 激进，尽可能提高渲染帧率以牺牲过高的存储 */
        HIGH,
        /** 相对保守的策略，相对前者渲染帧率会略低，兼容性会更好 */
        LOW
    }

    /**
     * Copies of the encoder's bit values, combined with | into the flag argument of
     * startRecording. RECORD_ROTATION cannot be combined with an explicit RecordOrientation.
     */
    public static int RECORDING_FLAG_ONLY_RECORD_VIDEO = TextureMovieEncoder.RecordingFlag.RECORDING_FLAG_ONLY_RECORD_VIDEO.bitFlag;
    public static int  RECORDING_FLAG_RECORD_ROTATION = TextureMovieEncoder.RecordingFlag.RECORDING_FLAG_RECORD_ROTATION.bitFlag;
    public static int  RECORDING_FLAG_ENABLE_HARDWARE_ENCODE = TextureMovieEncoder.RecordingFlag.RECORDING_FLAG_ENABLE_HARDWARE_ENCODE.bitFlag;

    /**
     * Single-bit channel masks for changeAudioMixChannelMask; mixing the mic with the crop file is
     * 1 | 8 = 9.
     */
    public static int AUDIO_MIX_CHANNEL_MASK_MIC = 1;
    public static int AUDIO_MIX_CHANNEL_MASK_CO_FILE = 2;
    public static int AUDIO_MIX_CHANNEL_MASK_ST_STICKER = 4;
    public static int AUDIO_MIX_CHANNEL_MASK_CROP_FILE = 8;
    public static int AUDIO_MIX_CHANNEL_MASK_BAIDU_STICKER = 16;

    /**
     * 返回背景模型支持的最大的机位数及支持的美颜解析度 josn格式
     */

    public static String getRecommendModel() {
        return CropEffectRenderer.getFilterTag();
    }

    /**
     * Static, so it can run before any engine exists. The same directory string goes unmodified to
     * three native loaders, while NativeLibPaths.path gets a normalized copy.
     */
    public static void setNativeLibraryDirPath(String nativeLibraryDirPath) {
        NativeLoader.setLibraryDir(nativeLibraryDirPath);
        NvsEffectSdkContext.setNativeLibraryDirPath(nativeLibraryDirPath);
        STLibLoader.setLibraryPath(nativeLibraryDirPath);
        // A null or empty path leaves NativeLibPaths.path untouched.
        if(!TextUtils.isEmpty(nativeLibraryDirPath)){
            // Appends a separator only when one is missing: "/a/lib" becomes "/a/lib/", and
            // "/a/lib/" is kept as-is.
            if(nativeLibraryDirPath.endsWith(File.separator)){
                NativeLibPaths.path = nativeLibraryDirPath;
                return;
            }
            NativeLibPaths.path = nativeLibraryDirPath + File.separator;
        }
    }


    /**
     * Delegates entirely to the license object; this class does not check the returned code.
     */
    public int auth(Context context, BBLicense license) {
        BLog.d(TAG, "auth");
        return license.auth(context);
    }

    /**
     * No shown code produces an instance, since every configEngine overload returns null.
     */
    public interface IRenderInputListener {
        void onReceiveData(byte[] data, int width, int height, int rotation, SurfaceTexture surfaceTexture);
    }

    /**
     * @param context
     * @param model
     * @param width
     * @param height
     * @return BBMediaEngineRenderInputLisenter null meaning:now not support render by custom
     */

    public IRenderInputListener configEngine(ProcessType type, Context context, BBHumanDetectModel model, int width, int height) {
        // Defaults to enableRawDataInput false and HIGH for both the memory and performance modes.
        BLog.d(TAG, "configEngine");
        return configEngine(type, context, model, width, height, false, MemoryOccupyMode.HIGH, PerformanceMode.HIGH);
    }

    /**
     * @param context
     * @param model
     * @param width
     * @param height
     * @return BBMediaEngineRenderInputLisenter null meaning:now not support render by custom
     */

    public IRenderInputListener configEngine(ProcessType type, Context context, BBHumanDetectModel model, int width, int height,
                                             MemoryOccupyMode occupyMode, PerformanceMode performanceMode) {
        // Same as the full overload with enableRawDataInput false.
        BLog.d(TAG, "configEngine");
        return configEngine(type, context, model, width, height, false, occupyMode, performanceMode);
    }

    /**
     * configure the render engine
     *
     * @param type             {@link ProcessType}
     * @param context
     * @param width            frame width
     * @param height           frame height
     * @param enableRawDataInput 默认为 false, 目前只用于日志
     * @return 目前总是返回 null
     */
    public IRenderInputListener configEngine(ProcessType type, Context context, BBHumanDetectModel model, int width, int height,
                                             boolean enableRawDataInput, MemoryOccupyMode memoryOccupyMode,
                                             PerformanceMode performanceMode) {
        // Has no state check: each call builds a fresh engine and helpers and moves the state to
        // CONFIGED, whatever the previous state was.
        BLog.d(TAG, "configEngine enableRawDataInput: " + enableRawDataInput);
        mModel = model;
        mediaEngine = new MediaEngineImpl(type, memoryOccupyMode, performanceMode);

        // init must run before the following lines, because they read frameProcessor, faceContext
        // and cameraHelper from the engine.
        mediaEngine.init(context, mModel, width, height);
        // Built on the application context; it stays unregistered until startCapturePreview.
        mAccelerometer = new OrientationListener(context.getApplicationContext());
        mVideoRenderController = new VideoRenderController(mediaEngine.frameProcessor, mediaEngine.faceContext, mediaEngine);
        mCaptureDevice = new CaptureDevice(mediaEngine.cameraHelper);
        // Notifies any listener already set, so setMediaEngineStateListener must be called before
        // this to observe CONFIGED.
        changeEngineState(IMediaEngineStateCallback.ENGINE_STATE_CONFIGED);

        // enableRawDataInput only reaches the log line above.
        return null;
    }

    /**
     * bind the GLSurface for the preview from camera
     *
     * @param surfaceView
     * @return true: if configedEngine
     */

    public boolean connectCapturePreviewWithLiveWindow(GLSurfaceView surfaceView) {
        // Accepts only the exact CONFIGED state, so a second call after success fails because the
        // state is already CONNECTED_GL.
        BLog.d(TAG, "connectCapturePreviewWithLiveWindow");
        if (mModel == null || !mModel.isValid()) {
            BLog.d(TAG, "model is not valid");
            return false;
        }

        if (!checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_CONFIGED)) {
            return false;
        }

        // Wiring order matters little, but all four links must be in place before frames flow. The
        // renderer gets the engine's EGL callback, the input processor's frame listener becomes
        // the renderer's render request, and the renderer pulls frames from the engine's frame
        // callback.
        glsurfaceRenderer = new CameraRenderer(surfaceView);
        glsurfaceRenderer.callbacks.add(mediaEngine.eglCallback);
        mediaEngine.inputDataProcessor.frameListener = glsurfaceRenderer.renderRequest;
        glsurfaceRenderer.frameSource = mediaEngine.frameCallback;
        // Hands the renderer a controller through which it can move the engine state, guarded by
        // the states it expects.
        glsurfaceRenderer.engineStateController = getMediaEngineStateController();

        changeEngineState(IMediaEngineStateCallback.ENGINE_STATE_CONNECTED_GL);
        return true;
    }


    /**
     * Returns 0 before connect and after destory, when no renderer exists.
     */
    public int getRenderFps() {
        if (glsurfaceRenderer != null) {
            return glsurfaceRenderer.fps;
        }
        return 0;
    }

    /**
     * Acts only in CONNECTED_GL, RUNNING or PAUSED; in CONFIGED or UNCONFIG nothing is released
     * and the state does not change.
     */
    public void destory() {
        BLog.d(TAG, "destory");
        if (checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_CONNECTED_GL) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED)) {
            // Runs first, while the state and mediaEngine are still valid, because
            // disableCoCapture checks the state and uses the frame processor.
            disableCoCapture();

            mCaptureDevice = null;
            mVideoRenderController = null;
            BLog.i(glsurfaceRenderer.tag, "onDestory");
            // Stops the fps polling message and its thread before the GL view is paused and
            // detached.
            glsurfaceRenderer.fpsHandler.removeMessages(0);
            glsurfaceRenderer.fpsThread.quit();
            glsurfaceRenderer.surfaceView.onPause();
            // release GL resources on the GL thread
            glsurfaceRenderer.surfaceView.queueEvent(new ClearCallbacksTask(glsurfaceRenderer));
            // The queued task was built with the renderer itself, so it keeps its own reference
            // after this field is cleared.
            glsurfaceRenderer.surfaceView = null;
            glsurfaceRenderer.fpsListener = null;
            glsurfaceRenderer.frameSource = null;
            glsurfaceRenderer = null;

            // Engine resources are released only after the renderer has been detached from the
            // engine's callbacks.
            mediaEngine.release();
            mediaEngine = null;

            // Unregisters the accelerometer only if startCapturePreview registered it, and clears
            // the flag first.
            if (mAccelerometer.registered) {
                mAccelerometer.registered = false;
                mAccelerometer.sensorManager.unregisterListener(mAccelerometer.sensorListener);
            }
            mAccelerometer = null;

            mModel = null;
            mStateCallback = null;
            // mStateCallback is already null here, so no listener hears this change.
            changeEngineState(IMediaEngineStateCallback.ENGINE_STATE_DESTORYED);
        }
    }

    /**
     * Acts only from RUNNING; a call in any other state is logged and ignored.
     */
    public void pause() {
        BLog.d(TAG, "pause");
        if (checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING)) {
            BLog.d("MediaEngineImpl", "pause");
            // Preview is stopped before the camera is closed; resume reverses this by opening
            // first, then starting preview.
            mediaEngine.cameraHelper.stopPreview();
            mediaEngine.cameraHelper.close();
            InputDataProcessor inputDataProcessor = mediaEngine.inputDataProcessor;
            // Marks the input processor paused and replaces the last detection results with an
            // empty human action and a zero-length animal face array, so readers get empty results
            // rather than the last detection.
            inputDataProcessor.paused = true;
            inputDataProcessor.humanFrame = null;
            inputDataProcessor.animalFrame = null;
            inputDataProcessor.lastHumanResult = new InputDataProcessor.HumanActionResult(new STHumanAction(), 0);
            inputDataProcessor.lastAnimalResult = new InputDataProcessor.AnimalFaceResult(new STAnimalFace[0], 0);
            StickerFilter stickerFilter = mediaEngine.frameProcessor.animalFilter;
            // Sticker audio is paused only when a sticker path is set; resume uses the same test
            // before resuming it.
            if (!TextUtils.isEmpty(stickerFilter.stickerPath)) {
                stickerFilter.controller.pauseAudio();
            }
            mediaEngine.paused = true;
            BLog.i(glsurfaceRenderer.tag, "onPause");
            // Cancels pending fps message 0; resume and startCapturePreview post it again.
            glsurfaceRenderer.fpsHandler.removeMessages(0);
            changeEngineState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED);
        }
    }

    /**
     * Acts only from PAUSED. The camera and input restart only when mediaEngine.paused is set,
     * which pause sets.
     */
    public void resume() {
        BLog.d(TAG, "resume");
        if (checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED)) {
            BLog.d("MediaEngineImpl", "resume");
            if (mediaEngine.paused) {
                InputDataProcessor inputDataProcessor = mediaEngine.inputDataProcessor;
                // Queues are flushed before paused is cleared, so nothing queued before the pause
                // is processed afterwards.
                inputDataProcessor.flushQueues();
                inputDataProcessor.paused = false;
                // Reopens the camera with the options and backend stored on the engine, since
                // pause closed it.
                mediaEngine.cameraHelper.open(mediaEngine.cameraOptions, mediaEngine.processType);
                mediaEngine.cameraHelper.startPreview();
                StickerFilter stickerFilter = mediaEngine.frameProcessor.animalFilter;
                if (!TextUtils.isEmpty(stickerFilter.stickerPath)) {
                    stickerFilter.controller.resumeAudio();
                }
                // Only the Baidu backend gets an explicit frame-available trigger after reopening.
                if (mediaEngine.processType == ProcessType.Baidu) {
                    mediaEngine.triggerFrameAvailable();
                }
            }
            mediaEngine.paused = false;
            BLog.i(glsurfaceRenderer.tag, "onResume");
            // Removes before sending, so exactly one message 0 is pending even if one was left
            // queued.
            glsurfaceRenderer.fpsHandler.removeMessages(0);
            glsurfaceRenderer.fpsHandler.sendEmptyMessage(0);
            // The only transition to RUNNING in this class; otherwise RUNNING is reached through
            // the renderer's state controller.
            changeEngineState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING);
        }
    }

    /**
     * start the GLSurface render thread
     *
     * @return true: if connectedGL, running or paused
     */

    public boolean startCapturePreview() {
        // Allowed in CONNECTED_GL, RUNNING or PAUSED, and it never changes the state itself.
        BLog.d(TAG, "startCapturePreview");
        if (!(checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_CONNECTED_GL) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED))) {
            return false;
        }
        // Registers the accelerometer once. currentRotation is reset to Deg90 before the first
        // sensor event arrives.
        if (!mAccelerometer.registered) {
            mAccelerometer.registered = true;
            OrientationListener.currentRotation = DeviceOrientation.Rotation.Deg90;
            mAccelerometer.sensorManager.registerListener(mAccelerometer.sensorListener,
                    mAccelerometer.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        mediaEngine.cameraHelper.startPreview();
        BLog.i(glsurfaceRenderer.tag, "onCreate");
        // Same remove-then-send pattern as resume, so repeated calls never stack fps messages.
        glsurfaceRenderer.fpsHandler.removeMessages(0);
        glsurfaceRenderer.fpsHandler.sendEmptyMessage(0);
        return true;
    }

    /**
     * Control surface for playing a side-by-side video, returned by enableCoCapture as a
     * CoCaptureAdapter.
     */
    public interface CoCaptureController {

        /**
         * @param path
         * @param sourceType
         */
        void setSource(String path, int sourceType);

        /**
         * @param path
         */
        void setSource(String path);

        /**
         * @return millisecond
         */
        long getCurrentPosition();

        /**
         * @return millisecond
         */
        long getDuration();

        /**
         * @param millisecond
         */
        void seekTo(long millisecond);

        void start();

        void pause();

        void stop();

        float getSpeed();

        void setSpeed(float speed);

        /**
         * Called when playback of the co-capture source ends.
         */
        void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener);

        //left, right: 0.f~1.f
        void setVolume(float left, float right);

        void setLoop(boolean loop);

        /**
         * @param visibility
         */
        void showCoCapture(boolean visibility);

        /**
         * Each rect pairs a region with camera or video content and a quarter-turn rotation code.
         */
        void setDisplayRect(List<CoCaptureRect> rectList);

        /**
         * 获取合拍的视频信息
         *
         * @return CoCaptureVideoInfo
         */
        CoCaptureVideoInfo getVideoInfo();

        /**
         * 设置合拍边框的尺寸
         *
         * @param size
         */
        void setPreviewSize(BBSize size);
    }

    /**
     * Control surface for the crop and background effect player, returned by enableCropCoCapture
     * as a CropControllerImpl over the frame processor's sticker renderer.
     */
    public interface CropCoCaptureController {
        void cancelStickerEffect();

        long getCurrentPosition();

        long getDuration();

        float getSpeed();

        boolean isSupportStickerEffectOnOff();

        void pause();

        void reApplyStickerEffect();

        void seekTo(long millisecond);

        void setAspectMode(ContentMode mode);

        void setAspectMode(ContentMode mode, float ratio);

        void setEffect(String effect);

        void setLoop(boolean loop);

        void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener);

        void setSource(Bitmap bitmap);

        void setSource(String path);

        void setSource(String path, int sourceType);

        void setSpeed(float speed);

        void setVolume(float left, float right);

        void start();

        void stop();
    }

    /**
     * @Brief 合拍接口
     */
    public CoCaptureController enableCoCapture(Context context) {
        // Works in CONNECTED_GL, RUNNING or PAUSED and otherwise returns null. Each call starts
        // the frame processor and wraps its coCaptureHolder in a new adapter.
        BLog.d(TAG, "enableCoCapture");
        if (checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_CONNECTED_GL) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED)) {

            mediaEngine.frameProcessor.start(context);

            mCoCaptureController = new CoCaptureAdapter(mediaEngine.frameProcessor.coCaptureHolder);

            return mCoCaptureController;
        }

        return null;
    }


    public void disableCoCapture() {
        // Stops the frame processor only in the allowed states; destory calls this before
        // releasing the engine.
        BLog.d(TAG, "disableCoCapture");
        if (checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_CONNECTED_GL) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED)) {
            mediaEngine.frameProcessor.stop();
            mCoCaptureController = null;
        }

    }

    public CropCoCaptureController enableCropCoCapture(Context context) {
        // Returns null outside CONNECTED_GL, RUNNING and PAUSED.
        BLog.d(TAG, "enableCropCoCapture");
        if ((checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_CONNECTED_GL) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED))) {
            CropEffectRenderer cropEffectRenderer = mediaEngine.frameProcessor.sticker;
            // The prepared listener is installed before prepare so that a preparation finishing
            // quickly still reaches it.
            cropEffectRenderer.playback.setOnPreparedListener(cropEffectRenderer.onPreparedListener);
            cropEffectRenderer.playback.prepare(context);
            // Marks the renderer running but not yet prepared.
            cropEffectRenderer.running = true;
            cropEffectRenderer.prepared = false;
            mCropCoCaptureController = new CropControllerImpl(mediaEngine.frameProcessor.sticker);
            return mCropCoCaptureController;
        }
        return null;
    }

    public void disableCropCoCapture() {
        // Logs "disableCoCapture"; it resets the crop renderer and drops the controller in the
        // same three states that enable accepts.
        BLog.d(TAG, "disableCoCapture");
        if ((checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_CONNECTED_GL) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_RUNNING) ||
                checkEngineInState(IMediaEngineStateCallback.ENGINE_STATE_PAUSED))) {
            CropEffectRenderer cropEffectRenderer = mediaEngine.frameProcessor.sticker;
            cropEffectRenderer.reset();
            mCropCoCaptureController = null;
        }


    }

    /**
     * Receiver for raw PCM produced by the audio mixer, created by addAudioPcmOfferCallback.
     */
    public interface IAudioPcmOfferCallback {
        void onAudioRawDataAvailable(BBAudioRawData audioRawData);
    }

    /**
     * @param mask mask:
     *             {@link #AUDIO_MIX_CHANNEL_MASK_MIC}
     *             {@link #AUDIO_MIX_CHANNEL_MASK_CO_FILE}
     *             {@link #AUDIO_MIX_CHANNEL_MASK_ST_STICKER}
     *             {@link #AUDIO_MIX_CHANNEL_MASK_CROP_FILE}
     */
    public void changeAudioMixChannelMask(int mask) {
        // Silently ignored before configEngine, after destory, or when the engine has no audio
        // bundle or settings.
        if (mediaEngine != null && mediaEngine.bundle != null) {
            AudioConfig audioConfig = mediaEngine.bundle;
            if (audioConfig.settings != null) {
                audioConfig.settings.channelMask = mask;
            }
        }
    }

    /**
     * The mix controller creates the callback, and the dispatcher also lists it. Returns null when
     * audio is unavailable; pass the result to removeAudioPcmOfferCallback, which removes it from
     * both places.
     */
    public IAudioPcmOfferCallback addAudioPcmOfferCallback() {
        if (mediaEngine != null && mediaEngine.bundle != null) {
            AudioConfig audioConfig = mediaEngine.bundle;
            if (audioConfig.settings != null) {
                AudioChannelDispatcher dispatcher = audioConfig.settings;
                IAudioPcmOfferCallback callback = dispatcher.mixController.createCallback();
                dispatcher.callbackList.add(callback);
                return callback;
            }
        }
        return null;
    }

    public void removeAudioPcmOfferCallback(IAudioPcmOfferCallback callback) {
        if (mediaEngine != null && mediaEngine.bundle != null) {
            AudioConfig audioConfig = mediaEngine.bundle;
            if (audioConfig.settings != null) {
                AudioChannelDispatcher dispatcher = audioConfig.settings;
                dispatcher.mixController.removeCallback(callback);
                dispatcher.callbackList.remove(callback);
            }
        }
    }

    /**
     * Status codes passed to onCaptureRecordingStatus.
     */
    public interface CaptureRecordingStatusCallback {
        int RECORDING_STARTED = 0;
        int RECORDING_FINISH = 1;
        int RECORDING_FINISHED = 2;

        void onCaptureRecordingStatus(int status, long timeMs);

        void onCaptureRecordingDuration(long durationMs);

        void onCaptureRecordingError(int err, String errMessage);
    }

    public void setCaptureRecordingStatusCallback(CaptureRecordingStatusCallback callback) {
        // Stored on the engine's recorder, so it is ignored before configEngine and dropped with
        // the engine on destory.
        if (mediaEngine != null) {
            mediaEngine.recorder.callback = callback;
        }
    }

    public interface IVideoEncoderListener {
        void onVideoEncoderSampleData(byte[] data);
    }

    public void setRecordVideoDataListener(IVideoEncoderListener listener) {
        // A null listener clears the encoder hook. Otherwise the listener is wrapped in a
        // forwarder tied to the current encoder, so after configEngine runs again it must be set
        // again.
        if (mediaEngine != null) {
            TextureMovieEncoder encoder = mediaEngine.recorder.encoder;
            if (listener == null) {
                encoder.sampleListener = null;
                return;
            }
            encoder.sampleListener = new EncoderSampleForwarder(encoder, listener);
        }
    }

    public boolean startRecording(String path, int flag, RecordOrientation orientation, RecordConfig config) {
        if (mediaEngine != null) {
            // RECORD_ROTATION and an explicit orientation exclude each other: RECORD_ROTATION with
            // ORIENTATION_90 returns false, while with ORIENTATION_UNKNOWN it proceeds.
            if ((RECORDING_FLAG_RECORD_ROTATION & flag) > 0 &&
                orientation != RecordOrientation.ORIENTATION_UNKNOWN) {
                BLog.w(TAG, "start record error : can not use RECORDING_FLAG_RECORD_ROTATION flag" +
                      " ,when use orientation parameter");
                return false;
            } else {
                EncoderSettings recorder = mediaEngine.recorder;
                // An UNKNOWN orientation keeps whatever orientation the recorder already holds.
                if (orientation != RecordOrientation.ORIENTATION_UNKNOWN) {
                    recorder.orientation = orientation;
                }
                // The path and flags are set before setRecording(true) so recording starts with
                // them.
                mediaEngine.recorder.setOutputPath(path);
                mediaEngine.recorder.recordingFlags = flag;
                mediaEngine.setRecording(true, config);
                return true;
            }
        }
        // Returned when no engine exists.
        return false;
    }

    public boolean startRecording(String path, int flag) {
        // Uses an unknown orientation and an empty config.
        return startRecording(path, flag, RecordOrientation.ORIENTATION_UNKNOWN, new RecordConfig());
    }

    public void stopRecording() {
        if (mediaEngine != null) {
            // Passes an empty config, since stopping needs no settings.
            mediaEngine.setRecording(false, new RecordConfig());
        }
    }

    public void enableFrameDisplayData(boolean enable) {
        if (mediaEngine != null) {
            // Toggles the input processor's keepRawFrame flag; ignored without an engine.
            mediaEngine.inputDataProcessor.keepRawFrame = enable;
        }
    }

    public interface CaptureFpsStatusListener {
        void onFpsUpdate(int fps);
    }

    /**
     * Only takes effect after connect; destory clears the listener along with the renderer.
     */
    public void setFpsStatusListener(CaptureFpsStatusListener callback) {
        if (glsurfaceRenderer != null) {
            glsurfaceRenderer.fpsListener = callback;
        }
    }

    /**
     * Selects the audio pipe: MIC to pipeOne, CO_FILE to pipeTwo, ST_STICKER to pipeThree and
     * CROP_FILE to pipeFour.
     */
    public enum AudioEffectType {
        /* mic path effect listener, mic path processed by Mediaengine internal*/
        MIC,
        /* CO file APath effect listener*/
        CO_FILE,
        /* creative station listener */
        ST_STICKER,
        /* Crop file apath effect listener*/
        CROP_FILE
    }

    /**
     * Reads mediaEngine without a null test, so it must run between configEngine and destory.
     * Returns the pipe's bean, or null when the bundle or router is absent.
     */
    public BBCaptureAudioFx.AudioFxBean appendAudioFx(AudioEffectType type, String audioFx) {
        if (mediaEngine.bundle != null && mediaEngine.bundle.params != null) {
            AudioRouter audioRouter = mediaEngine.bundle.params;
            switch (type) {
                case ST_STICKER:
                    return audioRouter.pipeThree.addEffect(audioFx);
                case CROP_FILE:
                    return audioRouter.pipeFour.addEffect(audioFx);
                case MIC:
                    return audioRouter.pipeOne.addEffect(audioFx);
                case CO_FILE:
                    return audioRouter.pipeTwo.addEffect(audioFx);
                // Reached by no current enum constant.
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Same routing as appendAudioFx; returns the pipe's result, or false without an audio router.
     */
    public boolean setAudioFxParameter(AudioEffectType type, String audioFx, String key, float value) {
        if (mediaEngine.bundle != null && mediaEngine.bundle.params != null) {
            AudioRouter audioRouter = mediaEngine.bundle.params;
            switch (type) {
                case ST_STICKER:
                    return audioRouter.pipeThree.setEffectParameter(audioFx, key, value);
                case CROP_FILE:
                    return audioRouter.pipeFour.setEffectParameter(audioFx, key, value);
                case MIC:
                    return audioRouter.pipeOne.setEffectParameter(audioFx, key, value);
                case CO_FILE:
                    return audioRouter.pipeTwo.setEffectParameter(audioFx, key, value);
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Same routing; returns the parameter as the pipe reports it, or null without an audio router.
     */
    public String getAudioFxParameter(AudioEffectType type, String audioFx, String key) {
        if (mediaEngine.bundle != null && mediaEngine.bundle.params != null) {
            AudioRouter audioRouter = mediaEngine.bundle.params;
            switch (type) {
                case ST_STICKER:
                    return audioRouter.pipeThree.getEffectParameter(audioFx, key);
                case CROP_FILE:
                    return audioRouter.pipeFour.getEffectParameter(audioFx, key);
                case MIC:
                    return audioRouter.pipeOne.getEffectParameter(audioFx, key);
                case CO_FILE:
                    return audioRouter.pipeTwo.getEffectParameter(audioFx, key);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Removes one named effect from the chosen pipe; returns false without an audio router.
     */
    public boolean removeAudioFx(AudioEffectType type, String audioFx) {
        if (mediaEngine.bundle != null && mediaEngine.bundle.params != null) {
            AudioRouter audioRouter = mediaEngine.bundle.params;
            switch (type) {
                case ST_STICKER:
                    return audioRouter.pipeThree.removeEffect(audioFx);
                case CROP_FILE:
                    return audioRouter.pipeFour.removeEffect(audioFx);
                case MIC:
                    return audioRouter.pipeOne.removeEffect(audioFx);
                case CO_FILE:
                    return audioRouter.pipeTwo.removeEffect(audioFx);
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Clears every effect on the chosen pipe only; the other three pipes are untouched.
     */
    public boolean removeAllAudioFx(AudioEffectType type) {
        if (mediaEngine.bundle != null && mediaEngine.bundle.params != null) {
            AudioRouter audioRouter = mediaEngine.bundle.params;
            switch (type) {
                case ST_STICKER:
                    return audioRouter.pipeThree.removeAllEffects();
                case CROP_FILE:
                    return audioRouter.pipeFour.removeAllEffects();
                case MIC:
                    return audioRouter.pipeOne.removeAllEffects();
                case CO_FILE:
                    return audioRouter.pipeTwo.removeAllEffects();
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Replaces any earlier listener; destory clears it.
     */
    public void setMediaEngineStateListener(IMediaEngineStateCallback listener) {
        mStateCallback = listener;
    }

    /**
     * States advance UNCONFIG, CONFIGED, CONNECTED_GL, then RUNNING and PAUSED alternating, and
     * finally DESTORYED.
     */
    static public interface IMediaEngineStateCallback {

        int ENGINE_STATE_UNCONFIG = 0;
        int ENGINE_STATE_CONFIGED = 1;
        int ENGINE_STATE_CONNECTED_GL = 2;
        int ENGINE_STATE_RUNNING = 3;
        int ENGINE_STATE_PAUSED = 4;
        int ENGINE_STATE_DESTORYED = 5;

        void onBBMediaEngineStateChanged(int engineState);
    }


    public interface IMediaEngineStateController {
        void changeBBMediaEngineState(int engineState, int[] requstStates);
    }

    /**
     * Returns a new controller on each call, all acting on this engine's state. A null
     * targetStates applies the change unconditionally; changeBBMediaEngineState(RUNNING,
     * {CONNECTED_GL, PAUSED}) applies only from those two states.
     */
    public IMediaEngineStateController getMediaEngineStateController() {
        return new IMediaEngineStateController() {
            @Override
            public void changeBBMediaEngineState(int engineState, int[] targetStates) {
                //if targetStates not contain current state;
                if (targetStates != null &&
                        !checkEngineInStates(targetStates)) {
                    return;
                }
                changeEngineState(engineState);
            }
        };
    }

    /**
     * Logs each mismatch, so a three-way OR of checks can log up to three lines for one failed
     * call.
     */
    private boolean checkEngineInState(int targetState) {
        if (mEngineState != targetState) {
            BLog.d(TAG, "target state is " + targetState + ", however now engine is in " + mEngineState);
            return false;
        }
        return true;
    }

    private boolean checkEngineInStates(int[] targetStates) {
        // Returns false for null, but the state controller above tests for null first and treats
        // it as "no restriction".
        if (targetStates == null) {
            BLog.d(TAG, "target states is null!!!");
            return false;
        }

        for (int targetState : targetStates) {
            if (mEngineState == targetState) {
                return true;
            }
        }
        return false;
    }

    /**
     * The callback runs while this object's lock is held.
     */
    synchronized private void changeEngineState(int engineState) {
        BLog.d(TAG, "engine state change to: " + engineState);
        mEngineState = engineState;
        if (mStateCallback != null) {
            mStateCallback.onBBMediaEngineStateChanged(mEngineState);
        }
    }

    /**
     * Null before configEngine and after destory.
     */
    public CaptureDevice getCaptureDevice() { return mCaptureDevice; }

    public VideoRenderController getVideoRenderController() { return mVideoRenderController; }

    public String getSdkVersion() {
        return "";
    }

    /**
     * Returns the engine's effect manager as the touch handler, or null when no engine or manager
     * exists.
     */
    public BBTouchEventListener getBBTouchEventListener() {
        if (mediaEngine != null && mediaEngine.effectManager != null) {
            return mediaEngine.effectManager;
        } else {
            return null;
        }
    }

    public interface BBTouchEventListener {
        boolean processTouchEvent(View view, MotionEvent event);
    }



    public interface BBScreenShotListener {
        void onScreenShotResult(Bitmap screenShot);
    }

    /**
     * The listener is assigned before the request flag is raised, and a null listener leaves any
     * earlier request as it was. Nothing happens without an engine.
     */
    public void takeScreenShot(final BBScreenShotListener screenShotListener) {
        if (mediaEngine != null) {
            ScreenShotFilter screenShotFilter = mediaEngine.previewRenderer;
            if (screenShotListener != null) {
                screenShotFilter.screenShotListener = screenShotListener;
                screenShotFilter.screenShotRequested = true;
            }
        }
    }
}
