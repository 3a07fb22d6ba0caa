package app.common;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The HTTP cache of API answers (okhttp's disk cache, following the answers' cache headers).
 * Without a directory nothing is cached.
 */
public class BiliCache {
    private final Cache cache;
    private OkHttpClient base;
    private OkHttpClient cached;

    public BiliCache(File directory, long maxSize) {
        this.cache = directory == null ? null : new Cache(directory, maxSize);
    }

    /**
     * The given client with this cache; the same client object while the base stays the same.
     */
    public synchronized OkHttpClient client(OkHttpClient client) {
        if (cache == null) {
            return client;
        }
        if (base != client) {
            base = client;
            cached = client.newBuilder().cache(cache).build();
        }
        return cached;
    }
}
