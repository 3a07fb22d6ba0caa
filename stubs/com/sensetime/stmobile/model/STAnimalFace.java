/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile.model;

/** Stand-in: one animal face found in a frame. */
public class STAnimalFace {
    public int id;
}
