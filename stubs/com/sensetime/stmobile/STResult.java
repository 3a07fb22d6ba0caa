/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

/** Stand-in: the engine's result codes. */
final class STResult {
    static final int OK = 0;
    /** The licence was not checked or was refused: the engine won't run. */
    static final int E_NO_CAPABILITY = -13;

    private STResult() {
    }
}
