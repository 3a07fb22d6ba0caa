/*
 * Opens the system settings page through the system route from the application context, types into
 * its frame rate, bitrate and resolution fields, and taps save. It then reads the results back
 * from ApplicationCacheUtils under the PropertieUtils status keys. Saving finishes the page at
 * once, so the values are checked right after the click.
 */
package com.bilibili.bbq.space.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.utils.misc.ApplicationCacheUtils;
import com.bilibili.bbq.utils.misc.PropertieUtils;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system settings screen from activity://bbq/system: saved values persist (a blank or
 * non-numeric field clears its setting) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest extends AppTest {
    @Test
    public void savedSettingsPersist() {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/system");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The route must resolve to SystemActivity before the page is built from that intent.
        assertEquals(SystemActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SystemActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_framerate)).setText("30");
        ((EditText) activity.findViewById(R.id.et_bitrate)).setText("2");
        ((EditText) activity.findViewById(R.id.et_videoresolution)).setText("");
        // A frame rate of 30, a bitrate of 2 and a blank resolution are saved together.
        activity.findViewById(R.id.toolbar_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(30, ApplicationCacheUtils.getInt(PropertieUtils.status.FRAMERATE.toString(), 0));
        // The bitrate is stored multiplied by 1024, so an entry of 2 becomes 2048.
        assertEquals(2048, ApplicationCacheUtils.getInt(PropertieUtils.status.BITRATE.toString(), 0));
        assertTrue(ApplicationCacheUtils.getBoolean(PropertieUtils.status.IS_FRAMERATE.toString(), false));
        // A blank resolution turns its flag off; the flag is read with a default of true, so a
        // missing value would fail this check.
        assertEquals(false, ApplicationCacheUtils.getBoolean(PropertieUtils.status.IS_RESOLUTION.toString(), true));
    }

    @Test
    public void nonNumericFieldIsClearedAndTheRestSaved() {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/system");
        Activity activity = Robolectric.buildActivity(SystemActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.et_videoresolution)).setText("720p");
        ((EditText) activity.findViewById(R.id.et_bitrate)).setText("3");
        // The resolution 720p is not a number, so its flag is cleared while the bitrate is still
        // saved.
        activity.findViewById(R.id.toolbar_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(false, ApplicationCacheUtils.getBoolean(PropertieUtils.status.IS_RESOLUTION.toString(), true));
        // An entry of 3 gives 3072, the same factor of 1024.
        assertEquals(3072, ApplicationCacheUtils.getInt(PropertieUtils.status.BITRATE.toString(), 0));
    }
}
