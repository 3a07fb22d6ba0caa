/*
 * Checks two ways push messages reach the app. A JPush message broadcast to the app's own package
 * should produce a local broadcast that refreshes the user-center dot. A vendor notification tap
 * with an empty scheme should start the splash activity.
 */
package com.bilibili.bbq.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.push.oppo.OppoPushInternalActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages reach the app: through the receiver the manifest declares, and through a vendor's tap. */
@RunWith(RobolectricTestRunner.class)
public class BBQPushReceiverTest extends AppTest {
    @Test
    public void redAlertMessageRefreshesTheUserCenterDot() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> dot = new AtomicReference<>();
        // The receiver is registered before the push broadcast is sent, so the local broadcast it
        // triggers is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dot.set(intent);
            }
        }, new IntentFilter("bbq.broadcast.USER_CENTER_REDDOT"));
        // setPackage makes the broadcast explicit, so it goes only to this app's receivers.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "red_alter"));
        // The default of 0 makes a missing refresh extra fail the assertion.
        assertEquals(1, await(dot).getIntExtra("refresh", 0));
    }

    @Test
    public void tappedOppoNotificationWithoutSchemeBringsUpTheApp() {
        Intent tap = new Intent().putExtra("task_id", "7").putExtra("scheme", "");
        // The task_id and scheme extras are set as string extras, with the scheme left empty.
        Robolectric.buildActivity(OppoPushInternalActivity.class, tap).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.bilibili.bbq.splash.SplashActivity", started.getComponent().getClassName());
    }
}
