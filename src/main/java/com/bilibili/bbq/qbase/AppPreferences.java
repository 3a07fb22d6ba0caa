/*
 * Pairs a SharedPreferences store with the application context. The store is either given
 * directly, opened by name, or the default one, all through PreferenceHelper.
 */
package com.bilibili.bbq.qbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

public class AppPreferences {
    private SharedPreferences preferences;
    private Context appContext;

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public AppPreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        // Keeping only the application context means a holder built from an Activity does not keep
        // that Activity alive.
        this.appContext = context.getApplicationContext();
    }

    public AppPreferences(Context context, String name) {
        // Named stores go through the main constructor, so the context is handled the same way.
        this(context, PreferenceHelper.getSharedPreferences(context, name));
    }

    /**
     * Sets both fields itself rather than delegating; the store comes from the default
     * preferences.
     */
    public AppPreferences(Context context) {
        preferences = PreferenceHelper.getDefaultSharedPreferences(context);
        this.appContext = context.getApplicationContext();
    }
}
