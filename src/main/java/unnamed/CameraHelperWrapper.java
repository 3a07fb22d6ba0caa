/*
 * Drives a CameraHelper for the engine. open and start build CameraSettings from the current size,
 * facing and camera texture, then start the helper. The success callbacks of open and the preview
 * calls set opened and previewing and notify the CaptureDeviceCallback, the state listener and
 * every registered Listener. Errors reach the same targets through onCameraError. close stops the
 * preview, then the helper, while switchCamera and startCamera re-open with fresh settings.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.api.CaptureDevice;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * The engine's camera: opens a CameraHelper on the camera texture, runs its preview, switches
 * facing and preview size, and tells the engine's listeners, the capture-device callback and the
 * input processor's state listener what happened.
 */
public final class CameraHelperWrapper {

    /** A camera buffer with its size and rotation, for the input processor. */
    public interface FrameListener {
        void onPreviewFrame(CameraSettings.CameraSizeListener frame, int width, int height, int rotation, SurfaceTexture surfaceTexture);
    }

    /** Preview running or held, as the input processor follows it. */
    public interface CameraStateListener {
        void onPause();

        void onResume();

        void onBuffering();

        void onBufferEnd();

        void onTick();
    }

    public interface Listener {
        void onCameraOpen();

        void onPreviewStarted();

        void onCameraClose();

        void onCameraSwitched();

        void onCameraError();

        default void beforeChange() {
        }

        default void afterChange() {
        }
    }

