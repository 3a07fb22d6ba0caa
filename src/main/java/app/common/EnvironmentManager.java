package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device environment that outlives an install's processes (ids, markers of the id SDKs), kept
 * in its own preferences file. prepare() opens it, release() lets it go with the last screen.
 */
public final class EnvironmentManager {
    private static volatile EnvironmentManager instance;
    private final SharedPreferences preferences;

    private EnvironmentManager(Context context) {
        preferences = context.getSharedPreferences("bili.environment", Context.MODE_PRIVATE);
    }

    public static EnvironmentManager getInstance() {
        if (instance == null) {
            synchronized (EnvironmentManager.class) {
                if (instance == null) {
                    instance = new EnvironmentManager(ForegroundTracker.getAppContext());
                }
            }
        }
        return instance;
    }

    public static void prepare() {
        getInstance();
    }

    public static void release() {
        instance = null;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
