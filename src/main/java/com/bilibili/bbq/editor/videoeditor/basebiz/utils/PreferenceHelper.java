package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference的操作类
 */
public class PreferenceHelper {
    private SharedPreferences preferences;
    private Context appContext;

    /**
     * Uses the app's default preferences file. Edits from getEditor() are saved only after
     * commit() or apply().
     */
    public PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        appContext = context.getApplicationContext();
    }

    public final String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public final SharedPreferences.Editor getEditor(){
        return preferences.edit();
    }
}
