// Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by the registries): registration with the OPPO push service, which runs only on ColorOS phones, so
// this host is not supported: register answers the callback with failure code -2 and no id.
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Build;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String registerId;
    private PushCallback callback;

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) && context.getPackageManager()
                .getLaunchIntentForPackage("com.coloros.mcs") != null;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        getRegister();
    }

    public void getRegister() {
        if (callback != null) {
            callback.onRegister(registerId != null ? 0 : -2, registerId);
        }
    }

    public void unRegister() {
        registerId = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }

    public String getRegisterID() {
        return registerId;
    }
}
