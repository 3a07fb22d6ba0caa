/* Stand-in for the segmentation SDK's native half (versa.recognize.JniMethods, a vendor .so that can
 * not be had). The native engine verifies the licence key it is given; the stand-in has no verifier,
 * so it refuses every key (-2, authentication failed), recognizes nothing and has no OpenCL. */
package versa.recognize;

import android.content.Context;

public final class JniMethods {
    private JniMethods() {
    }

    /** Refuses: the licence key can't be verified here (-2 is the SDK's "authentication failed"). */
    public static int createEngine(Context context, int inputWidth, int inputHeight, int channels, int threads,
            String vaFilePath, String dataFilePath, String device, int mode, String licenseKey) {
        return -2;
    }

    /** No engine was created, so there is no result (the SDK's null for "no model engine"). */
    public static int[] versaRecognize(float[] data, int[] outShape, String tag) {
        return null;
    }

    public static int releaseEngine() {
        return 0;
    }

    /** The host has no OpenCL driver. */
    public static boolean isSupportOpenCL() {
        return false;
    }
}
