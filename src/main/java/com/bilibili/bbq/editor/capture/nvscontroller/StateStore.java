/*
 * Wraps a private SharedPreferences file with an in-memory cache. Writes go through an editor that
 * beginEdit opens and commit flushes, and only changed values are written. Reads check the cache
 * before the file.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

class StateStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Map<String, String> cache = new HashMap<>();

    public void init(Context context) {
        prefs = context.getSharedPreferences("bbq.editor.capture", Context.MODE_PRIVATE);
        editor = null;
    }

    public void beginEdit() {
        editor = prefs.edit();
    }

    /**
     * Ignored unless beginEdit has opened an editor. null removes the key only if it is cached,
     * and a value equal to the cached one writes nothing.
     */
    public void put(String key, String value) {
        if (editor == null) {
            return;
        }
        if (value == null) {
            if (cache.remove(key) != null) {
                editor.remove(key);
            }
        } else if (!value.equals(cache.get(key))) {
            cache.put(key, value);
            editor.putString(key, value);
        }
    }

    public String get(String key, String def) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        String value = prefs.getString(key, null);
        if (value != null) {
            cache.put(key, value);
            return value;
        }
        return def;
    }

    /**
     * Writes synchronously, then drops the editor so later put calls are ignored until the next
     * beginEdit.
     */
    public void commit() {
        editor.commit();
        editor = null;
    }
}
