/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile.model;

/** Stand-in: a sticker module transition condition. */
public class STCondition {
    public int preStateModuleId;
    public int preState;
    public long triggers;
}
