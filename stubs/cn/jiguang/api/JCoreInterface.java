// Stand-in for the JPush core SDK (cn.jiguang, not served by the registries): whether the SDK may wake other apps.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    private static boolean wakeEnabled = true;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnabled = enable;
    }
}
