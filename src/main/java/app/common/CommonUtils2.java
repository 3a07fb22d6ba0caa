/*
 * Static helpers for toggling manifest components, checking connectivity and building a signed
 * query string. To sign, the parameters are sorted by key and each key and value is
 * percent-encoded with a local encoder that keeps only letters, digits and "-_.~". The pairs are
 * joined as key=value with "&", the secret is appended, and the result is hashed with
 * ParamHolder.md5Hex.
 */
package app.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommonUtils2 {

    /**
     * componentClazzes must not be null, because its length is read outside the try. Exceptions
     * are swallowed after the loop has begun, so components handled before a failing one keep
     * their new state.
     */
    public static void setComponentsEnabled(Context context, boolean enabled, Class<?>[] componentClazzes) {
        if (componentClazzes.length == 0) {
            return;
        }
        try {
            PackageManager manager = context.getPackageManager();
            if (enabled) {
                for (Class<?> clazz : componentClazzes) {
                    // DONT_KILL_APP keeps the running process alive while the component state
                    // changes.
                    manager.setComponentEnabledSetting(new ComponentName(context, clazz), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } else {
                for (Class<?> clazz : componentClazzes) {
                    manager.setComponentEnabledSetting(new ComponentName(context, clazz), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork;
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            } else {
                activeNetwork = null;
            }
            // Returns false when the service is missing, when no network is active, or when the
            // lookup throws.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Upper-case digits, so a space becomes "%20" and "é" becomes "%C3%A9".
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String buildSignedQuery(Map<String, String> origin, String bOpSec) {
        Map<String, String> params;
        // A map that is not sorted is copied into a TreeMap so keys come out in ascending order; a
        // caller's SortedMap is used as is, with its own comparator. For example, {b=2, a="x y"}
        // gives "a=x%20y&b=2" before the secret is appended.
        if (!(origin instanceof SortedMap)) {
            params = new TreeMap<String, String>(origin);
        } else {
            params = origin;
        }

        final StringBuilder builder = new StringBuilder(256);
        for (Map.Entry<String, String> param : params.entrySet()) {
            final String key = param.getKey();
            // Null or empty keys are skipped entirely; a null value still writes "key=".
            if (!TextUtils.isEmpty(key)) {
                builder.append(urlEncode(key));
                builder.append("=");
                String value = param.getValue();
                builder.append((value == null) ? "" : urlEncode(value));
                builder.append("&");
            }
        }

        // Deletes the trailing "&". sbLength keeps the length from before the deletion, so the
        // zero test below still means that no pair was written.
        int sbLength = builder.length();
        if (sbLength > 0) {
            builder.deleteCharAt(sbLength - 1);
        }

        if (sbLength == 0) {
            return "";
        }

        // With no secret the result is "", the same as for an empty parameter set.
        if (TextUtils.isEmpty(bOpSec)) {
            return "";
        }
        return ParamHolder.md5Hex(builder.toString() + bOpSec);
    }

    private static String urlEncode(String value) {
        return encode(value, null);
    }

    /**
     * Percent-encodes every character that is not unreserved and not in allow. Returns the input
     * string itself when nothing needs escaping, and null for null input.
     */
    private static String encode(final String content, String allow) {
        if (content == null)
            return null;
        final int length = content.length();
        int i = 0;
        int start = 0;
        StringBuilder buf = null;

        while (true) {
            // Skip as many unreserved characters as possible.
            while (i < length && isUnreserved(content.charAt(i), allow)) {
                i++;
            }

            // start stays 0 only if no escape happened, so in that case the original string is
            // returned without copying.
            if (i == length) {
                // Nothing left to escape.
                if (start == 0) {
                    return content;
                } else {
                    return buf.append(content, start, length).toString();
                }
            }

            // Found a character that needs escaping, so create the buffer.
            if (buf == null) {
                // Capacity is the input length plus ten, which leaves room for a few escapes
                // before the builder grows.
                buf = new StringBuilder(content.length() + 2 * 5); // magic number for a decent room
            }
            if (i > start) {
                buf.append(content, start, i);
            }
            start = i + 1;
            // Takes in the whole run of characters that need escaping, so it is encoded with one
            // getBytes call. This keeps a surrogate pair together, and an emoji becomes its four
            // UTF-8 bytes.
            while (start < length && !isUnreserved(content.charAt(start), allow)) {
                start++;
            }

            String toEncode = content.substring(i, start);
            try {
                for (byte b : toEncode.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    buf.append('%');
                    // The byte is masked before shifting, so negative bytes from multi-byte UTF-8
                    // still index 0..15; for example, 0xC3 writes 'C' then '3'.
                    buf.append(HEX_DIGITS[(b & 0xF0) >> 4]);
                    buf.append(HEX_DIGITS[(b & 0x0F)]);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            i = start;
        }

    }

    /**
     * The RFC 3986 unreserved set plus any characters in allow; characters such as "+", "*" and
     * "/" are always escaped when allow is null.
     */
    private static boolean isUnreserved(char c, String allow) {
        return ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9'))
                || "-_.~".indexOf(c) != -1 || ((allow != null && allow.indexOf(c) != -1));
    }
}
