/*
 * Static helpers with no shared state: the emptiness checks treat null as empty, every not-empty
 * variant negates isEmpty, and the screen helpers hand off to DensityUtils.
 */
package app.common;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/** Emptiness checks for collections, and the small helpers the clip views use with them. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean isCollectionNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /**
     * True only for 0 <= index < size; a null list gives false.
     */
    public static boolean isValidIndex(java.util.List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isListNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static int dp2px(float dp) {
        return DensityUtils.dp2px(dp);
    }

    /** Seconds as "mm:ss". */
    public static String formatTime(long seconds) {
        // Minutes are not capped at 59: 125 seconds gives "02:05", 6000 gives "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A short key (md5 hex) standing for a file path in frame ids; "" for no path. */
    public static String pathKey(String path) {
        if (path == null) {
            return "";
        }
        try {
            // The path's bytes use the platform default charset, so the key depends on it.
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte, negative ones included, becomes two lowercase hex digits, giving a
                // 32-character key.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the key falls back to the path's decimal hash code, which is shorter and
            // can collide.
            return String.valueOf(path.hashCode());
        }
    }
}
