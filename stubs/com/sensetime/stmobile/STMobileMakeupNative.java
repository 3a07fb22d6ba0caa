/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

import java.util.HashMap;
import java.util.Map;

/** Stand-in: makeup by type; it keeps what it is given but draws nothing. */
public class STMobileMakeupNative extends STEngineBase {
    private final Map<Integer, String> makeups = new HashMap<>();
    private final Map<Integer, Float> strengths = new HashMap<>();

    public int createInstance() {
        return refuse();
    }

    public int setMakeupForType(int type, String zipPath) {
        if (!created) {
            return STResult.E_NO_CAPABILITY;
        }
        makeups.put(type, zipPath);
        return makeups.size();
    }

    public void setStrengthForType(int type, float strength) {
        strengths.put(type, strength);
    }

    public int processTexture(int textureIn, com.sensetime.stmobile.model.STHumanAction humanAction, int rotate,
                              int width, int height, int textureOut) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public boolean isCreated() {
        return created;
    }

    public int removeMakeup(int makeupId) {
        if (!created) {
            return STResult.E_NO_CAPABILITY;
        }
        makeups.remove(makeupId);
        strengths.remove(makeupId);
        return STResult.OK;
    }
}
