/*
 * Receives events from the vivo push SDK. A notification click forwards its task_id and scheme
 * params to registerAccount, the same call the OPPO activity makes. A new registration ID is only
 * logged.
 */
package com.bilibili.bbq.push.vivo;

import android.content.Context;

import app.common.PushServiceFactory;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

import tv.danmaku.android.log.BLog;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Map<String, String> params = msg.getParams();
        // Clicks with missing or empty params are ignored. Either value may still be null when the
        // map lacks that key.
        if (params != null && !params.isEmpty()) {
            String taskId = params.get("task_id");
            String scheme = params.get("scheme");
            PushServiceFactory.getInstance().getPushClient().registerAccount(context, taskId, scheme);
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The new ID is neither stored nor reported here, only logged.
        BLog.w("PushMessageReceiver", "vivo push registerId maybe changed");
    }
}
