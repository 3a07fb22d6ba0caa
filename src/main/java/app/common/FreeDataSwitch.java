package app.common;

import android.content.Context;

public class FreeDataSwitch {

    /**
     * The context argument is ignored; callers always get the same answer.
     */
    public static boolean isProxyEnabled(Context context) {
        // Free-data proxying is always disabled.
        return false;
    }

}
