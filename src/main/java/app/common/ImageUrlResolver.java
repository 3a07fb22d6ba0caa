/*
 * Rewrites image URLs into resized variants through one shared instance. resize passes back empty,
 * extension-less and unsized gif URLs, strips a trailing size suffix, and for hosts ending in
 * ".img.example" either builds the resize path itself for the "bfs" bucket or defers to the parent
 * resizer; other hosts get the URL unchanged.
 */
package app.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class ImageUrlResolver extends DefaultImageResizer {

    private static ImageUrlResolver instance = new ImageUrlResolver();

    public static ImageUrlResolver getInstance() {
        return instance;
    }

    private ImageUrlResolver() {
    }

    @Override
    public String resize(ResizeParams params) {
        if (TextUtils.isEmpty(params.url)) {
            return "";
        }

        // if has no extension, return original
        int extensionIndex = PathUtils.findExtensionIndex(params.url);
        if (extensionIndex <= 0) {
            return params.url;
        }

        // A gif with both sizes reaches the parent resizer without suffix stripping or host
        // checks.
        if (params.url.endsWith(".gif")) {
            // gif is only resized when a target size is given
            if (params.width <= 0 || params.height <= 0) {
                return params.url;
            }
            else {
                return super.resize(params);
            }
        }

        String pureUrl = stripSizeSuffix(params.url);

        Uri uri = Uri.parse(pureUrl);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host) && host.endsWith(".img.example")) {
            List<String> parts = uri.getPathSegments();
            if (parts.isEmpty()) {
                return params.url;
            }
            String pathTop = parts.get(0);
            if ("bfs".equals(pathTop)) {
                // bfs bucket
                return applyResize(uri, params.width, params.height, params.crop, params.format);
            }
            else {
                return super.resize(params);
            }
        }

        // Other hosts get params.url back, not the stripped form.
        return params.url;
    }

    private String applyResize(Uri uri, int outWidth, int outHeight, boolean crop, String format) {
        // An encoded '@' is decoded first, so an existing size part is found in either form.
        String originPath = uri.getEncodedPath().replaceAll("%40", "@");
        int atQueryIndex = originPath.indexOf('@');
        int extensionIndex = originPath.indexOf('.');
        String noResizePath = originPath;

        if (atQueryIndex > extensionIndex && atQueryIndex < originPath.length()) {
            // has query
            noResizePath = originPath.substring(0, atQueryIndex);
        }

        final char JOINER = '_';
        StringBuilder sb = new StringBuilder(noResizePath);
        sb.append('@');
        if (outWidth > 0 && outHeight > 0) {
            sb.append(outWidth).append("w").append(JOINER).append(outHeight).append("h")
                    .append(crop? "_1e_1c" : "");
        }
        if (!TextUtils.isEmpty(format)) {
            sb.append(format);
        }

        String newPath = sb.toString();
        Uri newUri = uri.buildUpon().encodedPath(newPath).build();
        return newUri.toString();
    }

    /**
     * Removes a "_WxH" style tail only when the text before the last '_' already ends with the
     * URL's final extension: "a.jpg_300x200.jpg" becomes "a.jpg", while "a_b.png" is kept because
     * no 'x' follows the '_'.
     */
    private String stripSizeSuffix(String url) {
        int startIndex = url.lastIndexOf('_');
        int extensionPos = url.lastIndexOf('x');

        if (startIndex == -1 || extensionPos <= startIndex) {
            return url;
        }
        else {
            String pure = url.substring(0, startIndex);

            // check extension right after sizePart
            int pointIndex = url.lastIndexOf('.');
            String actualExt = url.substring(pointIndex);
            if (pure.endsWith(actualExt)) {
                return pure;
            }
            else {
                return url;
            }
        }
    }
}
