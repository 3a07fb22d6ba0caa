/*
 * Base for view models that each fetch one controller of a given class from the CaptureManager
 * singleton at construction and share it with subclasses.
 */
package app.common;

import androidx.lifecycle.ViewModel;

import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.bbq.editor.capture.nvscontroller.ParamController;

public abstract class ControllerViewModel<T extends ParamController> extends ViewModel {
    private T controller;

    public ControllerViewModel(Class<T> controllerClass) {
        this.controller = CaptureManager.getInstance().get(controllerClass);
    }

    protected T getController() {
        return this.controller;
    }
}
