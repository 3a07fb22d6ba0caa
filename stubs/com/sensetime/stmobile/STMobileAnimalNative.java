/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STAnimalFace;

import java.util.Arrays;

/** Stand-in: animal face detection. */
public class STMobileAnimalNative extends STEngineBase {
    public int createInstance(String modelPath, int config) {
        return refuse();
    }

    public STAnimalFace[] animalDetect(byte[] data, int format, int orientation, int width, int height) {
        return created ? new STAnimalFace[0] : null;
    }

    public static STAnimalFace[] animalMirror(int width, STAnimalFace[] faces, int count) {
        return faces == null ? null : Arrays.copyOf(faces, count);
    }

    public static STAnimalFace[] animalRotate(int width, int height, int angle, STAnimalFace[] faces, int count) {
        return faces == null ? null : Arrays.copyOf(faces, count);
    }
}
