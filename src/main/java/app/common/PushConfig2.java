/*
 * Exposes app id, key, secret, name, package name and channel, context-specific id and key, and an
 * init hook; the defaults turn notification debug and logging off and auto start on.
 */
package app.common;

import android.content.Context;

public interface PushConfig2 {

    String getAppId();

    String getAppKey();

    String getName();

    String getPackageName();

    String getAppSecret();

    int getChannel();

    String getAppIdFor(Context context);

    String getAppKeyFor(Context context);

    default boolean isNotificationDebug() {
        return false;
    }

    default boolean isLogEnabled() {
        return false;
    }

    default boolean isAutoStart() {
        return true;
    }

    void init();
}
