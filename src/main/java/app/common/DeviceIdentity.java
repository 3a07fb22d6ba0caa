package app.common;

import android.content.Context;

import com.bilibili.bbq.account.AccountService;

/**
 * Who is using the app, for the statistics: the signed-in user's access key ("" when signed out)
 * and the device id.
 */
public final class DeviceIdentity {
    public static String getAccessKey(Context context) {
        String token = AccountService.getInstance().getAccessToken();
        return token == null ? "" : token;
    }

    public static String getBuvid(Context context) {
        return BiliIdManager.getInstance().getDeviceId();
    }
}
