/*
 * Runs once when the router starts up, doing these steps in order: start the network monitor, set
 * the API token and extra header value, store the first-install timestamp if none exists yet, then
 * send the wallpaper log and upload the app list.
 */
package app.common;

import android.content.Context;
import android.os.Build;

import com.bilibili.api.ApiExtras;
import com.bilibili.api.TokenHolder;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.environ.helper.AppListReport;
import com.bilibili.bbq.environ.helper.WallpaperLogHandler;
import com.bilibili.lib.router.RouterBootstrap;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

public class AppInitRouteHandler extends RouterBootstrap {

    @Override
    public void init(Context context, String processName) {

        NetworkMonitor.getInstance().init(context);
        initApiConfig();
        // The timestamp is written only while the stored value is 0 (absent), so the time from the
        // first launch survives every later start.
        if (PreferenceHelper.getPreferences(ForegroundTracker.getAppContext()).getLong("pref_first_install_key", 0L) == 0L) {
            PreferenceHelper.getPreferences(ForegroundTracker.getAppContext()).edit().putLong("pref_first_install_key", System.currentTimeMillis()).apply();
        }

        WallpaperLogHandler.Companion.sendWallpaperLog();
        new AppListReport().upload();
    }

    private void initApiConfig() {
        // The API token is the device's buvid.
        TokenHolder.setToken(DeviceIdentity.getBuvid(ForegroundTracker.getAppContext()));
        // The extra value joins the user id and SDK level with "|", for example user 0 on SDK 30
        // gives "0|30".
        ApiExtras.setExtra(AccountService.getInstance().getUserId() + "|" + Build.VERSION.SDK_INT);
    }
}
