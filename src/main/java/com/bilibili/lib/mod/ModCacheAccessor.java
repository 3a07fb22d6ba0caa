/*
 * Keeps an in-memory map of module entries keyed by id. The map is filled from a backing store on
 * the first successful init and written through to that store on every put and remove. Until init
 * has run, get returns null and getOrThrow throws. The listing methods filter by pool name, with
 * null meaning every pool.
 */
package com.bilibili.lib.mod;

import android.content.Context;

import com.bilibili.lib.mod.exception.ModException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class ModCacheAccessor {

    /**
     * volatile so a thread reading after another thread finished init sees the flag, and therefore
     * the loaded map.
     */
    private volatile boolean initialized = false;
    private ModStore store;

    private ConcurrentMap<String, ModEntry> cache;

    public ModCacheAccessor(ModStore store) {
        this.store = store;
        this.cache = new ConcurrentHashMap<>();
    }

    public boolean init(Context context) {
        if (!initialized) {
            store.init(context);
            // The flag is set only after the map is filled, so get never treats a half-loaded
            // cache as ready; a later call skips loading and returns true.
            cache.putAll(loadAll());
            initialized = true;
            for (ModEntry entry : cache.values()) {
                ModLog.info("ModCacheAccessor", entry.getId()+"/"+entry.getVersion()+"\n");
            }
        }
        return initialized;
    }

    public ModEntry get(String key) {
        return initialized ? cache.get(key) : null;
    }

    public ModEntry getOrThrow(String key) throws ModException {
        if (!initialized) {
            // ModResourceProvider.queryResource turns a ModException with code -2 into an empty
            // bundle, which makes resolveResource fall back to reading from disk.
            throw new ModException(-2, "ModCacheAccessor is not init");
        }
        return cache.get(key);
    }

    public List<ModEntry> listByType(String poolName) {
        List<ModEntry> entries = new ArrayList<>();
        for (ModEntry entry : cache.values()) {
            // Returns copies rather than the cached objects, and drops any entry whose copy comes
            // back null.
            if (entry != null && (poolName == null || poolName.equals(entry.getPool()))) {
                ModEntry copy = entry.copy();
                if (copy != null) {
                    entries.add(copy);
                }
            }
        }
        return entries;
    }

    public List<String> listKeys(String poolName) {
        List<String> keys = new ArrayList<>();
        Set<String> keySet = cache.keySet();
        // Neither listing method checks initialized; before init the map is empty, so both return
        // empty lists.
        if (poolName == null) {
            keys.addAll(keySet);
        } else {
            for (String key : keySet) {
                ModEntry entry = cache.get(key);
                if (entry != null && poolName.equals(entry.getPool()))
                    keys.add(key);
            }
        }
        return keys;
    }

    Map<String, ModEntry> loadAll() {
        return store.getAll();
    }

    /**
     * The cache is updated before the store, and the boolean from store.add is ignored.
     */
    public void put(ModEntry entry) {
        cache.put(entry.getId(), entry);
        store.add(entry);
    }

    public void remove(String key) {
        ModEntry entry = cache.remove(key);
        store.remove(entry);
    }
}
