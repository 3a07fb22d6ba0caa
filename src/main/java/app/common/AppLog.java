/*
 * Sets up the BLog logging backend and gives the package a single error-level logging call.
 */
package app.common;

import android.content.Context;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.log.LogConfig;

public class AppLog {

    public static void init(Context ctx) {
        BLog.initialize(ctx);

        // The second initialize applies a config with log level 3, built on the same context as
        // the first call.
        LogConfig.Builder config = new LogConfig.Builder(ctx)
                //设置log等级
                .setLogLevel(3);
                //使config生效
        BLog.initialize(config.build());
    }

    public static void logError(String tag, String msg) {
        BLog.e(tag, msg);
    }
}
