/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

/** Stand-in: an engine handle that is never created, since no licence activates the SDK. */
abstract class STEngineBase {
    protected boolean created;

    protected int refuse() {
        created = false;
        return STResult.E_NO_CAPABILITY;
    }

    public int setParam(int type, float value) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public void destroyInstance() {
        created = false;
    }
}
