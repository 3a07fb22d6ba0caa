/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile.model;

/** Stand-in: the faces found in one frame. */
public class STHumanAction {
    public int faceCount;
    public STMobileFaceInfo[] faces = new STMobileFaceInfo[0];

    public static class STMobileFaceInfo {
        public int faceActionScoreCount;
    }

    /** Rotates and mirrors the result; with no native engine there is nothing to turn, so a copy. */
    public static STHumanAction humanActionRotateAndMirror(STHumanAction action, int width, int height, int mirror, int orientation) {
        if (action == null) {
            return null;
        }
        STHumanAction copy = new STHumanAction();
        copy.faceCount = action.faceCount;
        copy.faces = action.faces.clone();
        return copy;
    }
}
