/*
 * Keeps cookies in a map in process memory, keyed by name, domain, path, secure and hostOnly, so a
 * newer cookie replaces an older one with the same identity. Loading returns the cookies that
 * match the URL and purges expired entries along the way. Both methods are synchronized on the
 * jar, which guards the shared map.
 */
package app.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class InMemoryCookieJar implements CookieJar {

    /**
     * Holds at most one cookie per CookieKey; the value is the last one saved.
     */
    private HashMap<CookieKey, Cookie> cookieMap = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            CookieKey key = new CookieKey(cookie);
            // put replaces any earlier cookie with an equal key, such as a refreshed session
            // cookie for the same domain and path.
            cookieMap.put(key, cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        Iterator<Map.Entry<CookieKey, Cookie>> it = cookieMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<CookieKey, Cookie> entry = it.next();
            Cookie cookie = entry.getValue();
            // Entries whose expiresAt() is below the current time in milliseconds are dropped here, during
            // loading, not when saved.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                // Removing through the iterator deletes the entry while iterating a HashMap
                // without a ConcurrentModificationException.
                it.remove();
                continue;
            }

            // cookie 到达请求作用域范围，添加到返回集合
            if (cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    /**
     * Two cookies are the same entry when name(), domain() and path() are equal and secure() and hostOnly() match.
     */
    private static class CookieKey {
        /**
         * Wrapped cookie whose identity fields drive equals and hashCode.
         */
        private Cookie cookie;

        CookieKey(Cookie cookie) {
            this.cookie = cookie;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CookieKey)) {
                return false;
            }

            CookieKey o = (CookieKey) obj;
            return o.cookie.name().equals(cookie.name())
                    && o.cookie.domain().equals(cookie.domain())
                    && o.cookie.path().equals(cookie.path())
                    && o.cookie.secure() == cookie.secure()
                    && o.cookie.hostOnly() == cookie.hostOnly();
        }

        @Override
        public int hashCode() {
            // Uses exactly the fields equals compares, so equal keys always hash equally.
            int hashCode = 17;
            hashCode = 31 * hashCode + cookie.name().hashCode();
            hashCode = 31 * hashCode + cookie.domain().hashCode();
            hashCode = 31 * hashCode + cookie.path().hashCode();
            hashCode = 31 * hashCode + (cookie.secure() ? 0 : 1);
            hashCode = 31 * hashCode + (cookie.hostOnly() ? 0 : 1);
            return hashCode;
        }
    }
}
