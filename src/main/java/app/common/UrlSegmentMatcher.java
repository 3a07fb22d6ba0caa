package app.common;

/**
 * Tells the page's sub-resources (scripts, styles, images, fonts) apart by the last path segment of
 * their url: an SSL error on one of them does not replace the whole page with the warning.
 */
public final class UrlSegmentMatcher {
    private static final String[] SUFFIXES = {".js", ".css", ".png", ".jpg", ".jpeg", ".gif", ".webp", ".ico", ".svg", ".woff", ".woff2", ".ttf"};

    private UrlSegmentMatcher() {
    }

    /**
     * The index of the suffix the segment ends with, or -1 (also for a null segment).
     */
    public static int indexOf(String segment) {
        if (segment == null) {
            return -1;
        }
        String lower = segment.toLowerCase();
        for (int i = 0; i < SUFFIXES.length; i++) {
            if (lower.endsWith(SUFFIXES[i])) {
                return i;
            }
        }
        return -1;
    }
}
