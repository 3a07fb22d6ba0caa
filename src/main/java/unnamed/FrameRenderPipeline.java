/*
 * Wires a multi-threaded GL frame pipeline. BasicFrameRenderThread turns each camera detection
 * result into a captured frame and offers it to a queue. Subclasses of FrameProcessThread poll
 * their input queue, transform the frame and offer it to the next queue, and pollFrame takes
 * finished frames from outputFrames. A frame that cannot be queued has its textures given back to
 * TextureCachePool, so a full queue drops frames instead of stalling the producer. Client
 * renderers are added and removed under lock, then initialised, run and cleaned up inside
 * processFrame on the GL thread that calls it.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.mediasdk.api.ARFaceContext;
import com.bilibili.mediasdk.api.BBCustomVideoFx;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLContext;

public final class FrameRenderPipeline {
    /**
     * Each queue holds one frame, so a producer that finds the slot taken either drops the frame
     * or waits, depending on which offer it uses.
     */
    public BlockingQueue<VideoFrame> pendingFrames = new LinkedBlockingQueue<>(1);
    public BlockingQueue<VideoFrame> processedFrames = new LinkedBlockingQueue<>(1);
    public BlockingQueue<VideoFrame> outputFrames = new LinkedBlockingQueue<>(1);

    public FrameProcessThread faceRenderer;
    public FrameProcessThread effectThread;

    /**
     * Guards rendererEntries and cleanupRenderers. addRenderer and removeRenderer change them, and
     * processFrame reads them.
     */
    public final Object lock = new Object();

    public ToneCurveFilter blurFilter;
    public AverageLuminanceFilter brightnessMeter;
    public CropEffectRenderer sticker;
    public FilterPipeline coCaptureHolder;
    public OesTextureFilter beautyFilter;
    public ProgressBinder objectHolder;
    public BeautyEffect faceBeautifier;
    public MixState stickerHolder;
    public StickerController stickerController;
    public StickerFilter animalFilter;
    public MakeupState stickerFilter;
    public FilterPair faceHolder;
    public MakeupState progressSource;
    public EffectSdkHolder stickerHandler;
    public EffectManager filterHandler;

    private boolean usePreview = false;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public BBMediaEngine.MemoryOccupyMode memoryMode;
    BBMediaEngine.PerformanceMode performanceMode;

    public AspectFitFilter2 drawer2;
    public StickerListenerAdapter effectLayer;
    public FilterListenerAdapter filterLayer;
    /**
     * Pairs a client renderer with whether its onInit has run. removeRenderer uses the flag to
     * decide whether onCleanup is still owed.
     */
    public static final class RendererEntry {
        public BBCustomVideoFx.Renderer renderer;
        public boolean initialized;

        RendererEntry(BBCustomVideoFx.Renderer renderer) {
            this.renderer = renderer;
            this.initialized = false;
        }
    }

    public List<RendererEntry> rendererEntries = new ArrayList<>();

    /**
     * Removed renderers whose onInit ran. processFrame calls onCleanup on each of them on its GL
     * thread, then clears the list.
     */
    public List<BBCustomVideoFx.Renderer> cleanupRenderers = new LinkedList<>();
    private int state = 0;

    private int timeoutMs;
    public Thread workerThread;
    public BasicFrameRenderThread basicRenderer;
    public Thread processThread;
    public Thread renderThread;

    public FrameRenderPipeline(BBMediaEngine.MemoryOccupyMode memoryOccupyMode, BBMediaEngine.PerformanceMode performanceMode) {
        this.memoryMode = memoryOccupyMode;
        this.performanceMode = performanceMode;
        // In HIGH performance mode pollFrame gives up after 200 ms; in other modes it waits up to
        // 1000 ms.
        if (this.performanceMode == BBMediaEngine.PerformanceMode.HIGH) {
            timeoutMs = 200;
        } else {
            timeoutMs = 1000;
        }
    }

    public FrameRenderPipeline() {
        this(BBMediaEngine.MemoryOccupyMode.HIGH, BBMediaEngine.PerformanceMode.HIGH);
    }

    public final void setLoadingCallback(ARFaceContext.ARFaceItemLoadingCallback callback) {
        this.stickerController.loadingCallback = callback;
    }

    public final BBCustomVideoFx.Renderer addRenderer(BBCustomVideoFx.Renderer renderer) {
        synchronized (lock) {
            rendererEntries.add(new RendererEntry(renderer));
            return renderer;
        }
    }

    /**
     * index follows List.add rules: a value outside 0..size throws IndexOutOfBoundsException, and
     * 0 puts the renderer first in render order.
     */
    public final BBCustomVideoFx.Renderer addRenderer(int index, BBCustomVideoFx.Renderer renderer) {
        synchronized (lock) {
            rendererEntries.add(index, new RendererEntry(renderer));
            return renderer;
        }
    }

    public final BBCustomVideoFx.Renderer removeRenderer(BBCustomVideoFx.Renderer renderer) {
        synchronized (lock) {
            int found = -1;
            // Matching uses equals, and the loop does not stop at the first match, so if the same
            // renderer was added twice the last entry is the one removed.
            for (int i = 0; i < rendererEntries.size(); i++) {
                if (rendererEntries.get(i).renderer.equals(renderer)) {
                    found = i;
                }
            }
            if (found != -1) {
                RendererEntry remove = rendererEntries.remove(found);
                // A renderer that never reached onInit is dropped without an onCleanup call.
                if (remove.initialized) {
                    cleanupRenderers.add(remove.renderer);
                }
                return remove.renderer;
            }
        }
        // Returns null when the renderer was not registered.
        return null;
    }

    public final synchronized void start(Context context) {
        state = 1;
        FilterPipeline captureHolder = this.coCaptureHolder;
        captureHolder.mediaSession.start(context);
        // Setting dirty switches on the co-capture block in the effect stage for the frames that
        // follow.
        captureHolder.dirty = true;
    }

    public final synchronized void stop() {
        state = 0;
        this.coCaptureHolder.restart();
    }

    public final synchronized void drawFrame(VideoFrame videoFrame) {
        // Works on a clone so the caller's frame keeps its own texture id. When usePreview is off
        // and the effect stage has set previewTextureId, that pre-composite texture is drawn
        // instead of the co-capture result.
        VideoFrame cloneFrame = videoFrame.clone();
        if (!usePreview && cloneFrame.previewTextureId != -1) {
            cloneFrame.textureId = cloneFrame.previewTextureId;
        }
        drawer2.drawFrame(cloneFrame);
    }

    public final synchronized VideoFrame pollFrame() {
        VideoFrame poll = null;
        try {
            // Returns null when no frame arrives within timeoutMs or the wait is interrupted, so
            // callers must handle null.
            poll = outputFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return poll;
    }

    /**
     * Capture stage on its own GL thread. It latches camera textures, draws them through
     * beautyFilter, applies an optional low-light tone curve and the capture sticker, then hands
     * the frame on through a queue.
     */
    public final class BasicFrameRenderThread extends GlRenderThread {

        private BlockingQueue<VideoFrame> cameraQueue;
        private BlockingQueue<VideoFrame> faceQueue;
        private InputDataProcessor cameraSource;
        private SurfaceTexture.OnFrameAvailableListener frameListener;
        private boolean hasTexture = true;

        public BasicFrameRenderThread(EGLContext eglContext, GlRenderThread.Listener listener, int width, int height, InputDataProcessor videoSource, BlockingQueue<VideoFrame> cameraQueue, BlockingQueue<VideoFrame> faceQueue, SurfaceTexture.OnFrameAvailableListener frameListener) {
            super(eglContext, width, height, listener);
            this.cameraSource = videoSource;
            this.cameraQueue = cameraQueue;
            this.faceQueue = faceQueue;
            this.frameListener = frameListener;
        }

        @Override
        public final void onInit() {
            // Every filter is sized to this thread's frames, and the crop renderer shares this
            // thread's EGL context, so onInit has to run on this thread before processNextFrame.
            TextureCachePool.getInstance().init("BasicFrameRendererRunnable", this.width, this.height);
            beautyFilter.init(this.width, this.height);
            CropEffectRenderer effectRenderer = FrameRenderPipeline.this.sticker;
            EGLContext eGLContext = eglContext;
            int frameWidth = this.width;
            int frameHeight = this.height;

            effectRenderer.sharedContext = eGLContext;
            effectRenderer.playback.start(eGLContext, new SessionOptions(), new CropPlaybackListener(effectRenderer));

            effectRenderer.inputFilter.init(frameWidth, frameHeight);
            effectRenderer.cropFilter.init(frameWidth, frameHeight);
            effectRenderer.contentModeFilter.init(frameWidth, frameHeight);
            effectRenderer.blendFilter.init(frameWidth, frameHeight);
            effectRenderer.rotationFilter.init(frameWidth, frameHeight);
            effectRenderer.aspectFitFilter.init(frameWidth, frameHeight);
            effectRenderer.captureFilter.init(frameWidth, frameHeight);
            effectRenderer.stickerFilter.init(frameWidth, frameHeight);
            effectRenderer.mirrorFilter.init(frameWidth, frameHeight);
            effectRenderer.overlayFilter.init(frameWidth, frameHeight);
            blurFilter.init(this.width, this.height);
            brightnessMeter.init(this.width, this.height);
        }

        @Override
        public final void onDestroy() {
            beautyFilter.release();
            sticker.reset();
            CropEffectRenderer effectRenderer = FrameRenderPipeline.this.sticker;
            effectRenderer.playback.stop();
            effectRenderer.inputFilter.release();
            effectRenderer.cropFilter.release();
            effectRenderer.contentModeFilter.release();
            effectRenderer.blendFilter.release();
            effectRenderer.rotationFilter.release();
            effectRenderer.aspectFitFilter.release();
            effectRenderer.captureFilter.release();
            effectRenderer.stickerFilter.release();
            effectRenderer.overlayFilter.release();
            effectRenderer.mirrorFilter.release();
            effectRenderer.audioListener = null;

            effectRenderer.pipeline = null;
            effectRenderer.sharedContext = null;
            // Pending crop messages are removed before the crop thread is quit, and only then are
            // the handler, the thread and the time-sticker list nulled.
            effectRenderer.cropHandler.removeCallbacksAndMessages(null);
            effectRenderer.cropHandler = null;
            effectRenderer.cropThread.quit();
            effectRenderer.cropThread = null;
            effectRenderer.timeStickers.clear();
            effectRenderer.timeStickers = null;
            blurFilter.release();
            brightnessMeter.release();
            TextureCachePool.getInstance().reset();
        }

        @Override
        public final boolean processNextFrame() {
            boolean needSkip = false;
            InputDataProcessor.InputFrame frame = cameraSource.inputQueue.peek();
            // If the next queued input is a type 1 frame with a SurfaceTexture, its texture is
            // latched now. needSkip records that, so the type 1 branch below does not call
            // updateTexImage a second time.
            if (hasTexture && frame != null && frame.frameType == 1 && frame.texture != null) {
                frame.texture.updateTexImage();
                needSkip = true;
            }
            InputDataProcessor.DetectResult result = cameraSource.nextResult();
            VideoFrame videoFrame = new VideoFrame();
            int cameraRotation = CameraState.getCameraOrientation();
            // Quarter turns of the device as the accelerometer last reported it, portrait until then.
            int appRotation = (OrientationListener.currentRotation == null
                    ? DeviceOrientation.Rotation.Deg90 : OrientationListener.currentRotation).ordinal();
            int deviceOrientation = -1;
            // Worked values: with a 90 or 270 camera, appRotation 0 gives 0 ^ 3 = 3 and
            // appRotation 2 gives 1. With a 0 or 180 camera, appRotation 1 gives (1 + 2) % 4 = 3
            // and appRotation 3 gives 1.
            if (cameraRotation != 90 && cameraRotation != 270) {
                deviceOrientation = (appRotation + 2) % 4;
            } else if (appRotation - 1 < 0) {
                // Reached only when appRotation is 0, so the result wraps around to 3.
                deviceOrientation = appRotation ^ 3;
            } else {
                deviceOrientation = appRotation - 1;
            }

            // appRotation * 90 turns quarter turns into degrees for the detection orientation.
            int detectOrientation = DeviceOrientation.Rotation(cameraRotation, appRotation * 90);
            videoFrame.humanAction = result.humanAction;
            videoFrame.width = result.width;
            videoFrame.height = result.height;
            videoFrame.orientation = deviceOrientation;
            videoFrame.humanActionDetectOrientation = detectOrientation;

            videoFrame.animalFace = result.animalFaces;
            videoFrame.animalFaceCount = videoFrame.animalFace == null ? 0 : videoFrame.animalFace.length;
            videoFrame.timeStamp = result.timestamp;
            videoFrame.dataType = result.resultType;

            // Type 2 results build no frame, and nothing is queued.
            if (result.resultType == 2) {
                return false;
            }

            if (result.resultType == 0) {
                SurfaceTexture texture = result.texture;
                // Type 0 frames start with textureId -1 and zero width and height. The filters
                // below receive the SurfaceTexture instead.
                videoFrame.textureId = -1;
                videoFrame.surfaceTexture = texture;

                videoFrame.height = 0;
                videoFrame.width = 0;

                VideoFrame drawCaptureFrame = videoFrame;
                if (performanceMode == BBMediaEngine.PerformanceMode.HIGH) {
                    float luminance = brightnessMeter.computeLuminance(videoFrame);
                    // Low-light boost: intensity = 1.75 - 0.00625 * luminance. Luminance 0 gives
                    // 1.75 and 40 gives 1.5, while 120 or more skips the tone curve, so intensity
                    // lies in (1.0, 1.75].
                    if (luminance < 120.0f) {
                        blurFilter.intensity = (-0.00625f * luminance) + 1.75f;
                        drawCaptureFrame = blurFilter.drawFrame(videoFrame);
                    }
                }
                drawCaptureFrame = sticker.drawCaptureFrame(drawCaptureFrame);
                // In HIGH memory mode type 0 frames go to faceQueue, otherwise to cameraQueue.
                // Type 1 frames below always go to cameraQueue.
                BlockingQueue<VideoFrame> targetQueue = memoryMode == BBMediaEngine.MemoryOccupyMode.HIGH ? faceQueue : cameraQueue;
                // A full queue drops the frame, and its texture goes back to the pool.
                if (!targetQueue.offer(drawCaptureFrame)) {
                    TextureCachePool.getInstance().giveBackTextureId(drawCaptureFrame);
                }

            } else if (result.resultType == 1) {
                videoFrame.dataBuffer = result.frameBytes;
                videoFrame.pixelFormat = result.rotation;
                // Latch only if the peek above has not already done so.
                boolean needsLatch = !needSkip;
                SurfaceTexture surface = result.texture;
                int textureId = result.frameIndex;
                videoFrame.surfaceTexture = surface;
                videoFrame.textureId = textureId;
                if (surface != null) {
                    if (needsLatch) {
                        videoFrame.surfaceTexture.updateTexImage();
                    }
                    // Only frames with a SurfaceTexture pass through beautyFilter. Byte-only
                    // frames keep frameIndex as their texture id.
                    videoFrame = beautyFilter.drawFrame(videoFrame);
                }

                VideoFrame toneCurvedFrame = videoFrame;
                if (performanceMode == BBMediaEngine.PerformanceMode.HIGH) {
                    float luminance = brightnessMeter.computeLuminance(videoFrame);
                    if (luminance < 120.0f) {
                        blurFilter.intensity = (-0.00625f * luminance) + 1.75f;
                        toneCurvedFrame = blurFilter.drawFrame(videoFrame);
                    }
                }

                VideoFrame capturedFrame = sticker.drawCaptureFrame(toneCurvedFrame);
                if (!cameraQueue.offer(capturedFrame)) {
                    TextureCachePool.getInstance().giveBackTextureId(capturedFrame);
                }
            }
            return false;
        }

    }

    /**
     * Base for the downstream GL workers. Each call moves at most one frame from inputQueue,
     * through process, to outputQueue.
     */
    public abstract static class FrameProcessThread extends GlRenderThread {
        BlockingQueue<VideoFrame> inputQueue;
        BlockingQueue<VideoFrame> outputQueue;

        public FrameProcessThread(EGLContext eglContext, GlRenderThread.Listener listener, int width, int height, BlockingQueue<VideoFrame> inputQueue, BlockingQueue<VideoFrame> outputQueue) {
            super(eglContext, width, height, listener);
            this.inputQueue = inputQueue;
            this.outputQueue = outputQueue;
        }

        @Override
        public final boolean processNextFrame() {
            VideoFrame poll = null;
            try {
                // The 100 ms poll lets the call return when the thread is idle instead of blocking
                // indefinitely.
                poll = inputQueue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (poll != null) {
                VideoFrame process = process(poll);
                try {
                    // If the next stage stays full for 100 ms, or the wait is interrupted, the
                    // processed frame is dropped and its textures are given back to the pool.
                    if (!outputQueue.offer(process, 100, TimeUnit.MILLISECONDS)) {
                        TextureCachePool.getInstance().giveBackTextureId(process);
                    }
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                    TextureCachePool.getInstance().giveBackTextureId(process);
                }
            }
            return true;
        }

        /**
         * Runs on this thread's GL context and returns the frame to forward, which may be the same
         * object it received.
         */
        public abstract VideoFrame process(VideoFrame videoFrame);
    }

    /**
     * Listener whose two callbacks do nothing. The public constructor ignores its byte argument.
     */
    public static final class NoOpRenderListener implements GlRenderThread.Listener {
        private NoOpRenderListener() {
        }

        public NoOpRenderListener(byte ignored) {
            this();
        }

        @Override
        public final void onTextureReady(SurfaceTexture surfaceTexture) {
        }

        @Override
        public final void onStop() {
        }
    }

    final VideoFrame processFrame(VideoFrame input) {
        synchronized (this.lock) {
            for (RendererEntry entry : rendererEntries) {
                // New renderers get onInit here, on the GL thread, just before their first
                // onRender.
                if (!entry.initialized) {
                    entry.renderer.onInit();
                    entry.initialized = true;
                }
            }
        }

        BBCustomVideoFx.RenderContext context = new BBCustomVideoFx.RenderContext();
        BBCustomVideoFx.BBVideoFrameInfo input1 = new BBCustomVideoFx.BBVideoFrameInfo(input);
        BBCustomVideoFx.BBVideoFrameInfo output = new BBCustomVideoFx.BBVideoFrameInfo(input);
        context.inputVideoFrame = input1;
        context.outputVideoFrame = output;


        synchronized (this.lock) {
            for (RendererEntry entry : this.rendererEntries) {
                entry.renderer.onRender(context);
                // glFinish after each renderer makes its GPU work complete before the next
                // renderer runs.
                GLES20.glFinish();
                // From the second renderer on, inputVideoFrame and outputVideoFrame name the same
                // info object.
                context.inputVideoFrame = context.outputVideoFrame;
            }
        }

        // Only the texture id is written back into the original frame, which is what this method
        // returns.
        input.textureId = context.outputVideoFrame.texId;

        synchronized (this.lock) {
            // Removed renderers are cleaned up after rendering, on this GL thread, and the list is
            // cleared so that each one gets onCleanup only once.
            for (BBCustomVideoFx.Renderer renderer : this.cleanupRenderers) {
                renderer.onCleanup();
            }
            cleanupRenderers.clear();
        }
        return input;
    }

}
