/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

/** Stand-in: face and body detection. */
public class STMobileHumanActionNative extends STEngineBase {
    public int createInstance(String modelPath, int config) {
        return refuse();
    }

    public int addSubModel(String modelPath) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public int removeSubModelByConfig(int config) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    /** Null when the engine was never created, as the SDK answers. */
    public STHumanAction humanActionDetect(byte[] data, int format, long config, int rotate, int width, int height) {
        return created ? new STHumanAction() : null;
    }

    public int reset() {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }
}
