/* Stand-in for the segmentation SDK (versa.recognize.api), a native vendor library that can not be
 * had. Its recognizer needs a verified licence (License.licenseKey), which the stand-in never has,
 * so it refuses to create an engine and recognizes nothing. */
package versa.recognize.api;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import versa.recognize.EngineManager;
import versa.recognize.utils.DeviceProcessorSelector;
import versa.recognize.utils.EngineConfig;
import versa.recognize.utils.IllegalRecognizeStateException;
import versa.recognize.utils.SocTierDetector;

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

    /** The tier the settings choose; left open, the SDK's detector reads it from the device's SoC. */
    public HierarchyEnum a(a settings) {
        HierarchyEnum chosen = settings.hierarchy == null ? null : settings.hierarchy.a();
        return chosen == null ? new SocTierDetector(false, null).getHierarchy() : chosen;
    }

    /**
     * Creates the engine through the SDK's engine manager, with the model of the chosen tier on the
     * chosen processor; the engine refuses without a verified licence.
     */
    public void a(Context context, a settings) throws IllegalRecognizeStateException {
        ProcessorUnit unit = settings.unit == null ? null : settings.unit.a();
        if (unit == null) {
            unit = new DeviceProcessorSelector(null).getUnit();
        }
        HierarchyEnum tier = a(settings);
        c model = tier == HierarchyEnum.LOW ? settings.low : tier == HierarchyEnum.HIGH ? settings.high : settings.middle;
        String path = model == null ? null : model.path;
        EngineConfig config = new EngineConfig(path, path, unit.name(), null, 256, 256, 1);
        boolean ok;
        try {
            ok = EngineManager.getInstance().createEngine(context, config, model).get();
        } catch (InterruptedException | ExecutionException ex) {
            ok = false;
        }
        if (!ok) {
            throw new IllegalRecognizeStateException("engine not created (licence not verified)");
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
