/*
 * Detects the system flavour. One vendor check uses the manufacturer string; the other two read
 * system properties through PropertyReader, and for both of those a missing or empty property
 * means no match. The display-id check is case-insensitive.
 */
package app.common;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class RomUtils {

    private static String getSystemProperty(String name) {
        return PropertyReader.get(name);
    }

    public static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI");
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        String display = getSystemProperty("ro.build.display.id");
        return !TextUtils.isEmpty(display) && display.toLowerCase(Locale.getDefault()).contains("flyme");
    }

}
