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

    /** The same store under the names the fingerprint uses. */
    public void put(String key, String value) {
        putString(key, value);
    }

    public String getStoredValue(String key) {
        return getString(key);
    }

    /** The fingerprint made on this device (FingerprintGenerator), "" before the first one. */
    public String getBuvidLocal() {
        return getString("buvid_local");
    }

    public void setBuvidLocal(String value) {
        putString("buvid_local", value);
    }

    public String getFingerprint() {
        return getBuvidLocal();
    }

    /** The fingerprint the server gave back at the last sync, "" before the first. */
    public String getBuvidServer() {
        return getString("buvid_server");
    }

    public void setBuvidServer(String value) {
        putString("buvid_server", value);
    }

    /** The time of the first start, stored then. */
    public synchronized long getFirstTimestamp() {
        long fts = preferences.getLong("fts", 0);
        if (fts == 0) {
            fts = System.currentTimeMillis();
            preferences.edit().putLong("fts", fts).apply();
        }
        return fts;
    }

    /** 1 until a sync has brought a server fingerprint, then 0. */
    public int getFirstFlag() {
        return getBuvidServer().isEmpty() ? 1 : 0;
    }

    /** A random id of this install, made on first use. */
    public synchronized String getGuid() {
        String guid = getString("guid");
        if (guid.isEmpty()) {
            guid = java.util.UUID.randomUUID().toString();
            putString("guid", guid);
        }
        return guid;
    }
}
