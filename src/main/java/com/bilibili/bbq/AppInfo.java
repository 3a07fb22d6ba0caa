/*
 * Process-wide singleton holding app version and channel id, created on first call to the
 * synchronized getter; channel id defaults to "0".
 */
package com.bilibili.bbq;

public class AppInfo {

    private static volatile AppInfo instance;
    private String appVersion = "undefined";
    private String channelId = "0";

    public synchronized static AppInfo getInstance() {
        if(instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public String getChannelId() {
        return channelId;
    }

    private AppInfo() {}
}
