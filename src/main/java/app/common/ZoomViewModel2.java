/*
 * Keeps a zoom value in LiveData in step with the ExposureController, starting at 1.
 */
package app.common;

import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.ExposureController;

public class ZoomViewModel2 extends ControllerViewModel<ExposureController> {
    private MutableLiveData<Float> zoomData = new MutableLiveData<>(1f);

    public ZoomViewModel2() {
        super(ExposureController.class);
    }

    /**
     * Publishes the value read back from the controller, not the requested one. It does so only
     * when the controller accepts the set and the value has changed.
     */
    public void setZoom(float value) {
        // 成功赋值
        if (getController().setExposure(value)) {
            float exposure = getController().getExposure();
            if (exposure != zoomData.getValue()) {
                zoomData.setValue(exposure);
            }
        }
    }

    /**
     * Multiplicative: from 1.5, a delta of 2 requests 3.0.
     */
    public void zoomBy(float delta) {
        // 基于已有的缩放值
        setZoom(zoomData.getValue() * delta);
    }

    /**
     * After the reset, the controller's value is read back and published if it differs.
     */
    public void resetZoom() {
        getController().resetExposure();
        float exposure = getController().getExposure();
        if (exposure != zoomData.getValue()) {
            zoomData.setValue(exposure);
        }
    }
}
