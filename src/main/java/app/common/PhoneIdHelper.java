package app.common;

import android.content.Context;
import android.provider.Settings;

/**
 * The phone's own ids that need no permission.
 */
public final class PhoneIdHelper {
    private PhoneIdHelper() {
    }

    /** Settings.Secure.ANDROID_ID, "" when the device has none. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
