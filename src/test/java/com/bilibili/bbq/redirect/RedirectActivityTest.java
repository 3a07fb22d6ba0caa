package com.bilibili.bbq.redirect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.space.SpaceActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tapped qing:// link reaches RedirectActivity (the manifest's VIEW filter), which opens the
 * profile it names as the user's space with that mid.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest extends AppTest {
    @Test
    public void profileLinkOpensTheSpace() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qing://profile?mid=1002"));
        // The manifest hands qing:// links to RedirectActivity.
        assertEquals(RedirectActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(link), 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(RedirectActivity.class, link).setup().get();
        // With the app not running, the home starts first and the link's page 100 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent space = shadowOf(activity).getNextStartedActivity();
        while (space != null && !SpaceActivity.class.getName().equals(space.getComponent().getClassName())) {
            space = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(1002L, space.getLongExtra("mid", 0));
    }
}
