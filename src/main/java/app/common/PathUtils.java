/*
 * String helpers for image names: a suffix test that is false for null input, and the index of the
 * last dot not followed by a file separator.
 */
package app.common;

import java.io.File;

class PathUtils {
    static boolean isSuffixOf(String url, String suffix) {
        return url != null && suffix != null && url.endsWith(suffix);
    }

    static int findExtensionIndex(String path) {
        if (path == null) {
            return -1;
        }

        int dotIndex = path.lastIndexOf('.');
        int separatorIndex = path.lastIndexOf(File.separatorChar);
        // Example: dir.v2/name gives -1 because the separator follows the dot; name.jpg gives 4.
        return (separatorIndex > dotIndex) ? -1 : dotIndex;
    }
}
