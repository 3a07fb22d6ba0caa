/*
 * Handles HMS push events. When a notification or one of its buttons is opened, it dismisses that
 * notification using the id in the extras. For every event it then reads the task id and scheme
 * from the pushMsg JSON array and hands them to the shared push client's registerAccount.
 */
package com.bilibili.bbq.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import app.common.PushServiceFactory;

import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;

import tv.danmaku.android.log.BLog;

public final class HuaweiMessageReceiver extends PushReceiver {
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {

        // 针对NOTIFICATION_OPENED、NOTIFICATION_CLICK_BTN事件，关闭系统通知栏
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A missing id reads as 0 and cancels nothing.
            if (notifyId != 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notifyId);
                }
            }
        }

        String msgStr = extras.getString("pushMsg");
        String taskId = null;
        String uri = null;
        try {
            // Expects the task id in the first array element and the scheme in the second. Any
            // parse or lookup failure is logged and leaves the values not yet read as null.
            JSONArray array = new JSONArray(msgStr);
            if (array.length() > 0) {
                taskId = array.getJSONObject(0).getString("task_id");
                uri = array.getJSONObject(1).getString("scheme");
            }
        } catch (Exception e) {
            BLog.efmt("HuaweiMessageReceiver", e.getMessage());
        }

        BLog.efmt("HuaweiMessageReceiver", "receiver message old way...uri=%s, taskId=%s", uri, taskId);
        // Runs even when parsing failed, so the push client can receive null values.
        PushServiceFactory.getInstance().getPushClient().registerAccount(context, taskId, uri);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }
}
