/*
 * A UI-less activity that forwards a notification's task_id and scheme extras to the push client's
 * registerAccount, then closes at once.
 */
package com.bilibili.bbq.push.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.common.PushServiceFactory;

public class OppoPushInternalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("OppoPush", "start oppo activity");
        Intent intent = getIntent();
        if (intent != null) {
            String taskId = intent.getStringExtra("task_id");
            String scheme = intent.getStringExtra("scheme");
            PushServiceFactory.getInstance().getPushClient().registerAccount(this, taskId, scheme);
        }
        // finish is called even when there is no intent, so the activity never stays on screen.
        finish();
    }
}
