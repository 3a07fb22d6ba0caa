package com.bilibili.bbq.editor.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;
import com.meicam.sdk.NvsStreamingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.VideoEngine;

/**
 * The capture screen through its route: the video SDK refuses its licence (the stand-in keeps the
 * check), so the capture engine does not start and the page closes itself without showing a preview.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest extends AppTest {
    @Test
    public void captureRouteClosesWhenTheVideoSdkRefusesItsLicence() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(home).open("activity://editor/capture/");
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());

        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(null, NvsStreamingContext.getInstance());
        assertEquals(null, VideoEngine.getInstance());
    }
}
