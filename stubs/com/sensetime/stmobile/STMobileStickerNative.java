/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

import android.content.Context;

import com.sensetime.stmobile.model.STAnimalFace;
import com.sensetime.stmobile.model.STCondition;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STTransParam;

/** Stand-in: the sticker engine. */
public class STMobileStickerNative extends STEngineBase {
    private final STSoundPlay soundPlay = new STSoundPlay();

    public int createInstance(Context context) {
        return refuse();
    }

    public STSoundPlay getSoundPlay() {
        return soundPlay;
    }

    public int changeSticker(String path) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public int removeSticker(int index) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public void removeAllStickers() {
    }

    public int loadAvatarModel(String path) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public int removeAvatarModel() {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public int setParamBool(int id, int type, boolean value) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public int addModuleTransition(int type, int order, STCondition[] conditions, STTransParam[] params, int[] depend) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    public int clearModuleTransition(int type) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }

    /** -1: no animal detection wanted. */
    public long getAnimalDetectConfig() {
        return -1L;
    }

    public long getTriggerAction() {
        return 0L;
    }

    /** Draws no sticker: the output texture is left as it is. */
    public int processTextureBoth(int textureIn, STHumanAction humanAction, int rotate, int frontRotate, int width,
                                  int height, boolean needsMirror, boolean stickerMirror, STAnimalFace[] animalFaces,
                                  int animalCount, int textureOut) {
        return created ? STResult.OK : STResult.E_NO_CAPABILITY;
    }
}
