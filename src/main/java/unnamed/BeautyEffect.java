package unnamed;

import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.model.STHumanAction;

/**
 * The beauty step: its native instance, the 26 parameter values applied when the instance is
 * created, and the human action the last processed frame came out with.
 */
public final class BeautyEffect {
    public final STBeautifyNative beautifyNative = new STBeautifyNative();
    public final float[] beautyParams = new float[36];
    public STHumanAction humanAction = new STHumanAction();
    public volatile boolean initialized;

    /** Ready once the native instance was created. */
    public boolean isReady() {
        return initialized && beautifyNative.isCreated();
    }

    /** Whether any beauty value is set, so that face detection is needed. */
    public boolean isActive() {
        for (float value : beautyParams) {
            if (value != 0f) {
                return true;
            }
        }
        return false;
    }
}
