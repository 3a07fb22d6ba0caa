/*
 * Reads and writes the settings preference file, which holds a draft-list notice flag that
 * defaults to true and a last version code. A null context makes reads return false and makes
 * writes do nothing.
 */
package com.bilibili.bbq.space;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

public class SpacePrefs {
    public static SharedPreferences getSettingsPrefs(Context context) {
        return PreferenceHelper.getSharedPreferences(context, "xpref_name_settings");
    }

    public static boolean getDraftListNotice(Context context) {
        if (context == null) {
            return false;
        } else {
            return getSettingsPrefs(context).getBoolean("draft_list_notice", true);
        }
    }

    public static void setDraftListNotice(Context context, boolean enabled) {
        if (context == null) {
            return;
        } else {
            getSettingsPrefs(context).edit().putBoolean("draft_list_notice", enabled).apply();
            return;
        }
    }

    public static boolean updateLastVersion(Context context, int versionCode) {
        if (context == null) {
            return false;
        } else if (versionCode > getSettingsPrefs(context).getInt("settings_last_version", -1)) {
            getSettingsPrefs(context).edit().putInt("settings_last_version", versionCode).apply();
            return true;
        } else {
            return false;
        }
    }
}
