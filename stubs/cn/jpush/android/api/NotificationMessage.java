// Stand-in for the JPush Android SDK (cn.jpush.android, not served by the registries): a shown notification and its extra JSON.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
