/*
 * Answers the reporting delegate's questions about device, account, app version, channel, network
 * and OS. Each value is read on demand from shared helpers, mostly through the application context
 * that ForegroundTracker provides. Failed lookups come back as empty strings, not exceptions. The
 * one piece of state is the traffic config, which is built on the first call and then reused.
 */
package app.common;

import android.content.Context;

import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.utils.misc.ChannelUtils;
import com.bilibili.bbq.utils.misc.DeviceIdUtils;
import com.bilibili.bbq.utils.misc.SystemInfoUtils;

public class AppInfoProvider implements NeuronManager2.NeuronDelegate {

    /**
     * Null until getTrafficConfig first runs; after that it holds the one config instance handed
     * to every caller.
     */
    private NeuronConfig mCache = null;

    @Override
    public String getAppId() {
        // Returns the same device id as getDeviceId, not a separate app identifier.
        return DeviceIdUtils.getDeviceId(ForegroundTracker.getAppContext());
    }

    @Override
    public String getDeviceId() {
        return DeviceIdUtils.getDeviceId(ForegroundTracker.getAppContext());
    }

    @Override
    public String getMid() {
        long userId = AccountService.getInstance().getUserId();
        // A user id of 0 or less becomes an empty string rather than "0", so only positive ids are
        // reported.
        return userId > 0 ? String.valueOf(userId) : "";
    }

    @Override
    public long getTimeOffset() {
        // The offset reported here is the first-install time kept by AppInfo.
        return AppInfo.instance.getFirstInstallTime();
    }

    @Override
    public NeuronConfig getTrafficConfig() {
        // The config is built only on the first call. Page views time out after 2 * 60 = 120
        // seconds, and the cache is capped at 3 * 1024 * 1024 = 3,145,728 bytes. The debug flag
        // comes from isDebugCacheEnabled, which returns false.
        if (mCache == null) {
            mCache = new NeuronConfig.Builder()
                    .setDebug(isDebugCacheEnabled())
                    .setPageViewTimeoutSeconds(2 * 60)
                    .setBatchSize(30)
                    .setRetryCount(3)
                    .setMaxCacheBytes(3 * 1024 * 1024)
                    .setDailyLimit(20)
                    .setForceFlushCount(10)
                    .setFlushIntervalMinutes(7)
                    .setIdleTimeoutSeconds(30)
                    .setVerbose(false)
                    .build();
        }
        return mCache;
    }

    @Override
    public String getAppVersion() {
        Context appContext = ForegroundTracker.getAppContext();
        // Empty string when there is no context or the package lookup throws.
        if (appContext == null) return "";
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getChannel() {
        return ChannelUtils.getChannel();
    }

    @Override
    public int getPlatform() {
        // The platform value is the current network type reported by NetworkMonitor.
        return NetworkMonitor.getInstance().getNetworkType();
    }

    @Override
    public int getAppState() {
        return 10;
    }

    @Override
    public String getProcessName() {
        return "";
    }

    @Override
    public int getBuild() {
        return 30300000;
    }

    @Override
    public String getOsVersion() {
        try {
            // Any exception from the lookup is printed and turned into an empty string.
            return SystemInfoUtils.getOsVersion(ForegroundTracker.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean isDebugCacheEnabled() {
        return false;
    }

    @Override
    public void log(int level, String msg) {
    }
}
