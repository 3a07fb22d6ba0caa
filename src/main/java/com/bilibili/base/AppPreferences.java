/*
 * Preferences over the "bili_preference" store, shared through an AppContext global. getInstance
 * returns the registered instance if there is one, otherwise builds a new one.
 */
package com.bilibili.base;

import android.content.Context;

public class AppPreferences extends BasePreferences {

    private static final String PREFS_NAME = "bili_preference";

    private AppPreferences(Context context) {
        super(context, PREFS_NAME);
    }

    public static AppPreferences getInstance(Context context) {
        AppPreferences instance = (AppPreferences) AppContext.getGlobal("instance." + PREFS_NAME);
        if (instance != null)
            return instance;

        AppPreferences prefs = new AppPreferences(context);
        // Registration is deferred, so earlier callers each get their own instance;
        // registerInstance keeps only the first.
        MainThreadKt.runOnMainThread(() -> registerInstance(prefs));
        return prefs;
    }

    private static void registerInstance(AppPreferences instance) {
        if (!AppContext.hasGlobal("instance." + PREFS_NAME)) {
            AppContext.putGlobal("instance." + PREFS_NAME, instance);
        }
    }
}
