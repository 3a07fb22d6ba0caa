/*
 * Keeps a float in 0..1, set to 0.5 by reset or restoreDefault. When the editor session's camera
 * capabilities support exposure compensation, a changed value is mapped onto that compensation
 * range and the result is passed to seekToFrame on the player controller.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import app.common.CameraCapabilities;

public class VolumeParam extends ParamController<Float> {
    private float volume;

    @Override
    public void reset() {
        super.reset();
        volume = 0.5f;
    }

    public boolean setValue(Float volume) {
        CameraCapabilities cameraCapabilities = CaptureManager.getInstance()
                .getPlayerController().getEditorSession();
        // Without that support the value is not stored, yet true is still returned.
        if (cameraCapabilities.isExposureCompensationSupported()) {
            int max = cameraCapabilities.getMaxExposureCompensation();
            int min = cameraCapabilities.getMinExposureCompensation();
            if (volume < 0) {
                volume = 0f;
            }
            if (volume > 1) {
                volume = 1f;
            }
            if (this.volume == volume) {
                return true;
            }
            // Map the clamped 0..1 value linearly onto the supported range
            int index = (int) (volume * (max - min)) + min;
            // With min -4 and max 4, a value of 0.5 gives (int)(0.5 * 8) - 4 = 0.
            CaptureManager.getInstance()
                    .getPlayerController().seekToFrame(index);
            this.volume = volume;
        }
        return true;
    }

    public void restoreDefault() {
        volume = 0.5f;
    }
}
