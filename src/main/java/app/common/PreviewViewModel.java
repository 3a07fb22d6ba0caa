/*
 * Thin wrapper over PreviewController whose method names differ from the calls they make.
 * handleTouch attaches the preview to a view, isRecording starts capture, and the pause and resume
 * methods stop and start previewing.
 */
package app.common;

import android.view.View;

import com.bilibili.bbq.editor.capture.nvscontroller.PreviewController;

public class PreviewViewModel extends ControllerViewModel<PreviewController> {
    public PreviewViewModel() {
        super(PreviewController.class);
    }

    public boolean handleTouch(View view) {
        return getController().attachPreview(view);
    }

    public boolean isRecording() {
        return getController().startCapture();
    }

    public void pauseRecording() {
        getController().stopPreviewing();
    }

    public void resumeRecording() {
        getController().startPreviewing();
    }
}
