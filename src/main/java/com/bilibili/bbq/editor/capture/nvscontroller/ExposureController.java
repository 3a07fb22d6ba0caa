/*
 * Maps a requested value onto the camera's zoom ratio range and moves the player controller to the
 * matching zoom index. It remembers the clamped ratio as the current value. init resets that value
 * to 1.0, and getExposure returns the last ratio applied.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import app.common.CameraCapabilities;

public class ExposureController extends ParamController<Float> {

    private float mExposure;

    @Override
    public void init() {
        super.init();
        resetExposure();
    }

    public boolean setExposure(Float setInput) {
        CameraCapabilities capabilities = CaptureManager.getInstance().getPlayerController().getEditorSession();
        if (capabilities.isZoomSupported()) {
            int maxZoom = capabilities.getMaxZoom();
            float[] zoomRatios = capabilities.getZoomRatios();
            if (zoomRatios == null || zoomRatios.length == 0) {
                return true;
            }
            float userSetZoomValue = setInput;
            if (setInput < zoomRatios[0]) {
                userSetZoomValue = zoomRatios[0];
            } else if (setInput > zoomRatios[maxZoom]) {
                userSetZoomValue = zoomRatios[maxZoom];
            }
            if (userSetZoomValue == mExposure) {
                return true;
            }
            // Linear index over the first-to-last ratio span. For example, ratios 1.0 to 4.0 with
            // maxZoom 30 and input 2.5 give 31 * 1.5 / 3.0 = 15.5, truncated to 15; input 4.0
            // gives 31, which the next check caps to 30.
            int foundIndex =
                    (int) ((maxZoom + 1) * (userSetZoomValue - zoomRatios[0])
                            / (zoomRatios[maxZoom] - zoomRatios[0]));
            if (foundIndex > maxZoom) {
                foundIndex = maxZoom;
            }
            CaptureManager.getInstance().getPlayerController().setPosition(foundIndex);
            mExposure = userSetZoomValue;
        }
        return true;
    }

    public Float getExposure() {
        return mExposure;
    }

    public void resetExposure() {
        // NaN compares unequal to every float, so the equality shortcut in setExposure cannot skip
        // the first apply.
        mExposure = Float.NaN;
        setExposure(1.0f);
        // Still NaN when zoom is unsupported or no ratios exist, because setExposure returns
        // before storing anything in those cases, so fall back to 1.0.
        if (Float.isNaN(mExposure)) {
            mExposure = 1.0f;
        }
    }
}
