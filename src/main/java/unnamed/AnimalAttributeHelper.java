/*
 * Holds the animal-face native detector and a dedicated handler thread for work on it. It also
 * keeps the model descriptor to load from and a volatile loaded flag, which is written on that
 * thread and read elsewhere. A static helper rotates detected faces through the native library.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import com.bilibili.mediasdk.api.BBHumanDetectModel;
import com.sensetime.stmobile.STMobileAnimalNative;
import com.sensetime.stmobile.model.STAnimalFace;

public final class AnimalAttributeHelper {
    public STMobileAnimalNative animalNative;
    public boolean detectEnabled;
    public Handler handler;
    private HandlerThread thread;

    public BBHumanDetectModel.STAnimalAttributeModel model;
    public volatile boolean loaded;

    public AnimalAttributeHelper() {
        animalNative = new STMobileAnimalNative();
        detectEnabled = false;
        thread = new HandlerThread("AnimalAttributeHelper");
        thread.start();
        // The handler runs on the thread started just above, so posted tasks run one at a time off
        // the caller's thread.
        handler = new Handler(thread.getLooper());
        model = null;
        loaded = false;
    }

    public static STAnimalFace[] rotateAnimalFaces(int width, int height, int angle, STAnimalFace[] faces, int count) {
        return STMobileAnimalNative.animalRotate(width, height, angle, faces, count);
    }
}
