/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

/** Stand-in: the beauty engine; never created, so it draws nothing. */
public class STBeautifyNative extends STEngineBase {

    public int createInstance() {
        return refuse();
    }

    public boolean isCreated() {
        return created;
    }

    public int processTexture(int textureIn, int width, int height, int rotate, STHumanAction humanAction,
                              int textureOut, STHumanAction humanActionOut) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public void destroyBeautify() {
        destroyInstance();
    }
}
