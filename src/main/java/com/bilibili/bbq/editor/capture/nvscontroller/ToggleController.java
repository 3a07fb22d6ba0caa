/*
 * Tracks one on/off flag and mirrors it into the player's mute setting. Both setEnabled and
 * applyEnabled act only when the editor session reports flash support.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

public class ToggleController extends ParamController<Boolean> {
    private boolean enabled;

    @Override
    public void init() {
        super.init();
        enabled = false;
    }

    /**
     * Returns false and keeps the old value when the session lacks support. An unchanged value
     * returns true without touching the player.
     */
    public boolean setEnabled(Boolean enable) {
        if (enabled != enable) {
            if (CaptureManager.getInstance().getPlayerController().getEditorSession().isFlashSupported()) {
                CaptureManager.getInstance().getPlayerController().setMute(enable);
            } else {
                return false;
            }
            enabled = enable;
        }
        return true;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Pushes the stored flag to the player again, or resets it to false when the session lacks
     * support.
     */
    public void applyEnabled() {
        if (CaptureManager.getInstance().getPlayerController().getEditorSession().isFlashSupported()) {
            CaptureManager.getInstance().getPlayerController().setMute(enabled);
        } else {
            enabled = false;
        }
    }
}
