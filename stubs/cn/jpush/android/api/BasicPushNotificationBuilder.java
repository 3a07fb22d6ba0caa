// Stand-in for the JPush Android SDK (cn.jpush.android, not served by the registries): the builder of the notifications JPush shows; statusBarDrawable is their small icon.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
