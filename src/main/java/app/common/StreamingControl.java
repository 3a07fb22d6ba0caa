/*
 * Capture-side controls: applying a named effect with settings, enabling capture, picking a device
 * and record quality, and stopping preview, plus progress and state callbacks.
 */
package app.common;

import java.util.Hashtable;

public interface StreamingControl<F,H>{

    boolean applyFx(String name, int mod, Hashtable<String, Object> setting);

    void setCaptureEnabled(boolean isEnablePlay);

    void setCaptureDevice(int index);

    void setRecordQuality(int mode);

    void stopPreview();

    interface ProgressListener {
        void onProgress(int state,long progress);
    }

    interface StateListener {
        void onStateChanged(int state);
    }

}
