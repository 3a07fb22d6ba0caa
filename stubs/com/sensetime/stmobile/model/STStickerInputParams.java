/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile.model;

/** Stand-in: the camera transform and input mode given to the sticker engine. */
public class STStickerInputParams {
    public float[] cameraQuaternion;
    public boolean isFrontCamera;
    public int customEvent;

    public STStickerInputParams(float[] cameraQuaternion, boolean isFrontCamera, int customEvent) {
        this.cameraQuaternion = cameraQuaternion;
        this.isFrontCamera = isFrontCamera;
        this.customEvent = customEvent;
    }
}
