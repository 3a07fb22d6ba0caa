/*
 * Opens SharedPreferences, either through an instance bound to a context's default file or through
 * static lookups. The static accessors reduce to two paths. getDefaultPreferences opens the
 * default file. A non-empty name opens a MODE_PRIVATE file of that name. Both go through the
 * application context rather than the caller's context.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bilibili.base.AppContext;

/**
 * Preference的操作类
 */
public class PreferenceHelper {
    private SharedPreferences preferences;
    private Context appContext;

    /**
     * Binds the instance to the default preferences file of the given context.
     */
    public PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        appContext = context.getApplicationContext();
    }

    public final String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Each call returns a new Editor, and its changes take effect only after apply or commit.
     */
    public final SharedPreferences.Editor getEditor(){
        return preferences.edit();
    }

    /** The named preferences file of the app ("" or null: the default one). */
    public static SharedPreferences getPreferences(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return getDefaultPreferences(context);
        }
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The app's default preferences. */
    public static SharedPreferences getPreferences(Context context) {
        return getDefaultPreferences(context);
    }

    /**
     * getSharedPreferences and get(context, name) are aliases of getPreferences(context, name).
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return getPreferences(context, name);
    }

    public static SharedPreferences get(Context context, String name) {
        return getPreferences(context, name);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The single-argument accessors here are aliases of getDefaultPreferences.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return getDefaultPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getDefaultPreferences(context);
    }

    public static SharedPreferences of(Context context) {
        return getDefaultPreferences(context);
    }

    /** An int of the application's default preferences. */
    public static int getInt(String key, int defValue) {
        // Uses the application from AppContext, so no context is passed in; returns defValue when
        // the key is absent.
        return getDefaultPreferences(AppContext.getApplication()).getInt(key, defValue);
    }
}
