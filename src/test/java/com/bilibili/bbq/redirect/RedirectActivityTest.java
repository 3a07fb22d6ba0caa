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
 * profile it names as the user's space with that mid. Other tests follow the app's links through
 * follow().
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest extends AppTest {
    @Test
    public void profileLinkOpensTheSpace() {
        assertEquals(1002L, follow("qing://profile?mid=1002", SpaceActivity.class).getLongExtra("mid", 0));
    }

    /** A query part without "=" (a bare flag) is kept as an empty value, and the link still opens its page. */
    @Test
    public void linkWithABareFlagOpensItsPage() {
        assertEquals(1002L, follow("qing://profile?mid=1002&share", SpaceActivity.class).getLongExtra("mid", 0));
    }

    /**
     * Delivers a tapped link as Android does: the manifest hands qing:// links to RedirectActivity,
     * which (the app not running) starts the home first and the link's page 100 ms later. Returns
     * the intent of the page, which must be of the class given.
     */
    public static Intent follow(String link, Class<? extends Activity> page) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(RedirectActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(view), 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(RedirectActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !page.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(page.getName(), started == null ? null : started.getComponent().getClassName());
        return started;
    }
}