    /** Preview sizes for CaptureDevice.PREVIEW_SIZE_LOW, MIDDLE and HIGH. */
    private static final int[][] PREVIEW_SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};

    public final CameraHelper helper;
    private final Context context;
    public int viewWidth;
    public int viewHeight;
    /**
     * These defaults equal the middle PREVIEW_SIZES entry, 1280x720.
     */
    public int previewWidth = 1280;
    public int previewHeight = 720;
    /** 1 front, 0 back. */
    public int cameraFacing = 1;
    /**
     * This stays -1 until the GL texture exists.
     */
    public int cameraTextureId = -1;
    public int overlayTextureId = -1;
    public SurfaceTexture cameraSurface;
    public SurfaceTexture overlaySurface;
    public FrameListener textureHandler;
    public CaptureDevice.CaptureDeviceCallback callback;
    public final List<Listener> listeners = new ArrayList<>();
    /**
     * When true, startCamera re-opens even though the camera is already open.
     */
    public boolean needsRestart;
    private CameraStateListener stateCallback;
    private BBMediaEngine.ProcessType processType = BBMediaEngine.ProcessType.ST;
    /**
     * These flags are written in helper callbacks and read by both synchronized and unsynchronized
     * methods.
     */
    private volatile boolean opened;
    private volatile boolean previewing;

    public CameraHelperWrapper(int width, int height, Context context) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.context = context.getApplicationContext();
        this.helper = new CameraHelper(this.context);
    }

    public void setStateCallback(CameraStateListener callback) {
        stateCallback = callback;
    }

    /**
     * This adds rather than replaces a listener, so registering the same listener twice makes it
     * receive every event twice.
     */
    public void setListener(Listener listener) {
        listeners.add(listener);
    }

    public void setProcessType(BBMediaEngine.ProcessType type) {
        processType = type;
    }

    public boolean isReady() {
        return opened && helper.camera != null;
    }

    /** Opens the camera with the engine's settings; called once the GL textures exist. */
    public synchronized void start(Context context, BBMediaEngine.ProcessType type) {
        processType = type;
        // The context argument is ignored. The helper always gets the application context stored
        // at construction.
        open(settings(), type);
    }

    public synchronized void open(CameraSettings settings, BBMediaEngine.ProcessType type) {
        processType = type;
        // A null settings argument falls back to the wrapper's current size, facing and camera
        // surface.
        if (settings == null) {
            settings = settings();
        }
        // opened becomes true only in onSuccess. Until then isReady is false, and startPreview
        // only logs and returns.
        helper.start(settings, context, new StartCallback() {
            @Override
            public void onSuccess() {
                opened = true;
                if (callback != null) {
                    callback.onCaptureDeviceStatus(CaptureDevice.CaptureDeviceCallback.CAPTURE_DEVICE_STAUS_READY, 0);
                }
                // Iterating over a copy lets a listener register or remove listeners during its
                // callback without a ConcurrentModificationException.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onCameraOpen();
                }
            }

            @Override
            public void onError(PipelineException e) {
                onCameraError(e);
            }
        });
        if (cameraSurface != null) {
            helper.setPreviewTexture(cameraSurface);
        }
    }

    private CameraSettings settings() {
        CameraSettings settings = new CameraSettings();
        settings.previewWidth = previewWidth;
        settings.previewHeight = previewHeight;
        settings.facing = cameraFacing;
        settings.previewTarget = cameraSurface;
        return settings;
    }

    public synchronized void startPreview() {
        if (!isReady()) {
            BLog.w("CameraHelperWrapper", "startPreview: camera not open");
            return;
        }
        helper.startPreview(new CaptureCallback() {
            @Override
            public void onSuccess() {
                previewing = true;
                if (stateCallback != null) {
                    stateCallback.onResume();
                }
                if (callback != null) {
                    callback.onCaptureDeviceStatus(CaptureDevice.CaptureDeviceCallback.CAPTURE_DEVICE_STAUS_START_PREVIEW, 0);
                }
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onPreviewStarted();
                }
            }

            @Override
            public void onError(PipelineException e) {
                onCameraError(e);
            }
        });
    }

    public synchronized void stopPreview() {
        // Nothing happens unless a preview success was seen, so closing a camera that never
        // previewed skips helper.stopPreview.
        if (!previewing) {
            return;
        }
        helper.stopPreview(new CaptureCallback() {
            @Override
            public void onSuccess() {
                // previewing is cleared only on success; when stopping fails, the flag stays true
                // and onCameraError reports the failure.
                previewing = false;
                if (stateCallback != null) {
                    stateCallback.onPause();
                }
                if (callback != null) {
                    callback.onCaptureDeviceStatus(CaptureDevice.CaptureDeviceCallback.CAPTURE_DEVICE_STAUS_STOP_PREVIEW, 0);
                }
            }

            @Override
            public void onError(PipelineException e) {
                onCameraError(e);
            }
        });
    }

    public synchronized void close() {
        // opened is cleared at once below, while previewing changes only when the stop callback
        // runs.
        stopPreview();
        if (opened) {
            opened = false;
            helper.stop();
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onCameraClose();
            }
        }
    }

    public void stopCamera() {
        close();
    }

    public void startCamera() {
        if (needsRestart || !opened) {
            needsRestart = false;
            // startPreview right after open goes ahead only if the open callback has already set
            // opened by then.
            open(settings(), processType);
            startPreview();
        }
    }

    public void stop() {
        close();
    }

    public synchronized void release() {
        close();
        // After release no listener, state callback or device callback receives further events.
        listeners.clear();
        textureHandler = null;
        stateCallback = null;
        callback = null;
    }

    /** Switches between front and back and restarts the preview on the other camera. */
    public synchronized void switchCamera() {
        // previewing is saved before close, because close's stopPreview may clear it.
        boolean wasPreviewing = previewing;
        close();
        // 1 becomes 0, and every other value, 0 included, becomes 1.
        cameraFacing = cameraFacing == 1 ? 0 : 1;
        open(settings(), processType);
        if (wasPreviewing) {
            startPreview();
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onCameraSwitched();
        }
    }

    public void setPreviewSize(int size) {
        // The index is 0, 1 or 2 for 640x480, 1280x720 or 1920x1080; other values throw
        // ArrayIndexOutOfBoundsException. The new size is used from the next open.
        previewWidth = PREVIEW_SIZES[size][0];
        previewHeight = PREVIEW_SIZES[size][1];
    }

    public void setFocusMode(String mode) {
        if (isReady()) {
            helper.camera.setFocusMode(mode);
        }
    }

    public int getMaxExposureCompensation() {
        return helper.camera != null ? helper.camera.getMaxExposure() : 0;
    }

    public int getMinExposureCompensation() {
        // The range is symmetric: a maximum of 12 gives -12 to 12, which is ±2 at the fixed step
        // of 1/6.
        return helper.camera != null ? -helper.camera.getMaxExposure() : 0;
    }

    public float getExposureCompensationStep() {
        return helper.camera != null ? 1.0f / 6 : 0.0f;
    }

    private void onCameraError(PipelineException e) {
        BLog.e("CameraHelperWrapper", "camera error: " + e);
        if (callback != null) {
            // The error code is always -1, and a null message becomes the string "null".
            callback.onCaptureDeviceError(-1, 0, String.valueOf(e.getMessage()));
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onCameraError();
        }
    }
}
