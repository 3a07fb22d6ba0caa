package app.common;

import com.evsavo.player.core.exception.CreateException;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Least-recently-used pool of players keyed by host. With sizeOf fixed at 1 it holds at most 4.
 * Every eviction or removal releases the old player and sets bit 2 on its host.
 */
public class PlayerPool<K extends PlayerPool.PoolKey, V extends SurfaceTextureWrap> {

    private final LinkedHashMap<K, V> map;

    private int maxSize = 4;


    /**
     * Size of this cache in units. Not necessarily the number of elements.
     */
    private int size;


    /**
     * The number of values that have been created.
     */
    private int createCount;

    /**
     * The number of values that have been evicted.
     */
    private int evictCount;
    /**
     * The number of values that have been put.
     */
    private int putCount;

    /**
     * The number of cache hits.
     */
    private int hitCount;

    /**
     * The number of cache misses.
     */
    private int missCount;


    private PlayerPool() {
        // Access order is on, so get() moves an entry to the end and the first entry is always the
        // least recently used.
        map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    public static PlayerPool getInstance() {
        return PlayerPool.InstanceHolder.INSTANCE;
    }


    /**
     * Returns null when the key or its host is null or construction throws. getPlayer then stores
     * nothing.
     */
    public V createPlayer(K key) {
        V value = null;
        if (key != null && key.host != null) {
            try {
                value = (V) new SurfaceTextureWrap(key.host.getContext(), key.host.getConfig(), key.host.getParams());
            } catch (CreateException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    /**
     * Called for entries that have been evicted or removed. Flags the key's
     * host and releases the old player.
     * <p>
     * <p>The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     *
     * @param evicted  true if the entry is being removed to make space, false
     *                 otherwise.
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        BLog.d("PlayerPoolManager", "Evicted :" + evicted + "  " +
                "Remove player key :" + key + "   oldValue:" + oldValue + "    newValue:" + newValue);
        // Removals without an old value are skipped; evictions always carry one because putPlayer
        // rejects null values. Bit 2 is what PlayerView.requestVideoLayout checks.
        if (key == null || !evicted && oldValue == null) return;
        key.host.addFlags(2);
        oldValue.reset();
    }


    /**
     * Returns the value for {@code key} if it exists in the cache or can be
     * created by {@link #createPlayer}. This returns {@code null} if a value
     * is not cached and cannot be created.
     */
    public final V getPlayer(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue = null;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }
        // Creation runs outside the lock, so another thread may store a player for the same key in
        // the meantime.
        V createdValue = createPlayer(key);
        if (createdValue == null) {
            return null;
        }

        synchronized (this) {
            createCount++;
            mapValue = map.put(key, createdValue);
            if (mapValue != null) {
                // There was a conflict so undo that last put
                map.put(key, mapValue);
            } else {
                size += safeSizeOf(key, createdValue);
            }
        }

        if (mapValue != null) {
            // On such a conflict the stored player is kept and the newly created one is the one
            // released.
            entryRemoved(false, key, createdValue, mapValue);
            return mapValue;
        } else {
            trimToSize(maxSize);
            return createdValue;
        }
    }


    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *                to evict even 0-sized elements.
     */
    public void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // Thrown when sizes do not add up: a negative total, or a non-zero total with an
                // empty map.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= safeSizeOf(key, value);
                evictCount++;
            }

            // Called outside the lock, one entry per loop iteration.
            entryRemoved(true, key, value, null);
        }
    }


    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }


    /**
     * Remove holder value for host.
     *
     * @param host
     */
    public final V removeFor(PlayerHost host) {
        K key = findKey(host);
        if (key != null) {
            return removePlayer(key);
        }
        return null;
    }

    public synchronized K findKey(PlayerHost host) {
        if (host != null) {
            // Linear scan by host identity, under the lock.
            for (Map.Entry<K, V> entry : map.entrySet()) {
                K key = entry.getKey();
                if (key != null && key.host == host) {
                    return key;
                }
            }
        }
        return null;
    }


    /**
     * Removes the entry for {@code key} if it exists.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V removePlayer(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }

        return previous;
    }

    /**
     * Caches {@code value} for {@code key} and returns the previous value
     * mapped by {@code key}.
     */
    public final V putPlayer(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        V previous;
        synchronized (this) {
            putCount++;
            // Replacing a value under the same key leaves size unchanged: +1 for the new value, -1
            // for the old. The replaced player is still released.
            size += safeSizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }

        trimToSize(maxSize);
        return previous;
    }


    /**
     * Remove all values
     */
    public final void evictAll() {
        // size is never negative, so -1 evicts every entry.
        trimToSize(-1); // -1 will evict 0-sized elements
    }


    @Override
    public synchronized final String toString() {
        int accesses = hitCount + missCount;
        // Integer percent. Example: 3 hits and 1 miss give 75.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined unit.  The default implementation returns 1 so that size
     * is the number of entries and max size is the maximum number of entries.
     * <p>
     * <p>An entry's size must not change while it is in the cache.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }


    private static class InstanceHolder {
        private static PlayerPool INSTANCE = new PlayerPool();
    }

    /**
     * No equals or hashCode override, so keys compare by identity.
     */
    public static class PoolKey {
        PlayerHost host;

        public PoolKey(PlayerHost host) {
            this.host = host;
        }
    }

}
