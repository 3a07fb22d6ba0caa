package app.common;

import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The device id (buvid): made once on first use and kept in the environment store, so it stays the
 * same across starts.
 */
public final class BiliIdManager {
    private static final String KEY_BUVID = "buvid";
    private static final BiliIdManager INSTANCE = new BiliIdManager();

    public static BiliIdManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getDeviceId() {
        EnvironmentManager environment = EnvironmentManager.getInstance();
        String buvid = environment.getString(KEY_BUVID);
        if (TextUtils.isEmpty(buvid)) {
            buvid = "XY" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            environment.putString(KEY_BUVID, buvid);
        }
        return buvid;
    }
}
