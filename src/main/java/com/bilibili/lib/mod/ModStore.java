/*
 * Persistence contract behind ModCacheAccessor: a one-time init, a full load keyed by id, and
 * single-entry add and remove.
 */
package com.bilibili.lib.mod;

import android.content.Context;

import java.util.Map;

interface ModStore {

    void init(Context context);

    Map<String, ModEntry> getAll();

    boolean add(ModEntry entry);

    boolean remove(ModEntry entry);
}
