/*
 * Lazily created singleton over the bili_preference shared preferences, used to read whether the
 * dark theme is chosen.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePrefs  {

    private static ThemePrefs instance;

    private SharedPreferences prefs;

    public static ThemePrefs getInstance(Context context) {
        if (instance == null) {
            // The unsynchronized check is repeated inside synchronized initialize, so only one
            // instance is created; the context matters only on that first call.
            initialize(context);
        }
        return instance;
    }

    private synchronized static void initialize(Context context) {
        if (instance == null) {
            instance = new ThemePrefs(context.getSharedPreferences("bili_preference",
                    Context.MODE_PRIVATE));
        }
    }

    public static boolean isDarkTheme(Context context) {
        // Only a stored value of 1 means dark; when the key is absent, the default 2 gives false.
        return getInstance(context).getPreferences().getInt("theme_entries_current_key", 2) == 1;
    }

    private ThemePrefs(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    private SharedPreferences getPreferences() {
        return prefs;
    }
}
