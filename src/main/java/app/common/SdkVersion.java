/*
 * Reports whether the running device's API level is at least version.
 */
package app.common;

import android.os.Build;

public class SdkVersion {

    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

}
