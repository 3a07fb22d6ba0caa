/*
 * Resolves the distribution channel name from the installed package's channel info and caches it
 * in a volatile static field. If nothing is found, a fixed development channel string is stored
 * instead, so getChannel never returns null or empty.
 */
package com.bilibili.bbq.utils.misc;

import android.text.TextUtils;

import app.common.ForegroundTracker;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtils {
    private static volatile String channel;
    private static final String emptyChannel = "";

    public static String getChannel() {
        // Looks the channel up again only while the cached value is null or empty.
        if (channel == null || TextUtils.isEmpty(channel)) {
            ChannelInfo info = WalleChannelReader.getChannelInfo(ForegroundTracker.getAppContext());
            if (info != null) {
                channel = info.getChannel();
            }
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "dev_30300000";
        }
        return channel;
    }
}
