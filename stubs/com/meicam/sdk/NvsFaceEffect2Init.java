// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsFaceEffect2Init (vendor SDK, not served):
// the face-effect module's set-up. Its licence stays in force: authentification refuses (no key is
// held), and no model is loaded while it is refused.
package com.meicam.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NvsFaceEffect2Init {
    private static boolean authorised;
    private static final Map<Integer, String> models = new HashMap<>();

    public static boolean authentification(Context context, String licencePath) {
        authorised = NvsStreamingContext.verifySdkLicenseFile(context, licencePath);
        return authorised;
    }

    public static boolean setupModeData(String modelPath, int flags) {
        return setupSubModeData(modelPath, flags);
    }

    public static boolean setupSubModeData(String modelPath, int modelType) {
        if (!authorised || modelPath == null) {
            return false;
        }
        models.put(modelType, modelPath);
        return true;
    }

    public static void finish() {
        models.clear();
        authorised = false;
    }
}
