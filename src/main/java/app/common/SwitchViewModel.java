/*
 * Mirrors a ToggleController's on/off state as LiveData. setEnabled updates the LiveData only when
 * the controller accepts the value and it differs, and syncWithController calls applyEnabled, then
 * copies the controller's value back.
 */
package app.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.ToggleController;

public class SwitchViewModel extends ControllerViewModel<ToggleController> {
    private MutableLiveData<Boolean> enabled = new MutableLiveData<>(false);

    public SwitchViewModel() {
        super(ToggleController.class);
    }

    public LiveData<Boolean> getEnabled() {
        return this.enabled;
    }

    public void setEnabled(Boolean value) {
        if (value == null) {
            return;
        }
        if (getController().setEnabled(value) && !value.equals(this.enabled.getValue())) {
            this.enabled.setValue(value);
        }
    }

    public void toggleEnabled() {
        // getValue is never null here: the LiveData starts at false, and setEnabled ignores null.
        setEnabled(Boolean.valueOf(!this.enabled.getValue().booleanValue()));
    }

    public void syncWithController() {
        getController().applyEnabled();
        Boolean enabled = getController().getEnabled();
        // The controller's value must be non-null, since equals is called on it.
        if (enabled.equals(this.enabled.getValue())) {
            return;
        }
        this.enabled.setValue(enabled);
    }
}
