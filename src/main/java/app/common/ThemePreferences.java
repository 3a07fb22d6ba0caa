/*
 * Lazily built singleton over the private "bili_preference" preferences. isLightTheme reads the
 * stored theme entry, which defaults to 2, and returns true only for 1.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePreferences {

    private static ThemePreferences instance;
    private SharedPreferences preferences;

    /**
     * The unsynchronized check is repeated inside the synchronized init, so only the first context
     * passed is ever used to open the preferences.
     */
    public static ThemePreferences getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    private static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ThemePreferences(context.getSharedPreferences("bili_preference", Context.MODE_PRIVATE));
        }
    }

    public static boolean isLightTheme(Context context) {
        int ret = getInstance(context).getPreferences().getInt("theme_entries_current_key", 2);
        return ret == 1;
    }

    private ThemePreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }
}
