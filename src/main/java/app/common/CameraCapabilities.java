/*
 * Read-only view of what a capture device can do: autofocus, zoom steps and ratios, flash, and the
 * exposure-compensation range.
 */
package app.common;

/**
 * 相机能力接口
 */
public interface CameraCapabilities {
    /**
     * 是否支持自动对焦
     */
    boolean isAutoFocusSupported();

    boolean isZoomSupported();

    int getMaxZoom();

    float[] getZoomRatios();

    boolean isFlashSupported();

    boolean isExposureCompensationSupported();

    int getMinExposureCompensation();

    int getMaxExposureCompensation();

}
