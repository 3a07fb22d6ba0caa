/*
 * Maps URIs of one scheme to integer codes and looks them up again, falling back from a path to
 * its parent paths. Registration splits a URI string by hand into host and path. Host-only URIs go
 * into a host-to-code map, and the rest go into an Android UriMatcher as path patterns. Lookup
 * walks from the full path up through each parent until something matches, trying the host map
 * once the path is reduced to "/".
 */
package com.bilibili.lib.router;

import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("WeakerAccess")
public class UriRules {

    public static class UriUtils {

        public static String getNormalizedPath(Uri uri) {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                path = "/";
            }
            return path;
        }

        /**
         * Returns the uri one level up, always ending in '/', or null at root. For example,
         * "/a/b/c" gives "/a/b/", "/a/b/" gives "/a/", and "/a" gives "/".
         */
        public static Uri getParentUri(Uri uri) {
            String path = getNormalizedPath(uri);
            if (path.length() == 1 && path.charAt(0) == '/') {
                return null;
            }

            // Stripping a trailing slash first makes "/a/b/" step up to "/a/" instead of staying
            // at "/a/b/".
            if (path.charAt(path.length() - 1) == '/') {
                path = path.substring(0, path.length() - 1);
            }

            int index = path.lastIndexOf('/');
            if (index > 0) {
                path = path.substring(0, index + 1);
            } else if (index == 0) {
                path = "/";
            }

            if (TextUtils.isEmpty(path)) {
                path = "/";
            }

            if (path.charAt(path.length() - 1) != '/') {
                path += '/';
            }

            // Only scheme, authority and path are copied, so query and fragment are dropped.
            return new Uri.Builder()
                .scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(path)
                .build();
        }
    }

    public interface UriMatcher2 {
        int register(Uri uri);

        int match(Uri uri);
    }

    static class UriMatcherImpl implements UriMatcher2 {

        final UriMatcher matcher;
        /**
         * Starts at NO_MATCH (-1), so the first registered uri gets code 0 and each later one the
         * next integer. Codes never repeat, even for a uri registered twice.
         */
        final AtomicInteger nextCode;
        final String scheme;
        /**
         * Host-only registrations, keyed by the raw host text; created on the first such
         * registration.
         */
        Map<String, Integer> hostCodes;

        UriMatcherImpl(String scheme) {
            this.scheme = scheme;
            this.matcher = new UriMatcher(UriMatcher.NO_MATCH);
            this.nextCode = new AtomicInteger(UriMatcher.NO_MATCH);
        }

        @Override
        public int register(Uri uri) {
            return addRoute(uri.toString());
        }

        static String parseHost(String uriString, int schemeOffset) {
            int offset = schemeOffset + 1;
            int uriLength = uriString.length();
            if (uriLength <= offset + 1
                || uriString.charAt(offset) != '/'
                || uriString.charAt(offset + 1) != '/') {
                return null;
            }

            int start = offset + 2;
            int end = start;
            while (end < uriLength) {
                char ch = uriString.charAt(end);
                if (ch == '#' || ch == '/' || ch == '?') {
                    break;
                }

                end += 1;
            }

            return uriString.substring(start, end);
        }

        static String parsePath(String uriString, int schemeOffset) {
            int offset = schemeOffset + 1;
            int schemeSplitterOffset = offset;
            int uriLength = uriString.length();
            if (uriLength > offset + 1
                && uriString.charAt(offset) == '/'
                && uriString.charAt(offset + 1) == '/') {
                offset = offset + 2;

                for (; offset < uriLength; offset++) {
                    char ch = uriString.charAt(offset);
                    if (ch == '#') {
                        return "";
                    } else if (ch == '/') {
                        break;
                    } else if (ch == '?') {
                        return "";
                    }
                }
            } else {
                offset = schemeSplitterOffset;
            }

            int start = offset;
            while (offset < uriLength && '?' != uriString.charAt(offset)) {
                offset++;
            }

            return uriString.substring(start, offset);
        }

        private int addRoute(String uri) {
            // A colon at index 0, or no colon at all, leaves scheme null, which then fails the
            // equality check below.
            int schemeOffset = uri.indexOf(':');
            String scheme = null;
            if (schemeOffset > 0) {
                scheme = uri.substring(0, schemeOffset);
            }

            // The scheme comparison is exact and case-sensitive.
            if (!this.scheme.equals(scheme)) {
                throw new IllegalArgumentException("Unsupported scheme, expected = " + this.scheme + ", actual = " + scheme);
            }

            // The code is returned whichever branch below stores it.
            int code = nextCode.incrementAndGet();

            String host = parseHost(uri, schemeOffset);
            String path = parsePath(uri, schemeOffset);

            if (path.length() == 0 || path.equals("/")) {
                if (hostCodes == null) {
                    hostCodes = new HashMap<>();
                }

                Integer oldCode = hostCodes.put(host, code);
                if (oldCode != null && oldCode != code) {
                    RouterLog.warn("Replace existing old Route, uri = " + uri);
                }
            } else {
                // Leading and trailing slashes are trimmed, so "/login/" is added to the matcher
                // as "login" under the parsed host.
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }

                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }

                this.matcher.addURI(host, path, code);
            }

            return code;
        }

        @Override
        public int match(Uri uri) {
            return matchWithParents(uri, true);
        }

        int matchWithParents(Uri uri, boolean matchParents) {
            if (uri == null) {
                return UriMatcher.NO_MATCH;
            }

            // A null scheme or a different one never matches; as in addRoute, the check is
            // case-sensitive.
            if (!this.scheme.equals(uri.getScheme())) {
                return UriMatcher.NO_MATCH;
            }

            int code = UriMatcher.NO_MATCH;
            do {
                String path = UriUtils.getNormalizedPath(uri);
                if ("/".equals(path)) {
                    code = matchHost(uri);
                } else {
                    code = matchPattern(uri);
                }

                if (code != UriMatcher.NO_MATCH) {
                    break;
                }

                if (!matchParents) {
                    break;
                }
            } while ((uri = UriUtils.getParentUri(uri)) != null);

            return code;
        }

        int matchHost(Uri uri) {
            if (hostCodes == null) {
                return UriMatcher.NO_MATCH;
            }

            // Looks up the uri's decoded authority, which includes any user info or port.
            Integer code = hostCodes.get(uri.getAuthority());
            // -1 is the value of UriMatcher.NO_MATCH, the same miss result the other lookups
            // return.
            return code != null ? code : -1;
        }

        int matchPattern(Uri uri) {
            return this.matcher.match(uri);
        }
    }
}
