/* Stand-in for the segmentation SDK (versa.recognize.api), a native vendor library that can not be
 * had. Its recognizer needs a verified licence (License.licenseKey), which the stand-in never has,
 * so it refuses to create an engine and recognizes nothing. */
package versa.recognize.api;

import android.content.Context;

import versa.recognize.utils.IllegalRecognizeStateException;

/** The recognizer. */
public class e {
    private static e instance;
    private boolean created;

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** Whether the SDK can run here: only with a verified licence. */
    public boolean a(Context context) {
        return License.licenseKey != null;
    }

    /** The tier the settings choose, MEDIUM when they leave it open. */
    public HierarchyEnum a(a settings) {
        HierarchyEnum chosen = settings.hierarchy == null ? null : settings.hierarchy.a();
        return chosen == null ? HierarchyEnum.MEDIUM : chosen;
    }

    /** Creates the engine; refused without a verified licence. */
    public void a(Context context, a settings) throws IllegalRecognizeStateException {
        if (License.licenseKey == null) {
            throw new IllegalRecognizeStateException("licence not verified");
        }
        created = true;
    }

    public void a(boolean smooth, boolean stroke) {
    }

    /** Returns the mask texture for the frame. */
    public int a(TextureType type, int textureId, float[] matrix, int width, int height) throws IllegalRecognizeStateException {
        if (!created) {
            throw new IllegalRecognizeStateException("engine not created");
        }
        return textureId;
    }

    public void b() {
    }

    public void c() {
        created = false;
    }
}
