/*
 * Keeps a zoom level between 0 and 1 as LiveData, defaulting to 0.5, and passes it to a
 * VolumeParam controller; resetZoom restores 0.5 locally and asks the controller to restore its
 * default.
 */
package app.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.VolumeParam;

public class ZoomViewModel extends ControllerViewModel<VolumeParam> {
    private MutableLiveData<Float> zoomLevel = new MutableLiveData<>(Float.valueOf(0.5f));

    public ZoomViewModel() {
        super(VolumeParam.class);
    }

    public LiveData<Float> getZoomLevel() {
        return this.zoomLevel;
    }

    public void setZoomLevel(Float level) {
        if (level == null) {
            return;
        }
        // Clamps first, so 1.4 becomes 1.0 and -0.2 becomes 0.0; the LiveData changes only if the
        // controller accepts the value and it differs.
        if (level.floatValue() > 1.0f) {
            level = Float.valueOf(1.0f);
        } else if (level.floatValue() < 0.0f) {
            level = Float.valueOf(0.0f);
        }
        if (getController().setValue(level) && !level.equals(this.zoomLevel.getValue())) {
            this.zoomLevel.setValue(level);
        }
    }

    public void resetZoom() {
        if (this.zoomLevel.getValue().floatValue() != 0.5f) {
            this.zoomLevel.setValue(Float.valueOf(0.5f));
        }
        getController().restoreDefault();
    }
}
