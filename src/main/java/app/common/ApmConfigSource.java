package app.common;

import com.bilibili.api.BiliConfig;

/**
 * The app's values for the misaka APM reports (ConfigHolder): its key, secret and channel, the
 * time of its first start, and the start of this run.
 */
public class ApmConfigSource implements ConfigHolder.ConfigSource {
    private final long sessionStartTime = System.currentTimeMillis();

    @Override
    public String getAppKey() {
        return BiliConfig.getAppKey();
    }

    @Override
    public String getAppSecret() {
        return BiliConfig.getAppSecret();
    }

    @Override
    public String getAppChannel() {
        return BiliConfig.getChannel();
    }

    @Override
    public long getFirstLaunchTime() {
        return EnvironmentManager.getInstance().getFirstTimestamp();
    }

    @Override
    public long getSessionStartTime() {
        return sessionStartTime;
    }
}
