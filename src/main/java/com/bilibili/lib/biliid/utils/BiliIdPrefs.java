/*
 * Lazily created singleton that wraps the "bili_preference" shared preferences in an
 * AppPreferences and hands them out.
 */
package com.bilibili.lib.biliid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.bbq.qbase.AppPreferences;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

/* Represents the specific AppPreferences for current app */
public class BiliIdPrefs extends AppPreferences {

    private static BiliIdPrefs instance;

    private BiliIdPrefs(Context context) {
        super(context, PreferenceHelper.getSharedPreferences(context, "bili_preference"));
    }

    /**
     * Only the first call's context is used to build the instance; later contexts are ignored.
     */
    public static BiliIdPrefs getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new BiliIdPrefs(context);
        return instance;
    }

    /**
     * Get the actually current shared preferences of this app
     */
    public static synchronized SharedPreferences getSharedPreferences(Context context) {

        // The class lock held by this synchronized method serializes first-time creation for calls
        // made through here.
        BiliIdPrefs prefHelper = getInstance(context);

        return prefHelper.getPreferences();
    }
}
