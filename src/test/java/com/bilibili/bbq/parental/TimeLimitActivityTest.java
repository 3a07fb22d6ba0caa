package com.bilibili.bbq.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.lib.router.Router;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.web.ParentalWebActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/**
 * The page teen mode shows once today's time is used up: it says so, back does not leave it, and
 * its button opens the youth page where teen mode is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitActivityTest extends AppTest {
    @Test
    public void usedUpTimeBlocksUntilTeenModeIsClosed() {
        ActivityController<TimeLimitActivity> controller = Robolectric.buildActivity(TimeLimitActivity.class,
                TimeLimitActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup();
        Activity page = controller.get();
        assertEquals(page.getString(R.string.time_limit_content),
                ((TextView) page.findViewById(R.id.content_text)).getText().toString());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.forward_button).performClick();
        Intent close = shadowOf(page).getNextStartedActivity();
        assertEquals(ParentalWebActivity.class.getName(), close.getComponent().getClassName());
        Activity youth = Robolectric.buildActivity(ParentalWebActivity.class, close).setup().get();
        assertEquals(ParentalWebActivity.YOUTH_CLOSE_URL, youth.getIntent().getData().toString());
        controller.destroy();
    }

    /**
     * With today's 40 minutes used up (the record the guard keeps), teen mode turned on from the youth
     * page opens this page at once. The home screen starts the guard once, in the app it opens in: here
     * in this test's app, at noon in the device's zone (so the night rule does not apply).
     */
    @Test
    public void teenModeWithTodaysTimeUsedUpOpensThePage() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((48 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
        ReflectionHelpers.setStaticField(TeensModeManager.class, "instance", null);
        try {
            signIn("13800000001");
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("bbq.account.parental", 0).edit().putString("records",
                    "[{\"mid\":1001,\"timestamp\":" + System.currentTimeMillis() + ",\"elapsedTime\":2400000}]").commit();
            Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
            shadowOf(app).clearNextStartedActivities();
            Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/parental");
            Activity youth = Robolectric.buildActivity(ParentalWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            AtomicBoolean refreshed = new AtomicBoolean(); // the page's call refreshes the profile too
            ProfileManager.ProfileListener listener = (profile, ok) -> refreshed.set(true);
            ProfileManager.getInstance().addListener(listener);
            WebView web = youth.findViewById(R.id.webview);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"
                    + Uri.encode("[{\"handlerName\":\"func.childrenOn\",\"data\":\"{}\",\"callbackId\":\"cb\"}]"));
            await(refreshed::get);
            ProfileManager.getInstance().removeListener(listener);
            Intent limit = shadowOf(app).getNextStartedActivity();
            assertEquals(TimeLimitActivity.class.getName(), limit.getComponent().getClassName());
            assertEquals(1, limit.getIntExtra("alertType", 0));
        } finally {
            TimeZone.setDefault(zone);
            ReflectionHelpers.setStaticField(TeensModeManager.class, "instance", null); // the next home screen starts its own
        }
    }
}
