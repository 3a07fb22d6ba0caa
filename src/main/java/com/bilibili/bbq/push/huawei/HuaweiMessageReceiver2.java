/*
 * Receives the receiver_message broadcast sent by HuaweiMessageActivity and passes its task id and
 * scheme extras to the shared push client's registerAccount. Broadcasts with any other action are
 * only logged.
 */
package com.bilibili.bbq.push.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.PushServiceFactory;

import tv.danmaku.android.log.BLog;

public class HuaweiMessageReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BLog.efmt("HuaweiMessageReceiver2", "HuaweiMessageReceiver2...onReceive...action=%s", intent.getAction());
        // The constant is compared first, so an intent with no action is ignored instead of
        // throwing.
        if ("com.huawei.push.internal.receiver_message".equals(intent.getAction())) {
            String taskId = intent.getStringExtra("task_id");
            String scheme = intent.getStringExtra("scheme");

            BLog.ifmt("HuaweiMessageReceiver2", "HuaweiMessageReceiver2...receive message...taskId=%s, scheme=%s", taskId, scheme);
            PushServiceFactory.getInstance().getPushClient().registerAccount(context, taskId, scheme);
        }
    }
}
