/*
 * Typed int, boolean and float reads and writes against one preferences file with a fixed name.
 * Every accessor goes through getPrefs, which opens the file from ForegroundTracker's application
 * context on first use and reuses it afterwards. Writes use commit, so each put blocks until the
 * value is stored.
 */
package com.bilibili.bbq.utils.misc;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ForegroundTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class ApplicationCacheUtils {

    /**
     * Incremented on every getPrefs call, before the lock is taken.
     */
    private static AtomicInteger accessCount = new AtomicInteger();
    private static SharedPreferences prefs;

    public static SharedPreferences openPrefs(Context context) {
        return com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper.getPreferences(context, "application_cacheutils_name");
    }

    public static final int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static final void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static final void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static final boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static final void putFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).commit();
    }

    public static final float getFloat(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    private static SharedPreferences getPrefs() {
        accessCount.incrementAndGet();
        // Locking on the string literal serializes the null check and the open, so two first
        // callers cannot each open the file.
        synchronized ("ApplicationCacheUtils") {
            if (prefs == null) {
                prefs = openPrefs(ForegroundTracker.getAppContext());
            }
        }
        return prefs;
    }
}
