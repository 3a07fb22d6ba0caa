/*
 * Rewrites an image URL so the server returns a copy at the requested width and height, and
 * returns the input unchanged whenever the URL does not fit a known pattern. The rule depends on
 * the first path segment: for group1 or bfs the file name gets _WxH plus its own extension
 * appended via replaceSuffix, for video, promote or u_user a W_H segment is prepended, and when
 * one of those three words is the second segment the first segment is replaced by W_H. The URL is
 * then rebuilt from scheme, authority, re-encoded segments and the original query.
 */
package app.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultImageResizer implements ImageResizer {
    DefaultImageResizer() {
    }

    @Override
    public String resize(ResizeParams resizeParams) {
        // Null or empty URLs come back as they are.
        if (TextUtils.isEmpty(resizeParams.url)) {
            return resizeParams.url;
        }
        Uri uri = Uri.parse(resizeParams.url);
        String host = uri.getHost();
        // A null host, as for a relative URL, and the two listed hosts are left alone.
        if (host == null || "assets.media.example".equals(host) || host.contains("pictures.example")) {
            return resizeParams.url;
        }

        List<String> pathSegments = uri.getPathSegments();
        // At least two segments are needed, since the branches below read index 0 and index 1.
        if (pathSegments.size() <= 1) {
            return resizeParams.url;
        }

        List<String> segments = new ArrayList<>(pathSegments);
        String firstSegment = segments.get(0);
        if (TextUtils.equals(firstSegment, "group1")
                || TextUtils.equals(firstSegment, "bfs")) {
            String last = pathSegments.get(segments.size() - 1);
            int index = PathUtils.findExtensionIndex(last);
            // Index 0 means a name starting with a dot and -1 means no extension; neither is
            // resized.
            if (index <= 0) {
                return resizeParams.url;
            }

            int atIndex = last.indexOf('@');
            // Returns early when '@' appears after position 0 with the first dot before it, e.g.
            // a.jpg@x is left unchanged.
            if (atIndex > 0 && last.indexOf('.') < atIndex) {
                return resizeParams.url;
            }

            // The extension including its dot, e.g. .jpg for a.jpg; the format field of the
            // parameters is not what is used here.
            String format = last.substring(index).intern();
            last = replaceSuffix(last, resizeParams.width, resizeParams.height, format);
            // Null means the name already ends with the wanted suffix, so the URL is already at
            // this size.
            if (last == null) {
                return resizeParams.url;
            }
            segments.set(segments.size() - 1, last);
        } else if ("video".equals(firstSegment) || "promote".equals(firstSegment) ||
                "u_user".equals(firstSegment)) {
            // Example: width 320, height 180 gives segment 320_180, so /video/x.jpg becomes
            // /320_180/video/x.jpg.
            String prefix = resizeParams.width + "_" + resizeParams.height;
            segments.add(0, prefix);
        } else {
            if ("video".equals(pathSegments.get(1)) ||
                    "promote".equals(pathSegments.get(1)) ||
                    "u_user".equals(pathSegments.get(1))) {
                String prefix = resizeParams.width + "_" + resizeParams.height;
                // 第一段的prefix 和要打的prefix 一样的，则返回原链接
                if (TextUtils.equals(firstSegment, prefix)) {
                    return resizeParams.url;
                } else {
                    // Example: /100_50/video/x.jpg at 320x180 becomes /320_180/video/x.jpg;
                    // whatever the first segment held is overwritten.
                    segments.set(0, prefix);
                }
            } else {
                return resizeParams.url;
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(uri.getScheme());
        sb.append("://");
        sb.append(uri.getAuthority());
        for (String seg : segments) {
            sb.append('/');
            // getPathSegments yields decoded segments, so each is encoded again; the query is
            // appended in its original encoded form.
            sb.append(Uri.encode(seg));
        }

        if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
            sb.append('?');
            sb.append(uri.getEncodedQuery());
        }

        return sb.toString();
    }

    private static String buildSuffix(int width, int height, String format) {
        return "_" + Integer.toString(width) + "x" + Integer.toString(height) + format;
    }

    /**
     * Example: a.jpg at 200x100 with format .jpg gives a.jpg_200x100.jpg; a name already ending in
     * _200x100.jpg gives null.
     */
    static String replaceSuffix(String url, int width, int height, String format) {
        String suffix = buildSuffix(width, height, format);

        if (PathUtils.isSuffixOf(url, suffix)) {
            return null;
        }

        int pos = url.lastIndexOf('_');
        if (pos > 0) {
            // 已带有尺寸后缀时先去掉旧的后缀
            if (url.indexOf(format) + format.length() == pos) {
                url = url.substring(0, pos);
            }
        }
        return url + suffix;
    }
}
