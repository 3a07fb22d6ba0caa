/*
 * Drives the torch through a PreviewController's state, with mode 2 meaning on and 1 meaning off.
 * toggleTorch flips the LiveData only when setState succeeds and returns that result;
 * syncWithController reads the mode back.
 */
package app.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.PreviewController;

public class TorchViewModel extends ControllerViewModel<PreviewController> {
    private boolean synced;
    private MutableLiveData<Boolean> torchOn = new MutableLiveData<>(false);

    public TorchViewModel() {
        super(PreviewController.class);
        this.synced = false;
    }

    public LiveData<Boolean> getTorchOn() {
        return this.torchOn;
    }

    public boolean toggleTorch() {
        boolean on = !this.torchOn.getValue().booleanValue();
        // Only mode is changed on the state the controller returned; its other fields go back as
        // they were.
        PreviewController.PreviewState state = getController().getState();
        state.mode = on ? 2 : 1;
        if (!getController().setState(state)) {
            return false;
        }
        this.torchOn.setValue(Boolean.valueOf(on));
        return true;
    }

    public void syncWithController() {
        boolean on = getController().getState().mode == 2;
        if (on != this.torchOn.getValue().booleanValue()) {
            this.torchOn.setValue(Boolean.valueOf(on));
        }
        this.synced = true;
    }
}
