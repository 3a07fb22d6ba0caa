/*
 * Receives JPush SDK callbacks and forwards each to the matching static JPushHelper method. Alias
 * operation results only go to the base implementation.
 */
package com.bilibili.bbq.push.jpush;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushOperatorReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        // Both connects and disconnects are forwarded; JPushHelper decides which one counts as the
        // init result.
        JPushHelper.onConnectionChange(context, connected);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        JPushHelper.onNotifyMessageArrived(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Passes the notification's extras string, which JPushHelper parses as JSON for the task
        // id and scheme. A null notification becomes a null string, which is ignored.
        JPushHelper.onNotificationOpened(context, notificationMessage == null ? null : notificationMessage.notificationExtras);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        JPushHelper.onCustomMessage(context, customMessage);
    }

    @Override
    public void onRegister(Context context, String registrationID) {
        JPushHelper.onRegister(context, registrationID);
    }
}
