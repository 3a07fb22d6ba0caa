package com.bilibili.bbq.editor.capture.nvscontroller;

/**
 * Every hook defaults to a no-op, so subclasses override only what they need.
 */
public abstract class ParamController<T> {
    public void reset() {}
    public void saveState(StateStore save) {}
    public void restoreState(StateStore read) {}

    public void fillBundle(EditDataBuilder build) {}
    public void readState(EditDataReader read) {}

    public void release() {}
}
