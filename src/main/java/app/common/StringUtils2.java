package app.common;

import android.text.TextUtils;

/** Null-safe string checks. */
public class StringUtils2 {
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** True when the text holds a character that is not plain ASCII, so it can't name a file as is. */
    public static boolean needsEncoding(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7e || s.charAt(i) < 0x20) {
                return true;
            }
        }
        return false;
    }
}
