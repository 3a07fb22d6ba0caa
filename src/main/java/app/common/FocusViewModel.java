/*
 * Turns a focus point into a rectangle of the configured width and height centred on it, hands
 * that region to a RegionController, and publishes the point only when the controller accepts the
 * region. clearFocus empties the point and clears the region.
 */
package app.common;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.RegionController;

public class FocusViewModel extends ControllerViewModel<RegionController> {
    private float focusHeight;
    private MutableLiveData<PointF> focusPoint = new MutableLiveData<>();
    private float focusWidth;

    public FocusViewModel() {
        super(RegionController.class);
    }

    public LiveData<PointF> getFocusPoint() {
        return this.focusPoint;
    }

    public void setFocusPoint(PointF pointF) {
        if (pointF == null) {
            return;
        }
        // Point (100, 200) with width 80 and height 60 gives left 60, top 170, right 140, bottom
        // 230. Width and height are 0 until set, which yields a zero-size rect at the point.
        RectF rectF = new RectF();
        rectF.top = pointF.y - (this.focusHeight / 2.0f);
        rectF.left = pointF.x - (this.focusWidth / 2.0f);
        rectF.bottom = pointF.y + (this.focusHeight / 2.0f);
        rectF.right = pointF.x + (this.focusWidth / 2.0f);
        if (getController().setRegion(rectF)) {
            PointF current = this.focusPoint.getValue();
            if (current == null || !current.equals(pointF)) {
                this.focusPoint.setValue(pointF);
            }
        }
    }

    public void clearFocus() {
        if (this.focusPoint.getValue() != null) {
            this.focusPoint.setValue((PointF) null);
        }
        getController().clearRegion();
    }

    public void setFocusWidth(float width) {
        this.focusWidth = width;
    }

    public void setFocusHeight(float height) {
        this.focusHeight = height;
    }
}
