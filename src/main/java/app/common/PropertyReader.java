package app.common;

import java.lang.reflect.Method;

/**
 * Reads an Android system property (android.os.SystemProperties); "" when it is unset or cannot be
 * read.
 */
public final class PropertyReader {
    public static String get(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }
}
