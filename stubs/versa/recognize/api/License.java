package versa.recognize.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the segmentation SDK's licence holder. The real SDK verifies the licence file
 * natively; this one reads it and refuses it, so licenseKey stays null and the engine reports the
 * licence absent.
 */
public final class License {
    public static String licenseKey;

    /** Reads the licence; it cannot be verified here, so false is returned and no key is set. */
    public static boolean load(InputStream in) {
        try {
            byte[] buf = new byte[4096];
            while (in.read(buf) > 0) {
                // consumed, not verified
            }
        } catch (IOException e) {
            return false;
        }
        licenseKey = null;
        return false;
    }
}
