/*
 * Wires camera input, human and animal detection helpers, a multi-thread frame pipeline, preview
 * and recording output, and audio capture and routing into one engine. init builds the objects and
 * starts model loads. Then initInEGL, driven by eglCallback once a GL context exists, creates
 * textures, renderers and worker threads, and frameCallback pulls each processed frame for
 * recording, pipeline drawing and preview. releaseInEGL undoes the GL side and release undoes the
 * rest, with eglReady keeping context creation and clearing paired. setProcessType switches the
 * camera handler and tracking callbacks between the Baidu and ST paths.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLES20;
import android.util.Log;

import com.bilibili.mediasdk.api.ARFaceContext;
import com.bilibili.mediasdk.api.BBCustomVideoFx;
import com.bilibili.mediasdk.api.BBHumanDetectModel;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

import javax.microedition.khronos.egl.EGLContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class MediaEngineImpl {
    private BBMediaEngine.MemoryOccupyMode memoryMode;
    private BBMediaEngine.PerformanceMode performanceMode;
    public Context appContext;
    public CameraHelperWrapper cameraHelper;

    /**
     * Draws the copy handed to the recorder in frameCallback; its ratio size follows
     * setDisplaySize.
     */
    AspectFitFilter screenRenderer;
    public EncoderSettings recorder;
    public InputDataProcessor inputDataProcessor;
    public FrameRenderPipeline frameProcessor;

    public ARFaceContext faceContext;

    private AudioInput audioCapture;

    /**
     * When true, frameCallback returns null without polling, so processed frames stay queued.
     */
    public boolean frameBlocked = false;

    /**
     * Current processing path, read by the camera listener and initInEGL and replaced by
     * setProcessType.
     */
    public BBMediaEngine.ProcessType processType;
    private HumanActionDetectHelper humanActionHelper;
    private AnimalAttributeHelper animalAttributeHelper;

    private SurfaceTextureHolder callbacks;

    public ScreenShotFilter previewRenderer;
    public AudioConfig bundle;
    private MediaEngineRegistry playerPool;

    /** Set while pause() has closed the camera; resume() reopens it with cameraOptions. */
    public boolean paused = false;
    public CameraSettings cameraOptions;

    public BaiduMixController effectManager;

    /**
     * Set at the end of initInEGL and cleared at the end of releaseInEGL, so eglCallback runs GL
     * setup and teardown once per context.
     */
    boolean eglReady = false;


    public CameraRenderer.FrameSource frameCallback = new CameraRenderer.FrameSource() {
        @Override
        public VideoFrame getFrame() {
            if (frameBlocked) {
                return null;
            }

            // With no processed frame waiting, nothing is drawn and null is returned.
            VideoFrame frame = frameProcessor.pollFrame();
            if (frame != null) {
                if (recorder != null) {
                    // The recorder gets a copy drawn by screenRenderer, not the pipeline frame
                    // itself, tagged with the camera facing or -1 when no camera is open.
                    VideoFrame displayFrame = screenRenderer.drawFrame(frame);
                    recorder.onVideoFrame(displayFrame, cameraHelper.helper.camera != null
                            ? cameraHelper.helper.camera.getFacing() : -1);
                }

                frameProcessor.drawFrame(frame);
                previewRenderer.drawFrame(frame);

                // The texture goes back to the pool only after every draw above has read it.
                TextureCachePool.getInstance().giveBackTextureId(frame);
            }

            return frame;
        }
    };

    public CameraRenderer.RendererCallback eglCallback = new CameraRenderer.RendererCallback() {
        @Override
        public void onContextCreated(EGLContext context) {
            if (!eglReady) {
                // Uses the camera view size given to init, not a size from the context.
                initInEGL(context, cameraHelper.viewWidth, cameraHelper.viewHeight);
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            setDisplaySize(width, height);
        }

        @Override
        public void onCleared() {
            if (eglReady) {
                releaseInEGL();
            }
        }
    };


    /**
     * Only stores the modes; the engine is unusable until init runs, which hands memory and
     * performance mode to the pipeline.
     */
    public MediaEngineImpl(BBMediaEngine.ProcessType processType,
                           BBMediaEngine.MemoryOccupyMode memoryMode,
                           BBMediaEngine.PerformanceMode performanceMode) {
        this.processType = processType;
        this.memoryMode = memoryMode;
        this.performanceMode = performanceMode;
    }

    public synchronized void init(Context context,
                                  BBHumanDetectModel model,
                                  int width,
                                  int height) {
        BLog.d("MediaEngineImpl", "init");

        // initInEGL and setRecording pass this context on; release nulls it.
        appContext = context.getApplicationContext();

        bundle = new AudioConfig();
        recorder = new EncoderSettings();
        screenRenderer = new AspectFitFilter(context);
        // Audio routing parts may be null, so every hand-off from bundle below passes null in that
        // case instead of failing.
        if (bundle.settings != null) {
            bundle.settings.mixController.dataListener = recorder.audioConsumer;
        }
        audioCapture = new AudioInput(bundle.params == null ? null : bundle.params.outputOne);

        faceContext = new ARFaceContext();

        // model itself must be non-null. Either sub-model may be null, in which case its loader is
        // never posted and that helper never becomes ready or loaded.
        BBHumanDetectModel.STHumanDetectModel humanModel = model.STHumanDetectModel;
        BBHumanDetectModel.STAnimalAttributeModel animalModel = model.STAnimalAttributeModel;
        humanActionHelper = new HumanActionDetectHelper();
        humanActionHelper.humanDetectModel = humanModel;
        if (humanActionHelper.humanDetectModel != null) {
            // Loading runs on each helper's own handler thread, so init returns before the native
            // instances exist.
            humanActionHelper.handler.post(new HumanModelLoader(humanActionHelper));
        }

        animalAttributeHelper = new AnimalAttributeHelper();
        animalAttributeHelper.model = animalModel;
        animalAttributeHelper.detectEnabled = false;
        if (animalAttributeHelper.model != null) {
            animalAttributeHelper.handler.post(new AnimalModelLoader(animalAttributeHelper));
        }

        inputDataProcessor = new InputDataProcessor(humanActionHelper, animalAttributeHelper, performanceMode);
        inputDataProcessor.emitResult = true;
        cameraHelper = new CameraHelperWrapper(width, height, context);
        cameraHelper.setStateCallback(inputDataProcessor.stateCallback);
        cameraHelper.setListener(new CameraHelperWrapper.Listener() {
            @Override
            public void onCameraOpen() {
            }

            @Override
            public void onPreviewStarted() {
                // In Baidu mode the camera has no texture handler, so these two events push a
                // frame-available call by hand.
                if (processType == BBMediaEngine.ProcessType.Baidu) {
                    triggerFrameAvailable();
                }
            }

            @Override
            public void onCameraClose() {
            }

            @Override
            public void onCameraSwitched() {
                if (processType == BBMediaEngine.ProcessType.Baidu) {
                    triggerFrameAvailable();
                }
            }

            @Override
            public void onCameraError() {
            }
        });

        previewRenderer = new ScreenShotFilter(context);
        callbacks = new SurfaceTextureHolder();
        callbacks.callback = inputDataProcessor.frameCallback;

        playerPool = new MediaEngineRegistry(appContext);
        playerPool.rawDataSink = bundle.params == null ? null : bundle.params.outputFive;
        playerPool.playbackListener = bundle.getOutput();
        effectManager = new BaiduMixController();
        BaiduMixController.start();

        // Every filter and holder is assigned here before initInEGL starts the worker threads;
        // several share the two detection helpers with the input processor.
        frameProcessor = new FrameRenderPipeline(memoryMode, performanceMode);
        frameProcessor.stickerHolder = effectManager.mixState;
        BBHumanDetectModel.STStickerModel stickerModel = model.STStickerModel;
        frameProcessor.beautyFilter = new OesTextureFilter(context);
        frameProcessor.brightnessMeter = new AverageLuminanceFilter(context);
        frameProcessor.faceBeautifier = new BeautyEffect();
        frameProcessor.stickerFilter = new MakeupState(context.getAssets());
        frameProcessor.animalFilter = new StickerFilter(context);
        frameProcessor.animalFilter.stickerModel = stickerModel;
        frameProcessor.stickerHandler = new EffectSdkHolder(context);
        frameProcessor.filterHandler = new EffectManager(context);
        frameProcessor.drawer2 = new AspectFitFilter2(context);
        frameProcessor.blurFilter = new ToneCurveFilter(context);
        frameProcessor.faceHolder = new FilterPair(frameProcessor.faceBeautifier, humanActionHelper);
        frameProcessor.objectHolder = new ProgressBinder(frameProcessor.stickerFilter, humanActionHelper);
        frameProcessor.stickerController = new StickerController(frameProcessor.animalFilter, humanActionHelper,
                animalAttributeHelper);
        frameProcessor.effectLayer = new StickerListenerAdapter(frameProcessor.stickerHandler);
        frameProcessor.filterLayer = new FilterListenerAdapter(frameProcessor.filterHandler);
        frameProcessor.coCaptureHolder = new FilterPipeline(context);
        frameProcessor.sticker = new CropEffectRenderer(context, model.versaModelPath);
        frameProcessor.sticker.stickerListener = new PipelineStickerListener(frameProcessor);

        // Each audio-producing stage gets one router output, or null when there is no router, plus
        // bundle.getOutput() as its pipeline or status sink.
        frameProcessor.coCaptureHolder.audioListener = bundle.params == null ? null : bundle.params.outputTwo;
        frameProcessor.coCaptureHolder.pipeline = bundle.getOutput();

        frameProcessor.sticker.audioListener = bundle.params == null ? null : bundle.params.outputFour;
        frameProcessor.sticker.pipeline = bundle.getOutput();

        frameProcessor.animalFilter.controller.rawDataListener = bundle.params == null ? null : bundle.params.outputThree;
        frameProcessor.animalFilter.controller.statusListener = bundle.getOutput();
        frameProcessor.animalFilter.controller.audioTrackController = bundle.params == null ? null : bundle.params.volumeControl;

        // Baidu mode detaches the camera's texture handler. Every other type, not only ST, gets
        // the ST handler and callbacks.
        if (processType == BBMediaEngine.ProcessType.Baidu) {
            cameraHelper.textureHandler = null;
            applyProcessType(BBMediaEngine.ProcessType.Baidu);
            return;
        }
        cameraHelper.textureHandler = callbacks.bufferListener;
        applyProcessType(BBMediaEngine.ProcessType.ST);
    }

    /**
     * A type other than Baidu or ST leaves both callbacks unchanged.
     */
    private void applyProcessType(BBMediaEngine.ProcessType processType) {
        if (processType == BBMediaEngine.ProcessType.Baidu) {
            inputDataProcessor.trackingCallback = null;
            frameProcessor.setLoadingCallback((ARFaceContext.ARFaceItemLoadingCallback) null);
        } else if (processType == BBMediaEngine.ProcessType.ST) {
            inputDataProcessor.trackingCallback = faceContext.defaultObjectTrackingCallback;
            frameProcessor.setLoadingCallback(faceContext.defaultItemLoadingCallback);
        }
    }

    public synchronized void initInEGL(EGLContext context, int width, int height) {
        BLog.d("MediaEngineImpl", "initInEGL");

        // Texture ids are reused while set and regenerated after releaseInEGL resets them to -1,
        // but new SurfaceTextures are always built on them.
        if (cameraHelper.cameraTextureId == -1) {
            cameraHelper.cameraTextureId = GlUtil.genExternalOESTexture();
        }
        cameraHelper.cameraSurface = new SurfaceTexture(cameraHelper.cameraTextureId);
        if (cameraHelper.overlayTextureId == -1) {
            cameraHelper.overlayTextureId = GlUtil.genExternalOESTexture();
        }
        cameraHelper.overlaySurface = new SurfaceTexture(cameraHelper.overlayTextureId);
        // The camera starts only after both surfaces exist.
        cameraHelper.start(appContext, processType);
        cameraHelper.overlaySurface.setOnFrameAvailableListener(callbacks.emptyFrameListener);
        recorder.setEglContext(context);
        screenRenderer.init(width, height);
        previewRenderer.init(width, height);

        FrameRenderPipeline processor = frameProcessor;
        // The pool is sized before any worker thread starts; frameCallback gives frame textures
        // back to it.
        TextureCachePool.getInstance().init("VideoFrameProcessor", width, height);
        processor.drawer2.init(width, height);
        // The first worker receives the input processor, the pending and processed queues, and the
        // same frame listener that triggerFrameAvailable calls.
        processor.basicRenderer = processor.new BasicFrameRenderThread(context, new FrameRenderPipeline.NoOpRenderListener((byte) 0),
                width, height, inputDataProcessor, processor.pendingFrames, processor.processedFrames,
                callbacks.frameListener);
        // in HIGH memory mode the middle stage gets its own worker and thread
        processor.faceRenderer = new FaceProcessThread(processor, context, new FrameRenderPipeline.NoOpRenderListener((byte) 0),
                width, height, processor.pendingFrames,
                processor.memoryMode == BBMediaEngine.MemoryOccupyMode.HIGH ? processor.processedFrames : processor.outputFrames);
        // Built in every mode, but given a thread below only in HIGH mode. Otherwise the process
        // worker feeds outputFrames directly.
        processor.effectThread = new EffectProcessThread(processor, context, new FrameRenderPipeline.NoOpRenderListener((byte) 0),
                width, height, processor.processedFrames, processor.outputFrames);
        // Two threads always start. releaseInEGL interrupts the same set, including the third only
        // in HIGH mode.
        processor.workerThread = new Thread(processor.basicRenderer);
        processor.workerThread.start();
        processor.processThread = new Thread(processor.faceRenderer);
        processor.processThread.start();
        if (processor.memoryMode == BBMediaEngine.MemoryOccupyMode.HIGH) {
            processor.renderThread = new Thread(processor.effectThread);
            processor.renderThread.start();
        }

        eglReady = true;
    }

    /**
     * The passed size sets the display parameter and the screen renderer ratio. The recorder crop
     * always uses the camera view size; e.g. a 1080x1920 view passes 1080, 1920, 1080, 1920
     * whatever size arrives here.
     */
    public synchronized void setDisplaySize(int width, int height) {
        frameProcessor.drawer2.setParameter("display size", new BBMediaEngine.BBSize(width, height));
        screenRenderer.ratioWidth = width;
        screenRenderer.ratioHeight = height;
        recorder.setTextureCrop(cameraHelper.viewWidth,
                cameraHelper.viewHeight, cameraHelper.viewWidth, cameraHelper.viewHeight);
    }

    /**
     * Tears down everything except GL objects, which releaseInEGL owns. Audio, players and camera
     * are stopped before the detectors, frame queues and input processor.
     */
    public synchronized void release() {
        BLog.d("MediaEngineImpl", "release");

        audioCapture.stop();
        audioCapture.release();

        MediaEngineRegistry registry = playerPool;
        // Players, tracks, PCM callbacks and decoders are released only if the registry was
        // prepared; the audio source below is released either way.
        if (registry.prepared) {
            registry.prepared = false;
            if (registry.playbackListener != null) {
                // The listener is notified with channel 4 before anything in the registry is torn
                // down.
                registry.playbackListener.onChannelSwitch(4);
            }
            registry.handles.clear();
            for (String key : registry.players.keySet()) {
                // Each entry is removed as it is released; the clear() calls below then empty
                // every map and playerKeys.
                IjkMediaPlayer player = registry.players.remove(key);
                if (player != null) {
                    player.stop();
                    player.reset();
                    player.release();
                    player.nativeProfileEnd();
                }
            }
            for (String key : registry.audioTracks.keySet()) {
                AudioTrack track = registry.audioTracks.remove(key);
                if (track != null) {
                    // A failing stop or release on one track is logged and the loop goes on.
                    try {
                        track.stop();
                        track.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            for (String key : registry.pcmCallbacks.keySet()) {
                BBMediaEngine.IAudioPcmOfferCallback callback = registry.pcmCallbacks.remove(key);
                if (callback != null && registry.audioSource != null) {
                    registry.audioSource.removeCallback(callback);
                }
            }
            for (String key : registry.sessions.keySet()) {
                ProcessorChain decoder = registry.sessions.remove(key);
                if (decoder != null) {
                    decoder.release();
                }
            }
            registry.players.clear();
            registry.audioTracks.clear();
            registry.pcmCallbacks.clear();
            registry.sessions.clear();
            registry.playerKeys.clear();
        }
        if (registry.audioSource != null) {
            registry.audioSource.release();
            registry.audioSource = null;
        }

        cameraHelper.stop();
        cameraHelper.release();

        // The animal native is destroyed and its looper quit, so loader tasks still queued there
        // never run.
        animalAttributeHelper.animalNative.destroyInstance();
        animalAttributeHelper.loaded = false;
        animalAttributeHelper.handler.getLooper().quit();

        // Both steps lock the helper, the monitor the sub-model handler holds while adding or
        // removing, so neither overlaps a native sub-model call. Clearing ready and quitting the
        // looper then drop later requests.
        synchronized (humanActionHelper) {
            humanActionHelper.humanActionNative.reset();
        }
        synchronized (humanActionHelper) {
            humanActionHelper.humanActionNative.destroyInstance();
            humanActionHelper.ready = false;
            humanActionHelper.handler.getLooper().quit();
        }

        // Queued frames are dropped; their worker threads are stopped separately in releaseInEGL.
        frameProcessor.pendingFrames.clear();
        frameProcessor.processedFrames.clear();
        frameProcessor.outputFrames.clear();

        InputDataProcessor processor = inputDataProcessor;
        Log.d("InputDataProcessor", "release");
        // Both detection runnables are told to stop and their threads interrupted before the
        // queues are flushed and the cached results cleared.
        processor.paused = true;
        processor.humanRunnable.running = false;
        processor.animalRunnable.running = false;
        processor.humanThread.interrupt();
        processor.animalThread.interrupt();
        processor.flushQueues();
        processor.lastHumanAction = null;
        processor.lastAnimalFaces = null;
        processor.humanFrame = null;
        processor.animalFrame = null;
        processor.emitResult = false;

        AudioConfig config = bundle;
        AudioChannelDispatcher mixer = config.settings;
        if (mixer != null) {
            // All five channel callbacks and any extra registered ones are detached before the mix
            // controller is released.
            mixer.mixController.removeCallback(mixer.channelOneCallback);
            mixer.mixController.removeCallback(mixer.channelTwoCallback);
            mixer.mixController.removeCallback(mixer.channelThreeCallback);
            mixer.mixController.removeCallback(mixer.channelFourCallback);
            mixer.mixController.removeCallback(mixer.channelFiveCallback);
            for (BBMediaEngine.IAudioPcmOfferCallback callback : mixer.callbackList) {
                mixer.mixController.removeCallback(callback);
            }
            mixer.callbackList.clear();
            mixer.mixController.release();
        }

        AudioRouter pipeline = config.params;
        if (pipeline != null) {
            // Tracks are stopped, released and nulled. Chains are only released.
            if (pipeline.trackOne != null) {
                pipeline.trackOne.stop();
                pipeline.trackOne.release();
                pipeline.trackOne = null;
            }
            if (pipeline.trackTwo != null) {
                pipeline.trackTwo.stop();
                pipeline.trackTwo.release();
                pipeline.trackTwo = null;
            }
            // volumeControl is reset with no null check, so it must be non-null whenever params
            // is.
            pipeline.volumeControl.onReset();
            if (pipeline.mixerOne != null) {
                pipeline.mixerOne.release();
            }
            if (pipeline.mixerTwo != null) {
                pipeline.mixerTwo.release();
            }
            if (pipeline.mixerThree != null) {
                pipeline.mixerThree.release();
            }
            if (pipeline.mixerFour != null) {
                pipeline.mixerFour.release();
            }
        }
        // bundle is nulled, so init must run again before anything that reads it.
        config.settings = null;
        config.params = null;
        bundle = null;

        // The recorder is stopped only if still recording; its encoder is released in
        // releaseInEGL.
        if (recorder.isRecording()) {
            recorder.stop();
        }
        appContext = null;
    }

    /**
     * GLES20 calls act on the calling thread's current context, so this must run where the
     * engine's EGL context is current.
     */
    public synchronized void releaseInEGL() {
        BLog.d("MediaEngineImpl", "releaseInEGL");
        recorder.releaseEncoder();
        screenRenderer.release();
        previewRenderer.release();

        FrameRenderPipeline processor = frameProcessor;
        // Workers are asked to quit before their threads are interrupted. The third thread is
        // interrupted only in HIGH mode, matching where initInEGL started it.
        processor.basicRenderer.quit();
        processor.faceRenderer.quit();
        processor.effectThread.quit();
        processor.workerThread.interrupt();
        processor.processThread.interrupt();
        if (processor.memoryMode == BBMediaEngine.MemoryOccupyMode.HIGH) {
            processor.renderThread.interrupt();
        }
        processor.drawer2.release();
        // Under the pipeline lock, initialized renderers join any already in the cleanup list. The
        // entries are cleared, and each listed renderer gets onCleanup once before the list is
        // emptied.
        synchronized (processor.lock) {
            for (FrameRenderPipeline.RendererEntry entry : processor.rendererEntries) {
                if (entry.initialized) {
                    processor.cleanupRenderers.add(entry.renderer);
                }
            }
            processor.rendererEntries.clear();
            for (BBCustomVideoFx.Renderer renderer : processor.cleanupRenderers) {
                renderer.onCleanup();
            }
            processor.cleanupRenderers.clear();
        }
        // The pool is released only after the renderers have cleaned up.
        TextureCachePool.getInstance().release();

        CameraHelperWrapper helper = cameraHelper;
        BLog.d("CameraHelperWrapper", "releaseInEGL");
        if (helper.cameraSurface != null) {
            helper.cameraSurface.release();
        }
        helper.cameraSurface = null;
        // Ids are reset to -1 so the next initInEGL generates fresh textures.
        if (helper.cameraTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{helper.cameraTextureId}, 0);
        }
        helper.cameraTextureId = -1;
        if (helper.overlaySurface != null) {
            helper.overlaySurface.release();
        }
        helper.overlaySurface = null;
        if (helper.overlayTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{helper.overlayTextureId}, 0);
        }
        helper.overlayTextureId = -1;
        // Lets the next onContextCreated run initInEGL again.
        eglReady = false;
    }

    /**
     * Rewiring happens only when the type changes, but the field is assigned either way. A type
     * other than Baidu or ST is stored without rewiring anything. Unlike the lifecycle methods,
     * this one is not synchronized.
     */
    public void setProcessType(BBMediaEngine.ProcessType type) {
        if (processType != type) {
            BLog.d("MediaEngineImpl", "engine shift process type to " + type);
            if (type == BBMediaEngine.ProcessType.Baidu) {
                switchToBaidu();
            } else if (type == BBMediaEngine.ProcessType.ST) {
                switchToST();
            }
        }
        processType = type;
    }

    private void switchToST() {
        // The camera is switched to ST before the buffer handler is attached.
        cameraHelper.setProcessType(BBMediaEngine.ProcessType.ST);
        cameraHelper.textureHandler = callbacks.bufferListener;
        applyProcessType(BBMediaEngine.ProcessType.ST);
    }


    private void switchToBaidu() {
        // The buffer handler is detached before the camera is switched, the reverse of switchToST.
        cameraHelper.textureHandler = null;
        cameraHelper.setProcessType(BBMediaEngine.ProcessType.Baidu);
        applyProcessType(BBMediaEngine.ProcessType.Baidu);
    }

    public void setRecording(boolean recording, BBMediaEngine.RecordConfig config) {
        BLog.d("MediaEngineImpl", "changeRecordingState: was " + recorder.isRecording() + " now " + recording);

        if (recording) {
            // Example: a minimum of 3584 keeps 25600. A minimum of 30000 gives (29 + 1) * 1024 * 2
            // = 61440, a multiple of 1024 at least twice the minimum.
            int minBufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
            int bufferSize = 25600 < minBufferSize ? (minBufferSize / 1024 + 1) * 1024 * 2 : 25600;
            AudioCaptureConfig captureConfig = new AudioCaptureConfig();
            captureConfig.sampleRate = 44100;
            captureConfig.channelConfig = 16;
            captureConfig.audioFormat = 2;
            captureConfig.bufferSize = bufferSize;
            captureConfig.readSize = 2048;

            AudioRecordHelper capture = audioCapture.recorder;
            capture.channelConfig = captureConfig.channelConfig;
            capture.sampleRate = captureConfig.sampleRate;
            capture.audioFormat = captureConfig.audioFormat;
            capture.bufferSize = captureConfig.bufferSize;
            // The minimum is queried again and acts as a floor for the buffer size. readSize
            // starts at the buffer size and is then replaced by the configured 2048.
            capture.minBufferSize = AudioRecord.getMinBufferSize(capture.sampleRate, capture.channelConfig,
                    capture.audioFormat);
            if (capture.bufferSize < capture.minBufferSize) {
                capture.bufferSize = capture.minBufferSize;
            }
            capture.readSize = capture.bufferSize;
            if (captureConfig.readSize > 0) {
                capture.readSize = captureConfig.readSize;
            }
            capture.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, capture.sampleRate, capture.channelConfig,
                    capture.audioFormat, capture.bufferSize);
            audioCapture.recorder.callback = audioCapture.dataListener;

            AudioRecordHelper started = audioCapture.recorder;
            // Recording starts only if the AudioRecord initialised. The capture thread is created
            // once and kept, even when recording did not start.
            if (started.audioRecord != null && started.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                started.recording = true;
                started.audioRecord.startRecording();
            }
            if (started.captureThread == null) {
                started.captureThread = started.new CaptureThread("audio-capture-thread");
                started.captureThread.start();
            }
            audioCapture.recording = true;

            // Video recording and the global frame record flag start only after audio capture is
            // set up.
            recorder.start(appContext, config);
            VideoFrame.enableRecord(true);
            return;
        }
        // Stopping releases audio capture, so the next start builds a new AudioRecord.
        audioCapture.stop();
        audioCapture.release();
        recorder.stop();
        VideoFrame.enableRecord(false);
    }

    /**
     * Calls the frame listener directly with the camera SurfaceTexture in place of a real
     * frame-available callback. The surface is null before initInEGL and after releaseInEGL.
     */
    public void triggerFrameAvailable() {
        callbacks.frameListener.onFrameAvailable(cameraHelper.cameraSurface);
    }
}
