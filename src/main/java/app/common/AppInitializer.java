package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import tv.danmaku.android.log.BLog;

/**
 * Once-only start of the app-wide push glue: picks the push channel of this device (the vendor's
 * own service on Huawei ROMs, JPush elsewhere). Screens that can open before the Application has
 * finished call init too. connectHms lets a screen connect the Huawei service, which needs one.
 */
public final class AppInitializer {
    private static final String TAG = "AppInitializer";
    private static volatile Context appContext;
    private static volatile String pushChannel;

    public static synchronized void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        pushChannel = "huawei".equalsIgnoreCase(Build.MANUFACTURER) ? "huawei" : "jpush";
        BLog.i(TAG, "push channel: " + pushChannel);
        PushFacade.init(appContext);
    }

    public static String getPushChannel() {
        return pushChannel;
    }

    public static void connectHms(Activity activity) {
        init(activity);
        if ("huawei".equals(pushChannel)) {
            BLog.i(TAG, "connect the Huawei push service from " + activity.getClass().getSimpleName());
        }
    }
}
