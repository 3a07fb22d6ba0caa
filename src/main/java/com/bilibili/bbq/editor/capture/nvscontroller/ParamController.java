package com.bilibili.bbq.editor.capture.nvscontroller;

/**
 * Every hook defaults to a no-op, so subclasses override only what they need.
 */
public abstract class ParamController<T> {
    /**
     * CaptureManager.init calls reset(); a controller that sets itself up in init() gets it here.
     */
    public void reset() { init(); }
    public void init() {}
    public void onStop() {}
    public void saveSettings(StateStore save) {}
    public void restoreSettings(StateStore read) {}

    public void saveState(EditDataBuilder build) {}
    public void restoreState(EditDataReader read) {}

    public void release() {}
}
