/*
 * Decorates another ModStore so that reads leave out entries whose files ModStorage does not
 * report present. Successful adds and removes also update ModStorage's per-entry state. init
 * creates the ModStorage, so until init runs every call passes straight through to the delegate.
 */
package com.bilibili.lib.mod;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wrap a {@link ModStore} to add filter ability.
 * <p>
 * Entries rejected by {@link ModStorage#hasEntryFiles} are left out of {@link #getAll()}.
 * </p>
 */
final class FilteredModStorage implements ModStore {
    /**
     * Null until init; the null checks below make each method act as the bare delegate before
     * then.
     */
    private ModStorage cleaner;
    private ModStore delegate;

    FilteredModStorage(ModStore store) {
        delegate = store;
    }

    @Override
    public void init(Context context) {
        delegate.init(context);
        cleaner = new ModStorage(context);
    }

    @Override
    public Map<String, ModEntry> getAll() {
        Map<String, ModEntry> resources = delegate.getAll();
        if (cleaner == null) return resources;
        List<String> keysToRemove = null;
        // Keys are collected first and removed after the loop, so the map is not changed while its
        // key set is being iterated. The map returned is the delegate's own, edited in place.
        for (String key : resources.keySet()) {
            ModEntry config = resources.get(key);
            if (!cleaner.hasEntryFiles(config)) {
                if (keysToRemove == null) {
                    keysToRemove = new ArrayList<>();
                }
                keysToRemove.add(key);
            }
        }
        if (keysToRemove != null && !keysToRemove.isEmpty()) {
            for (String key : keysToRemove) {
                resources.remove(key);
            }
        }
        return resources;
    }

    @Override
    public boolean add(ModEntry config) {
        boolean added = delegate.add(config);
        if (added && config != null && cleaner != null) {
            cleaner.updateEntryState(config);
        }
        return added;
    }

    @Override
    public boolean remove(ModEntry config) {
        boolean removed = delegate.remove(config);
        if (removed && config != null && cleaner != null) {
            cleaner.writeEntryState(config, -1);
        }
        return removed;
    }
}
