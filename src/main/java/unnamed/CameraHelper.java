/*
 * Creates a camera controller and drives its start, preview and stop. It can route the camera
 * through a GL renderer, which must report that it is ready before the camera starts. start stores
 * the context, callback and settings. With a renderer, the listener fills in the preview target
 * and then calls startCamera; without one, startCamera runs at once. startCamera publishes this
 * helper to CameraState.instance, and stop clears it together with renderer, context, settings and
 * camera. getFocusRect maps a touch point back into a -1000..1000 camera space and returns a
 * square clamped to that range.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

public final class CameraHelper {

    /**
     * Becomes null after stop until start calls initCamera again, so every method that uses it
     * checks for null first.
     */
    public CameraController camera;

    GlRenderer2 renderer;
    public Context context;
    CameraSettings settings;

    /**
     * Set by start and passed on to the controller through setPreviewSize in startCamera.
     */
    private StartCallback callback;

    /**
     * Picks both the controller implementation in initCamera and the mirroring and rotation branch
     * in updateMatrices.
     */
    private volatile boolean useGl = false;

    /**
     * Maps camera coordinates in -1000..1000 to surface pixels; inverseMatrix holds its inverse,
     * and both are rebuilt on each getFocusRect call.
     */
    private final Matrix previewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    public CameraHelper(Context context) {
        this.context = context;
        initCamera();
    }

    private void initCamera() {
        camera = useGl ? new GlCameraImpl() : new LegacyCameraImpl();
    }

    /**
     * The controller gets the context before setPreviewSize; only after that does CameraState
     * start answering orientation and facing queries from this helper.
     */
    final void startCamera(CameraSettings settings, Context context) {
        this.camera.withContext(context);
        this.camera.setPreviewSize(settings, this.callback);
        CameraState.instance = this;
    }

    public final synchronized void stop() {
        // Release the renderer
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        context = null;
        settings = null;

        // Release the camera
        if (camera != null) {
            try {
                // A failure here is only logged, and the camera reference is dropped anyway.
                camera.stopPreview();
            } catch (PipelineException e) {
                e.printStackTrace();
            }
            camera = null;
        }

        // With no instance, CameraState reports orientation -1 and front camera true.
        CameraState.instance = null;
    }

    /**
     * Does nothing, and never calls captureCallback, when there is no camera; onSuccess runs only
     * if startPreview returns without a PipelineException.
     */
    public final synchronized void startPreview(CaptureCallback captureCallback) {
        if (camera != null) {
            try {
                camera.startPreview();
                captureCallback.onSuccess();
            } catch (PipelineException e) {
                e.printStackTrace();
                captureCallback.onError(e);
            }
        }
    }

    public final synchronized void stopPreview(CaptureCallback captureCallback) {
        if (camera != null) {
            try {
                camera.stopPreview();
                captureCallback.onSuccess();
            } catch (PipelineException e) {
                e.printStackTrace();
                captureCallback.onError(e);
            }
        }
    }

    public final synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (camera == null) return;
        camera.setPreviewTexture(surfaceTexture);
    }

    public final boolean isFrontCamera() {
        CameraController current = camera;
        // Facing value 1 counts as front; with no camera this reports front, matching
        // CameraState's default.
        return current != null ? current.getFacing() == 1 : true;
    }

    public final int getCameraOrientation() {
        CameraController current = camera;
        return current != null ? current.getOrientation() : -1;
    }

    // Once the renderer is ready, the camera is started on the renderer's output
    private GlRenderer2.PlaybackListener rendererListener = new GlRenderer2.PlaybackListener() {
        @Override
        public final void onStarted(int rotation) {
            // Needs settings and renderer as set by start; the preview target is copied into
            // settings before startCamera so the camera outputs into the renderer.
            super.onStarted(rotation);
            if (camera != null) {
                camera.setRotation(rotation);
            }
            settings.previewTarget = renderer.getPreviewTarget();
            startCamera(settings, context);
        }

        @Override
        public final void onSurfaceTexture(SurfaceTexture surfaceTexture, int rotation) {
            super.onSurfaceTexture(surfaceTexture, rotation);
        }
    };

    /**
     * With useRenderer, any previous renderer is released and replaced, and the camera starts
     * later from rendererListener.onStarted; otherwise it starts within this call.
     */
    public final synchronized void start(CameraSettings cameraSettings, Context context, StartCallback callback) {
        this.context = context;
        this.callback = callback;

        if (camera == null) {
            initCamera();
        }
        settings = cameraSettings;
        if (settings.useRenderer) {
            if (renderer != null) {
                renderer.release();
            }
            renderer = new GlRenderer2();

            renderer.start(EGL10.EGL_NO_CONTEXT, new SessionOptions(), rendererListener);
        } else {
            startCamera(cameraSettings, context);
        }
    }


    private void updateMatrices(int surfaceWidth, int surfaceHeight) {
        previewMatrix.reset();
        int degrees = 0;
        if (useGl) {
            previewMatrix.setScale(1.0f, isFrontCamera() ? -1.0f : 1.0f); // Mirror vertically for the front camera

            switch (settings.displayRotation) {
                case 0:
                    degrees = 0;
                    break;
                case 1:
                    degrees = 90;
                    break;
                case 2:
                    degrees = 180;
                    break;
                case 3:
                    degrees = 270;
                    break;
            }

            Log.d("CameraHelper", "getDisplayRotationDegrees degrees = " + degrees);

            // Example: camera orientation 90 and display rotation 3 (270 degrees) give (90 - 270 +
            // 360) % 360 = 180.
            int frameRotation = (getCameraOrientation() - degrees + 360) % 360;

            Log.d("CameraHelper", "orientation of display relative to natural orientaton: " + degrees);
            Log.d("CameraHelper", "orientation of display relative to camera orientaton: " + frameRotation);
            previewMatrix.postRotate((float) frameRotation);
        } else {
            previewMatrix.setScale(isFrontCamera() ? -1.0f : 1.0f, 1.0f); // Mirror horizontally for the front camera

            // The display orientation, as Camera.setDisplayOrientation takes it for display rotation 0.
            degrees = isFrontCamera() ? (360 - getCameraOrientation()) % 360 : getCameraOrientation();
            Log.d("CameraHelper", "orientation of display relative to camera orientaton: " + degrees);
            // Example: a front camera with orientation 270 rotates by (360 - 270) % 360 = 90; a
            // back camera uses its orientation unchanged.
            previewMatrix.postRotate((float) degrees);
        }

        // Scaling by size/2000 and then shifting by half the size maps -1000..1000 onto 0..size;
        // for width 1000, x = -1000 becomes 0 and x = 1000 becomes 1000.
        previewMatrix.postScale((float) surfaceWidth / 2000.0f, (float) surfaceHeight / 2000.0f);
        previewMatrix.postTranslate((float) surfaceWidth / 2.0f, (float) surfaceHeight / 2.0f);
        if (!previewMatrix.invert(inverseMatrix)) {
            Log.d("CameraHelper", "calculatePreviewToCameraMatrix failed to invert matrix!?");
        }
    }

    /**
     * Returns a 400-unit square (half width 200) centred on the touch in camera space; the GL
     * branch of updateMatrices reads settings.displayRotation, so settings must be set.
     */
    public final Rect getFocusRect(int x, int y, int surfaceWidth, int surfaceHeight) {
        int halfSquareWidth = (int) (2.0f * 100.0f);
        float[] points = {(float) x, (float) y}; // where we touched
        updateMatrices(surfaceWidth, surfaceHeight);

        inverseMatrix.mapPoints(points); // calculate the corresponding camera points
        float x2 = points[0];
        float y2 = points[1];

        Rect focusRect = new Rect();
        focusRect.left = ((int) x2) - halfSquareWidth;
        focusRect.right = ((int) x2) + halfSquareWidth;
        focusRect.top = ((int) y2) - halfSquareWidth;
        focusRect.bottom = ((int) y2) + halfSquareWidth;
        // Clamping shifts the square instead of shrinking it: x2 = -1100 gives left -1300, which
        // becomes left -1000 and right -600; a 400 square cannot cross both edges at once.
        if (focusRect.left < -1000) {
            focusRect.left = -1000;
            focusRect.right = focusRect.left + halfSquareWidth * 2;
        } else if (focusRect.right > 1000) {
            focusRect.right = 1000;
            focusRect.left = focusRect.right - halfSquareWidth * 2;
        }
        if (focusRect.top < -1000) {
            focusRect.top = -1000;
            focusRect.bottom = focusRect.top + halfSquareWidth * 2;
        } else if (focusRect.bottom > 1000) {
            focusRect.bottom = 1000;
            focusRect.top = focusRect.bottom - halfSquareWidth * 2;
        }

        return focusRect;
    }
}
