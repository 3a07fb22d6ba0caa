/*
 * Turns a notification launch into an in-app broadcast. onCreate copies the task id and scheme
 * extras from the launching intent into a receiver_message broadcast, then finishes at once
 * without showing anything.
 */
package com.bilibili.bbq.push.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tv.danmaku.android.log.BLog;

public class HuaweiMessageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BLog.efmt("HuaweiPush", "HuaweiMessageActivity...onCreate...start huawei activity");

        Intent intent = getIntent();
        if (null != intent) {
            String taskId = intent.getStringExtra("task_id");
            String scheme = intent.getStringExtra("scheme");
            Intent eventIntent = new Intent("com.huawei.push.internal.receiver_message");
            // Limits delivery to this app's own package; HuaweiMessageReceiver2 is the receiver
            // that handles this action.
            eventIntent.setPackage(getPackageName());
            eventIntent.putExtra("task_id", taskId);
            eventIntent.putExtra("scheme", scheme);
            BLog.ifmt("HuaweiPush", "HuaweiMessageActivity...taskId=%s, scheme=%s", taskId, scheme);
            sendBroadcast(eventIntent);
        }
        finish();
    }
}
