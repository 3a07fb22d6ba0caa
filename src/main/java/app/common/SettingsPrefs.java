/*
 * Returns the shared preferences file named "xpref_name_settings" through PreferenceHelper;
 * MobileDataGuard reads its non-Wi-Fi playback flag from it.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

public class SettingsPrefs {
    public static SharedPreferences getSettingsPrefs(Context context) {
        return PreferenceHelper.getPreferences(context, "xpref_name_settings");
    }
}
