/*
 * Tracks which camera the preview uses and whether it is running, and forwards both to the player
 * controller obtained from CaptureManager. Mode 1 selects the non-front camera and mode 2 the
 * front one. setState applies a change and only then stores it, and restoreSettings reads back the
 * mode that saveSettings wrote under the preview key. The previewing and started flags stop
 * repeated start and stop calls from reaching the player twice.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.text.TextUtils;
import android.view.View;

public class PreviewController extends ParamController<PreviewController.PreviewState> {

    /**
     * Created by reset, which must run before setState, saveSettings or getState read it.
     */
    private PreviewState previewState;
    /**
     * True from startPreviewing until stopPreviewing or onStop; applyMode also uses it to decide
     * whether a camera switch restarts capture at once.
     */
    private boolean previewing;
    /**
     * Set once startPreview succeeds, so startCapture calls the player only until the first
     * success.
     */
    private boolean started;

    @Override
    public void reset() {
        super.reset();
        previewState = new PreviewState();
        previewState.mode = 1;
        previewing = false;
        started = false;
    }

    @Override
    public void saveSettings(StateStore store) {
        store.put("preview", String.valueOf(previewState.mode));
    }

    @Override
    public void restoreSettings(StateStore store) {
        PreviewState previewState = new PreviewState();
        previewState.mode = 1;
        String config = store.get("preview", null);
        if (!TextUtils.isEmpty(config)) {
            // A stored "2" selects the front camera; a value that is not a number makes
            // Integer.valueOf throw.
            previewState.mode = Integer.valueOf(config);
        }
        // Goes through setState so the camera switch is applied; a stored mode equal to the
        // current one changes nothing.
        setState(previewState);
    }

    @Override
    public void onStop() {
        super.onStop();
        previewing = false;
        started = false;
    }

    public boolean setState(PreviewState previewState) {
        // Returns false for null, for an unchanged mode, or for any mode other than 1 and 2; the
        // mode is stored only after applyMode accepts it.
        if (previewState == null || this.previewState.mode == previewState.mode) {
            return false;
        }
        if (applyMode(previewState.mode)) {
            this.previewState.mode = previewState.mode;
            return true;
        }
        return false;
    }

    public PreviewState getState() {
        // Returns a copy, so callers can change the mode only through setState.
        return previewState.copy();
    }

    private boolean applyMode(int mode) {
        if (mode == 1) {
            // previewing is passed as needUpdate, so the camera switch restarts capture only while
            // a preview is running.
            CaptureManager.getInstance().getPlayerController().setPlaybackState(false, previewing);
            return true;
        }
        if (mode == 2) {
            CaptureManager.getInstance().getPlayerController().setPlaybackState(true, previewing);
            return true;
        }
        return false;
    }

    public boolean attachPreview(View view) {
        return CaptureManager.getInstance().getPlayerController().attachView(view);
    }

    public boolean startCapture() {
        if (!started) {
            // A failed start leaves started false, so the next call tries again.
            started = CaptureManager.getInstance().getPlayerController().startPreview();
            return started;
        }
        return true;
    }

    public void startPreviewing() {
        if (!previewing) {
            previewing = true;
            CaptureManager.getInstance().getPlayerController().startPreviewing();
        }
    }

    public void stopPreviewing() {
        if (previewing) {
            previewing = false;
            CaptureManager.getInstance().getPlayerController().stopPreview();
        }
    }

    public static final class PreviewState {

        public int mode = 1;

        /**
         * Private, so instances come only from this controller's reset, restoreSettings or copy.
         */
        private PreviewState() {
        }

        public PreviewState copy() {
            PreviewState s = new PreviewState();
            s.mode = mode;
            return s;
        }
    }
}
