/*
 * Pairs camera frames with human-action and animal-face detection results computed on two
 * background threads. The camera callback copies each byte frame for the detectors and queues its
 * texture into a bounded input queue. It also pushes a metadata record into each detector's queue
 * and a display record into the display queue, and each detector thread answers every current
 * record with one result tagged by the same frame index. nextResult, called by the consumer, takes
 * one input frame and joins it with its display record and both detector results, falling back to
 * the last results on timeout. flushQueues toggles an epoch bit carried in every tag, so entries
 * queued before a flush are recognised and discarded.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import com.bilibili.mediasdk.api.ARFaceContext;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.sensetime.stmobile.STMobileAnimalNative;
import com.sensetime.stmobile.model.STAnimalFace;
import com.sensetime.stmobile.model.STHumanAction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.danmaku.android.log.BLog;

public final class InputDataProcessor {
    /**
     * These are static, so all instances share them, and each constructor overwrites them for its
     * performance mode. nextResult uses queueWaitMs as its wait for each detector result.
     */
    private static int queueWaitMs = 100;
    private static int queueCapacity = 3;
    public BlockingQueue<InputFrame> inputQueue;
    public InputDataProcessor.FrameListener frameListener;
    /**
     * This counter is incremented once per queued byte frame and set back to 0 once it passes
     * 8192, so it stays within 0..8192 and never touches bit 14 (16384).
     */
    private volatile int frameIndex = 0;
    /**
     * Holds either 0 or 16384 and is toggled by flushQueues; it is added to frameIndex to form
     * each tag. For example, tag 5 queued at epoch 0 gives 5 ^ 16384 = 16389 >= 16384 after a
     * flush, so it is treated as stale.
     */
    private volatile int indexEpoch = 0;
    /**
     * Set by the camera state callbacks; while it is true, the frame callbacks queue nothing.
     */
    public volatile boolean paused = false;
    /**
     * nextResult reports the milliseconds elapsed since this tick time. Before any tick it is 0,
     * so the reported value is the full elapsedRealtime.
     */
    private long lastTickMs = 0L;
    /**
     * When false, nextResult still drains its queues but hands back an empty result.
     */
    boolean emitResult = false;
    /**
     * When true, each byte frame is also copied into its display record, so the detection result
     * carries the raw bytes.
     */
    public boolean keepRawFrame = false;
    ARFaceContext.ARFaceObjectTrackingCallback trackingCallback = null;
    private BlockingQueue<InputDataProcessor.FrameMeta> humanInputQueue = new LinkedBlockingQueue();
    private BlockingQueue<InputDataProcessor.FrameMeta> animalInputQueue = new LinkedBlockingQueue();
    private BlockingQueue<InputDataProcessor.DisplayFrame> displayQueue = new LinkedBlockingQueue();
    private BlockingQueue<InputDataProcessor.HumanActionResult> humanResultQueue = new LinkedBlockingQueue();
    private BlockingQueue<InputDataProcessor.AnimalFaceResult> animalResultQueue = new LinkedBlockingQueue();
    /**
     * These hold the newest frame copy for each detector thread, or null when that detector is off
     * or capture is paused. The threads read whichever copy is newest when they run, not
     * necessarily the frame their record came from.
     */
    public byte[] humanFrame = null;
    public byte[] animalFrame = null;
    /**
     * Set when a new copy is published and cleared by the detector thread as it starts on that
     * copy. Records queued before the next copy therefore reuse the previous result instead of
     * detecting the same bytes again.
     */
    private volatile boolean humanDetectPending = true;
    private volatile boolean animalDetectPending = true;
    /**
     * Holds the last detection output per detector, which is reused for records that find no new
     * copy to process.
     */
    STHumanAction lastHumanAction = null;
    STAnimalFace[] lastAnimalFaces = null;
    /**
     * nextResult uses these when a detector result does not arrive in time. They start as an empty
     * action and an empty face array tagged 0, and each received result replaces them.
     */
    public InputDataProcessor.HumanActionResult lastHumanResult = new InputDataProcessor.HumanActionResult(new STHumanAction(), 0);
    public InputDataProcessor.AnimalFaceResult lastAnimalResult = new InputDataProcessor.AnimalFaceResult(new STAnimalFace[0], 0);
    InputDataProcessor.HumanDetectRunnable humanRunnable;
    InputDataProcessor.AnimalDetectRunnable animalRunnable;
    Thread humanThread;
    Thread animalThread;
    private HumanActionDetectHelper humanDetector;
    private AnimalAttributeHelper animalDetector;
    /**
     * Byte frames feed both detectors, the display queue and the input queue, while texture-only
     * frames go into the input queue alone.
     */
    SurfaceTextureHolder.TextureCallback frameCallback = new SurfaceTextureHolder.TextureCallback() {
        @Override
        public final void onBuffer(byte[] frame, int cameraWidth, int cameraHeight, int frameType, SurfaceTexture frameTexture) {
            if (!paused) {
                if (humanDetector != null && humanDetector.hasAnyFlag()) {
                    // paused is volatile and re-read at each check, so a pause that lands during
                    // the callback drops the copy instead of publishing it.
                    if (paused) {
                        humanFrame = null;
                    } else {
                        // Each copy is published in a fresh buffer, so a buffer under detection is never rewritten.
                        byte[] humanCopy = new byte[frame.length];
                        System.arraycopy(frame, 0, humanCopy, 0, frame.length);
                        humanFrame = humanCopy;
                        humanDetectPending = true;
                    }
                } else {
                    humanFrame = null;
                }

                if (animalDetector != null && animalDetector.detectEnabled) {
                    if (paused) {
                        animalFrame = null;
                    } else {
                        byte[] animalCopy = new byte[frame.length];
                        System.arraycopy(frame, 0, animalCopy, 0, frame.length);
                        animalFrame = animalCopy;
                        animalDetectPending = true;
                    }
                } else {
                    animalFrame = null;
                }

                byte[] rawFrame = null;
                if (keepRawFrame) {
                    rawFrame = new byte[frame.length];
                    System.arraycopy(frame, 0, rawFrame, 0, frame.length);
                }

                if (!paused) {
                    // All three records share one tag, frameIndex plus the current epoch, and
                    // nextResult compares these tags to match detector results with the display
                    // record.
                    InputDataProcessor.FrameMeta humanMeta = new InputDataProcessor.FrameMeta(frameIndex + indexEpoch, cameraWidth, cameraHeight);
                    InputDataProcessor.FrameMeta animalMeta = new InputDataProcessor.FrameMeta(frameIndex + indexEpoch, cameraWidth, cameraHeight);
                    InputDataProcessor.DisplayFrame displayFrame = new InputDataProcessor.DisplayFrame(frameType, frameIndex + indexEpoch, cameraWidth, cameraHeight, rawFrame);
                    ++frameIndex;
                    if (frameIndex > 8192) {
                        frameIndex = 0;
                    }

                    // The input queue holds 3 or 1 entries depending on performance mode. On
                    // overflow the frame is dropped before its display and metadata records are
                    // queued, so those queues only gain entries for frames that entered the input
                    // queue.
                    if (!inputQueue.offer(new InputDataProcessor.InputFrame(1, frameTexture))) {
                        BLog.e("InputDataProcessor", "mCameraInputQueue byte array offer failed, too many frame remain in queue, just drop it");
                        return;
                    }

                    displayQueue.offer(displayFrame);
                    humanInputQueue.offer(humanMeta);
                    animalInputQueue.offer(animalMeta);
                    if (frameListener != null) {
                        frameListener.onFrameAvailable();
                    }

                }
            }
        }

        // Texture-only frames have no detection or display record, and nextResult turns them into
        // a result of type 0.
        @Override
        public final void onFrame(SurfaceTexture frameTexture) {
            if (!paused) {
                if (!inputQueue.offer(new InputDataProcessor.InputFrame(0, frameTexture))) {
                    BLog.e("InputDataProcessor", "mCameraInputQueue texture offer failed, too many frame remain in queue, just drop it");
                    return;
                }

                if (frameListener != null) {
                    frameListener.onFrameAvailable();
                }
            }

        }
    };
    CameraHelperWrapper.CameraStateListener stateCallback = new CameraHelperWrapper.CameraStateListener() {
        @Override
        public final void onPause() {
            paused = true;
        }

        // Queues are flushed before unpausing, so frames from before the pause or buffering are
        // discarded and their in-flight detector results fail the new epoch check.
        @Override
        public final void onResume() {
            flushQueues();
            paused = false;
        }

        @Override
        public final void onBuffering() {
            paused = true;
        }

        @Override
        public final void onBufferEnd() {
            flushQueues();
            paused = false;
        }

        @Override
        public final void onTick() {
            lastTickMs = SystemClock.elapsedRealtime();
        }
    };

    /**
     * HIGH mode allows three waiting input frames and waits 100 ms per detector result; any other
     * mode allows one frame and waits 300 ms.
     */
    public InputDataProcessor(HumanActionDetectHelper humanDetector, AnimalAttributeHelper animalDetector, BBMediaEngine.PerformanceMode performanceMode) {
        if (performanceMode == BBMediaEngine.PerformanceMode.HIGH) {
            queueWaitMs = 100;
            queueCapacity = 3;
            this.inputQueue = new LinkedBlockingQueue(queueCapacity);
        } else {
            queueWaitMs = 300;
            queueCapacity = 1;
            this.inputQueue = new LinkedBlockingQueue(queueCapacity);
        }

        // The detector threads start at once and block on their empty metadata queues until the
        // camera callback queues a byte frame.
        this.humanRunnable = new InputDataProcessor.HumanDetectRunnable();
        this.animalRunnable = new InputDataProcessor.AnimalDetectRunnable();
        this.humanThread = new Thread(this.humanRunnable);
        this.animalThread = new Thread(this.animalRunnable);
        this.humanThread.start();
        this.animalThread.start();
        this.humanDetector = humanDetector;
        this.animalDetector = animalDetector;
    }

    /**
     * Returns type 2 when nothing is ready, the display record is missing or stale, or emitResult
     * is false. Returns type 1 for a byte frame joined with detection and type 0 for a
     * texture-only frame. Returns null only when the wait for the display record is interrupted.
     */
    public final InputDataProcessor.DetectResult nextResult() {
        InputDataProcessor.InputFrame inputFrame = null;

        try {
            // Waits at most 33 ms for a frame, and on timeout or interrupt returns an empty
            // result.
            inputFrame = this.inputQueue.poll(33L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }

        if (inputFrame == null) {
            return new InputDataProcessor.DetectResult();
        }

        InputDataProcessor.DetectResult result = new InputDataProcessor.DetectResult();
        if (inputFrame.frameType == 1) {
            InputDataProcessor.DisplayFrame displayData = null;

            try {
                // The display record of a byte frame is queued right after its input entry is
                // accepted, so both queues are taken in the same order.
                displayData = this.displayQueue.poll(33L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                BLog.w("InputDataProcessor", "mDrawRunnable take queue exception, can't draw this frame", interruptedException);
                return null;
            }
            if (displayData == null) {
                BLog.w("InputDataProcessor", "can not poll DisplayTextureWrapper in 33ms");
                return result;
            }

            // Frames queued before the last flush belong to the other epoch and are skipped.
            if ((displayData.frameIndex ^ this.indexEpoch) >= 16384) {
                return result;
            }

            InputDataProcessor.HumanActionResult humanActionWrapper = null;
            try {
                // Blocks up to queueWaitMs, and if the detector has not answered, the last
                // received result is reused so the frame can still be drawn.
                humanActionWrapper = this.humanResultQueue.poll(queueWaitMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                BLog.w("InputDataProcessor", "humanActionWrapper poll exception", interruptedException);
            }
            if (humanActionWrapper == null) {
                BLog.w("InputDataProcessor", "can not poll humanActionWrapper in " + queueWaitMs + "ms");
                humanActionWrapper = this.lastHumanResult;
            } else {
                // A result with a different tag means the queues have slipped out of step.
                // Everything is flushed so later frames start aligned, while this result is still
                // used for the current frame and kept as the fallback.
                if (humanActionWrapper.frameIndex != displayData.frameIndex) {
                    BLog.w("InputDataProcessor", "humanAction index is: " + humanActionWrapper.frameIndex + ", display data index is: " + displayData.frameIndex);
                    this.flushQueues();
                }
                this.lastHumanResult = humanActionWrapper;
            }

            AnimalFaceResult animalFaceWrapper = null;
            try {
                animalFaceWrapper = this.animalResultQueue.poll(queueWaitMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                BLog.w("InputDataProcessor", "mAnimalFacesQueue poll exception", interruptedException);
            }
            if (animalFaceWrapper == null) {
                BLog.w("InputDataProcessor", "can not poll animalFaceWrapper in " + queueWaitMs + "ms");
                animalFaceWrapper = this.lastAnimalResult;
            } else {
                if (animalFaceWrapper.frameIndex != displayData.frameIndex) {
                    BLog.w("InputDataProcessor", "AnimalFace index is: " + animalFaceWrapper.frameIndex + ", display data index is: " + displayData.frameIndex);
                    this.flushQueues();
                }
                this.lastAnimalResult = animalFaceWrapper;
            }

            // The milliseconds since the last camera tick are stored in the result's timestamp
            // field.
            long pastFromLastTick = (SystemClock.elapsedRealtime() - lastTickMs);
            result = new InputDataProcessor.DetectResult(displayData.frameType, inputFrame.texture, humanActionWrapper.action, animalFaceWrapper.faces, displayData.width, displayData.height, pastFromLastTick, displayData.frameBytes, displayData.rotation);

        } else if (inputFrame.frameType == 0) {
            long pastFromLastTick = (SystemClock.elapsedRealtime() - lastTickMs);
            result = new InputDataProcessor.DetectResult(inputFrame.texture, pastFromLastTick);
        }

        // The frame and its results are consumed even when not emitting, so the queues do not back
        // up.
        return !this.emitResult ? new InputDataProcessor.DetectResult() : result;
    }

    /**
     * The epoch is toggled between clearing the input queue and the others. Any record or result
     * with the old tag that is queued after its queue was cleared then fails the epoch checks in
     * the detector threads and in nextResult.
     */
    public final void flushQueues() {
        this.inputQueue.clear();
        this.indexEpoch ^= 16384;
        this.humanInputQueue.clear();
        this.animalInputQueue.clear();
        this.displayQueue.clear();
        this.humanResultQueue.clear();
        this.animalResultQueue.clear();
    }

    public interface FrameListener {
        void onFrameAvailable();
    }

    /**
     * resultType 0 holds only a texture, 1 holds a texture with detection data and frame details,
     * and 2 is empty.
     */
    public static final class DetectResult {
        public int resultType;
        public SurfaceTexture texture;
        public int frameIndex;
        public int width;
        public int height;
        public STHumanAction humanAction;
        public STAnimalFace[] animalFaces;
        public byte[] frameBytes;
        public int rotation;
        public long timestamp;

        public DetectResult(SurfaceTexture texture, long timestamp) {
            this.texture = texture;
            this.resultType = 0;
            this.timestamp = timestamp;
        }

        public DetectResult(int frameEpoch, SurfaceTexture frameTexture, STHumanAction humanInfo, STAnimalFace[] animalInfo, int width, int height, long timestamp, byte[] frameBytes, int rotation) {
            this.frameIndex = frameEpoch;
            this.texture = frameTexture;
            this.humanAction = humanInfo;
            this.animalFaces = animalInfo;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
            this.frameBytes = frameBytes;
            this.rotation = rotation;
            this.resultType = 1;
        }

        public DetectResult() {
            this.resultType = 2;
        }
    }

    public static final class AnimalFaceResult {
        public STAnimalFace[] faces;
        public int frameIndex;

        public AnimalFaceResult(STAnimalFace[] faces, int frameIndex) {
            this.faces = faces;
            this.frameIndex = frameIndex;
        }
    }

    public static final class HumanActionResult {
        public STHumanAction action;
        public int frameIndex;

        public HumanActionResult(STHumanAction action, int frameIndex) {
            this.action = action;
            this.frameIndex = frameIndex;
        }
    }

    /**
     * epoch holds the full tag, frameIndex plus the epoch bit, not the epoch alone.
     */
    public static final class FrameMeta {
        public int epoch;
        public int width;
        public int height;

        public FrameMeta(int epoch, int width, int height) {
            this.epoch = epoch;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * frameType 1 marks a byte frame with display and detection records, and 0 marks a
     * texture-only frame.
     */
    public static final class InputFrame {
        public int frameType;
        public SurfaceTexture texture;

        public InputFrame(int frameType, SurfaceTexture texture) {
            this.frameType = frameType;
            this.texture = texture;
        }
    }

    public static final class DisplayFrame {
        public int frameIndex;
        public int frameType;
        public int width;
        public int height;
        public byte[] frameBytes;
        /**
         * rotation is always 0 as constructed here.
         */
        public int rotation;

        public DisplayFrame(int frameType, int frameIndex, int width, int height, byte[] frameBytes) {
            this.frameIndex = frameIndex;
            this.frameType = frameType;
            this.width = width;
            this.height = height;
            this.frameBytes = frameBytes;
            this.rotation = 0;
        }
    }

    /**
     * Handles one animal metadata record per loop pass, queueing one result for each record whose
     * tag is still current. The loop checks running only after take returns.
     */
    final class AnimalDetectRunnable implements Runnable {
        public volatile boolean running = true;

        private AnimalDetectRunnable() {}

        @Override
        public final void run() {
            while(running) {
                InputDataProcessor.FrameMeta frameMeta = null;
                try {
                    frameMeta = animalInputQueue.take();
                } catch (InterruptedException interruptedException) {
                    BLog.w("InputDataProcessor", "mHumanActionDetectRunnable take queue exception", interruptedException);
                }
                // Records from before the last flush are skipped without producing a result.
                if (frameMeta != null && (frameMeta.epoch ^ indexEpoch) < 16384) {
                    int width = frameMeta.width;
                    int height = frameMeta.height;
                    STAnimalFace[] faces = null;
                    // When detection is off, the last faces are cleared and a null result is still
                    // queued, so nextResult keeps receiving one result per record.
                    if (animalDetector.detectEnabled) {
                        if (animalFrame != null) {
                            // Only the first record after a new copy triggers detection; later
                            // records reuse lastAnimalFaces.
                            if (animalDetectPending) {
                                BLog.d("InputDataProcessor", "detectAnimalFace");
                                animalDetectPending = false;
                                // The shared reference is read once, so a copy published meanwhile
                                // by the camera callback does not change the bytes under
                                // detection.
                                byte[] frameBytes = animalFrame;
                                int orientation = DeviceOrientation.Rotation(CameraState.getCameraOrientation(), OrientationListener.currentRotation.degrees);
                                STAnimalFace[] animalFaces = null;
                                if (!animalDetector.loaded) {
                                    animalFaces = null;
                                } else {
                                    animalFaces = animalDetector.animalNative.animalDetect(frameBytes, 3, orientation, height, width);
                                }
                                if (animalFaces != null) {
                                    boolean isFront = CameraState.isFrontCamera();
                                    int rotateOrientation = CameraState.getCameraOrientation();
                                    // Empty detections become null. For camera orientations 90 and
                                    // 270, faces are rotated with code 1 or 3 respectively, and
                                    // front-camera faces are then mirrored across the width. Any
                                    // other orientation keeps the faces as detected.
                                    if (animalFaces.length == 0 || !animalDetector.loaded) {
                                        faces = null;
                                    } else if (isFront && rotateOrientation == 90) {
                                        faces = AnimalAttributeHelper.rotateAnimalFaces(height, width, 1, animalFaces, animalFaces.length);
                                        faces = STMobileAnimalNative.animalMirror(width, faces, faces.length);
                                    } else if (isFront && rotateOrientation == 270) {
                                        faces = AnimalAttributeHelper.rotateAnimalFaces(height, width, 3, animalFaces, animalFaces.length);
                                        faces = STMobileAnimalNative.animalMirror(width, faces, faces.length);
                                    } else if (!isFront && rotateOrientation == 270) {
                                        faces = AnimalAttributeHelper.rotateAnimalFaces(height, width, 3, animalFaces, animalFaces.length);
                                    } else if (!isFront && rotateOrientation == 90) {
                                        faces = AnimalAttributeHelper.rotateAnimalFaces(height, width, 1, animalFaces, animalFaces.length);
                                    } else {
                                        faces = animalFaces;
                                    }
                                } else {
                                    faces = animalFaces;
                                }

                                lastAnimalFaces = faces;
                            } else {
                                faces = lastAnimalFaces;
                            }
                        }
                    } else {
                        lastAnimalFaces = null;
                    }
                    // Reports for each record whether any face is present, including when the
                    // result is reused or null.
                    if (trackingCallback != null) {
                        trackingCallback.notifyObjTrackingChanged(faces != null && faces.length != 0, ARFaceContext.ObjTrackingType.Animal);
                    }
                    // The epoch is checked again because a flush may have happened during
                    // detection. Without this check, a stale result could enter the newly cleared
                    // queue and be paired with a newer display record.
                    if ((frameMeta.epoch ^ indexEpoch) < 16384 &&
                            !animalResultQueue.offer(new AnimalFaceResult(faces, frameMeta.epoch))) {
                        BLog.e("InputDataProcessor", "mAnimalFacesQueue offer failed, wtf is happening ???");
                    }
                }
            }
        }
    }

    /**
     * Mirrors the animal loop for human actions: one result per current record, with detection run
     * only on a newly published copy.
     */
    final class HumanDetectRunnable implements Runnable {
        public volatile boolean running = true;

        private HumanDetectRunnable() {}

        @Override
        public final void run() {
            while(running) {
                InputDataProcessor.FrameMeta frameMeta = null;
                try {
                    frameMeta = humanInputQueue.take();
                } catch (InterruptedException interruptedException) {
                    BLog.w("InputDataProcessor", "mHumanActionDetectRunnable take queue exception", interruptedException);
                }
                if (frameMeta != null && (frameMeta.epoch ^ indexEpoch) < 16384) {
                    int width = frameMeta.width;
                    int height = frameMeta.height;
                    STHumanAction humanAction = null;
                    if (humanDetector.hasAnyFlag()) {
                        if (humanFrame != null) {
                            if (humanDetectPending) {
                                BLog.d("InputDataProcessor", "detectHumanAction");
                                humanDetectPending = false;
                                byte[] frameBytes = humanFrame;
                                // The detector's flag fields are OR-ed into one long mask, and the
                                // size is passed as height then width, as in the animal call.
                                humanAction = humanDetector.humanActionNative.humanActionDetect(
                                        frameBytes, 3, 0L | humanDetector.configFlags | humanDetector.subModelMask | humanDetector.baseFlags | humanDetector.extraFlags,
                                        DeviceOrientation.Rotation(CameraState.getCameraOrientation(), OrientationListener.currentRotation.degrees), height, width);
                                // Rotation and mirroring are applied only when at least one face
                                // was found, with the front-camera flag passed as 1 or 0.
                                if (humanAction != null && humanAction.faceCount > 0) {
                                    if (humanAction != null && humanAction.faceCount > 0) {
                                        BLog.d("InputDataProcessor", "detectHumanAction faceActionScoreCount: " + humanAction.faces[0].faceActionScoreCount);
                                    }

                                    humanAction = STHumanAction.humanActionRotateAndMirror(humanAction, width, height, CameraState.isFrontCamera() ? 1 : 0, CameraState.getCameraOrientation());
                                }
                                lastHumanAction = humanAction;
                            } else {
                                humanAction = lastHumanAction;
                            }
                        }
                    } else {
                        lastHumanAction = null;
                    }
                    if (trackingCallback != null) {
                        trackingCallback.notifyObjTrackingChanged(humanAction != null && humanAction.faceCount != 0, ARFaceContext.ObjTrackingType.Face);
                    }
                    // This re-check drops a result whose record was flushed while detection ran,
                    // keeping the result queue aligned with the display queue.
                    if ((frameMeta.epoch ^ indexEpoch) < 16384 &&
                            !humanResultQueue.offer(new InputDataProcessor.HumanActionResult(humanAction, frameMeta.epoch))) {
                        BLog.e("InputDataProcessor", "mHumanActionQueue offer failed, wtf is happening ???");
                    }
                }
            }
        }
    }
}
