/*
 * Declares the camera operations the pipeline relies on: choosing a preview size with a start
 * callback, attaching a SurfaceTexture, starting or stopping preview, and querying or setting
 * zoom, exposure compensation, flash, focus and metering areas, white balance and video
 * stabilization. Most setters return a boolean, so callers can check whether a change was applied.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import java.util.List;

public interface CameraController {
    int setPreviewSize(CameraSettings setting, StartCallback listener);

    void setRotation(int cameraDiv);

    void setPreviewTexture(SurfaceTexture texture);

    /**
     * startPreview, stopPreview and getCurrentZoom are the only members that declare
     * PipelineException, so callers must handle it for these three.
     */
    void startPreview() throws PipelineException;

    void stopPreview() throws PipelineException;

    boolean isPreviewing();

    CameraController withContext(Context context);

    int getOrientation();

    int getMaxZoom();

    int getCurrentZoom() throws PipelineException;

    int getMinZoom();

    boolean setZoom(int newZoom);

    boolean isZoomSupported();

    boolean isSmoothZoomSupported();

    float getZoomRatio();

    List<Integer> getZoomRatios();

    int getMaxExposure();

    int getExposureCompensation();

    int getMinExposure();

    boolean setExposureCompensation(int newValue);

    List<String> getSupportedFlashModes();

    boolean isFlashSupported();

    boolean setFlashMode(String value);

    int getMaxFocusAreas();

    boolean setFocusArea(Rect rect);

    boolean setMeteringArea(Rect rect);

    boolean isMirrored();

    /**
     * Unlike the other queries, the supported preview size list needs a Context argument.
     */
    List<CameraSettings.CameraSizeOption> getSupportedPreviewSizes(Context context);

    int getPreviewFormat();

    boolean isFlashOn();

    boolean isPortrait();

    boolean setFocusMode(String value);

    String getFocusMode();

    boolean isFocusSupported();

    boolean isContinuousFocusSupported();

    boolean isAutoExposureLockSupported();

    boolean isVideoStabilizationSupported();

    boolean isAutoWhiteBalanceLock();

    List<String> getSupportedWhiteBalance();

    boolean setWhiteBalance(String value);

    String getWhiteBalance();

    boolean setVideoStabilization(boolean enabled);

    boolean getVideoStabilization();

    List<Integer> getSupportedPreviewFormats();

    float getFocalLength();

    int getFacing();

    void cancelAutoFocus();
}
