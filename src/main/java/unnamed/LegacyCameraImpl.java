/*
 * Holds a camera's settings in fields and answers capability queries with fixed values. Setters
 * check their input against fixed ranges: zoom 0..30, exposure -12..12, and the four flash mode
 * strings. Out-of-range input returns false and changes nothing. Focus mode, white balance, the
 * focus and metering areas, and stabilization accept any value. With the initial facing of 1,
 * smooth zoom and mirroring report true and flash support reports false. startPreview needs
 * withContext to have been called first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera device as CameraHelper drives it: a plain stand-in holding the device's settings
 * (preview target, zoom, exposure, flash, focus), since the host has no camera.
 */
public class LegacyCameraImpl implements CameraController {
    protected Context context;
    protected SurfaceTexture previewTexture;
    protected CameraSettings settings;
    protected int rotation;
    protected boolean previewing;
    /**
     * Selects the answers of isSmoothZoomSupported and isMirrored (true for 1) and of
     * isFlashSupported (true for 0). No method here changes it.
     */
    protected int facing = 1;
    private int zoom;
    private int exposure;
    /**
     * setFlashMode only accepts a value from getSupportedFlashModes. isFlashOn counts every mode
     * except flash_mode_close as on.
     */
    private String flashMode = "flash_mode_close";
    private String focusMode = "auto";
    private String whiteBalance = "auto";
    private boolean stabilization;
    private Rect focusArea;
    private Rect meteringArea;

    @Override
    public int setPreviewSize(CameraSettings setting, StartCallback listener) {
        // The settings are kept even when null. The preview texture is replaced only by a non-null
        // previewTarget, so an earlier texture stays otherwise. The listener hears success at
        // once, and 0 is returned in every case.
        this.settings = setting;
        if (setting != null && setting.previewTarget != null) {
            previewTexture = setting.previewTarget;
        }
        if (listener != null) {
            listener.onSuccess();
        }
        return 0;
    }

    @Override
    public void setRotation(int cameraDiv) {
        rotation = cameraDiv;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
    }

    @Override
    public void startPreview() throws PipelineException {
        // Without a context from withContext this throws a PipelineException stamped with the
        // current time, and previewing stays false.
        if (context == null) {
            throw new PipelineException("camera not opened", "camera", "startPreview", "", System.currentTimeMillis());
        }
        previewing = true;
    }

    @Override
    public void stopPreview() throws PipelineException {
        // Only clears the flag. Unlike startPreview, it needs no context and does not throw.
        previewing = false;
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public CameraController withContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public int getOrientation() {
        return 90;
    }

    @Override
    public int getMaxZoom() {
        return 30;
    }

    @Override
    public int getCurrentZoom() throws PipelineException {
        return zoom;
    }

    @Override
    public int getMinZoom() {
        return 0;
    }

    @Override
    public boolean setZoom(int newZoom) {
        // Both bounds are inclusive: 30 is accepted and 31 is refused.
        if (newZoom < getMinZoom() || newZoom > getMaxZoom()) {
            return false;
        }
        zoom = newZoom;
        return true;
    }

    @Override
    public boolean isZoomSupported() {
        return true;
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return facing == 1;
    }

    @Override
    public float getZoomRatio() {
        // Ten zoom steps add 1.0 to the ratio. Example: zoom 10 gives 1.0 + 1.0 = 2.0, and zoom 30
        // gives 4.0.
        return 1.0f + zoom / 10.0f;
    }

    @Override
    public List<Integer> getZoomRatios() {
        // Gives 31 entries, 100 to 400 in steps of 10. Entry i equals 100 times getZoomRatio at
        // zoom i; for example, i = 5 gives 150.
        List<Integer> ratios = new ArrayList<>();
        for (int i = getMinZoom(); i <= getMaxZoom(); i++) {
            ratios.add(100 + i * 10);
        }
        return ratios;
    }

    @Override
    public int getMaxExposure() {
        return 12;
    }

    @Override
    public int getExposureCompensation() {
        return exposure;
    }

    @Override
    public int getMinExposure() {
        return -getMaxExposure();
    }

    @Override
    public boolean setExposureCompensation(int newValue) {
        // Inclusive on both ends, so -12 and 12 are accepted and 13 is refused.
        if (newValue < -getMaxExposure() || newValue > getMaxExposure()) {
            return false;
        }
        exposure = newValue;
        return true;
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return Arrays.asList("flash_mode_close", "flash_mode_open", "flash_mode_torch", "flash_mode_auto");
    }

    @Override
    public boolean isFlashSupported() {
        return facing == 0;
    }

    @Override
    public boolean setFlashMode(String value) {
        // Matches strings exactly with equals. Null or unknown strings return false and leave the
        // mode as it was.
        if (!getSupportedFlashModes().contains(value)) {
            return false;
        }
        flashMode = value;
        return true;
    }

    @Override
    public int getMaxFocusAreas() {
        return 1;
    }

    @Override
    public boolean setFocusArea(Rect rect) {
        // Stores any rectangle, null included. The single area reported by getMaxFocusAreas is not
        // checked here.
        focusArea = rect;
        return true;
    }

    @Override
    public boolean setMeteringArea(Rect rect) {
        meteringArea = rect;
        return true;
    }

    @Override
    public boolean isMirrored() {
        return facing == 1;
    }

    @Override
    public List<CameraSettings.CameraSizeOption> getSupportedPreviewSizes(Context context) {
        List<CameraSettings.CameraSizeOption> sizes = new ArrayList<>();
        // Three fixed landscape sizes, width first, returned in this order and the same for every
        // context.
        int[][] all = {{640, 480}, {1280, 720}, {1920, 1080}};
        for (int[] wh : all) {
            CameraSettings.CameraSizeOption option = new CameraSettings.CameraSizeOption();
            option.width = wh[0];
            option.height = wh[1];
            sizes.add(option);
        }
        return sizes;
    }

    @Override
    public int getPreviewFormat() {
        return 17;
    }

    @Override
    public boolean isFlashOn() {
        return !"flash_mode_close".equals(flashMode);
    }

    @Override
    public boolean isPortrait() {
        // True for every even value, including 90 and 270. Odd values such as 1 or 3 give false,
        // and so do negative odd values, whose remainder is -1.
        return rotation % 2 == 0;
    }

    @Override
    public boolean setFocusMode(String value) {
        // Unlike setFlashMode, any string is accepted, including null.
        focusMode = value;
        return true;
    }

    @Override
    public String getFocusMode() {
        return focusMode;
    }

    @Override
    public boolean isFocusSupported() {
        return true;
    }

    @Override
    public boolean isContinuousFocusSupported() {
        return true;
    }

    @Override
    public boolean isAutoExposureLockSupported() {
        return true;
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        return true;
    }

    @Override
    public boolean isAutoWhiteBalanceLock() {
        return false;
    }

    @Override
    public List<String> getSupportedWhiteBalance() {
        return Arrays.asList("auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight");
    }

    @Override
    public boolean setWhiteBalance(String value) {
        whiteBalance = value;
        return true;
    }

    @Override
    public String getWhiteBalance() {
        return whiteBalance;
    }

    @Override
    public boolean setVideoStabilization(boolean enabled) {
        stabilization = enabled;
        return true;
    }

    @Override
    public boolean getVideoStabilization() {
        return stabilization;
    }

    @Override
    public List<Integer> getSupportedPreviewFormats() {
        return Arrays.asList(17, 842094169);
    }

    @Override
    public float getFocalLength() {
        return 4.0f;
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public void cancelAutoFocus() {
        // Only the focus area is cleared; the metering area and the focus mode stay.
        focusArea = null;
    }
}
