/*
 * Static helpers. One rewrites a URL onto a backup host and a list of mirror hosts as a
 * comma-joined string. The others parse numbers and fall back to a default.
 */
package app.common;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class DataHelper {

    /**
     * 构建镜像地址
     */
    public static String buildMirrorUrls(String primaryBackupHost, String primaryUrl, String[] mirrorHost) {

        StringBuilder urls = new StringBuilder();
        try {
            URI uri = new URI(primaryUrl);
            // substring(2) drops the leading // of the scheme-specific part. A part shorter than
            // two characters throws StringIndexOutOfBoundsException, which is not caught here.
            String task = uri.getSchemeSpecificPart().substring(2);
            String pHost = "http:" + primaryBackupHost + "/";
            String pUrl = pHost + task;

            if (!TextUtils.isEmpty(pUrl)) {
                urls.append(pUrl + ",");
            }

            if (mirrorHost != null) {
                String url;
                for (int i = 0; i < mirrorHost.length; i++) {
                    url = "http:" + mirrorHost[i] + "/";
                    url = url + task;

                    if (i < mirrorHost.length - 1) {
                        urls.append(url + ",");
                    } else {
                        urls.append(url);
                    }
                }
            }
        } catch (URISyntaxException e) {
            // A malformed primary URL fails at the URI constructor, so nothing is appended and an
            // empty string is returned.
            e.printStackTrace();
        }
        return urls.toString();
    }

    public static int parseIntOrDefault(String numStr, int defaultValue) {
        if (TextUtils.isEmpty(numStr)) {
            return defaultValue;
        }

        int result;
        try {
            // Non-numeric or out-of-range text such as 12a or 3000000000 throws
            // NumberFormatException, which is logged and replaced by the default.
            result = Integer.valueOf(numStr);
        } catch (Exception e) {
            AppLog.logError("DataHelper", "-----exception---" + e.getMessage());
            result = defaultValue;
        }
        return result;
    }

    public static long parseLongOrDefault(String numStr, long defaultValue) {
        if (TextUtils.isEmpty(numStr)) {
            return defaultValue;
        }

        long result;
        try {
            result = Long.valueOf(numStr);
        } catch (Exception e) {
            AppLog.logError("DataHelper", "-----exception---" + e.getMessage());
            result = defaultValue;
        }
        return result;
    }
}
