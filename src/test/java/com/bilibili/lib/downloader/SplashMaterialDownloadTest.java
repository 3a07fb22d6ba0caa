/*
 * Runs the splash path in two phases. First, HomeActivity is set up so material 601 is downloaded
 * into files/ad_material. Then the launcher activity is started, its queued intents are scanned
 * for AdvertisementActivity, and that activity is built from the matching intent. Finally the
 * image view and the countdown are checked.
 */
package com.bilibili.lib.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.splash.AdvertisementActivity;
import com.bilibili.qing.R;
import com.facebook.drawee.view.StaticImageView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen fetches the splash materials and downloads each one that is missing
 * (DownloadManager) from the backend into the folder the next launch's splash shows it from; the
 * completed download is recorded as such. The launcher's splash then shows it on the default
 * screen and counts down from 3 to the home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashMaterialDownloadTest extends AppTest {
    @Test
    public void homeDownloadsTheSplashMaterial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomeActivity.class).setup();
        File material = new File(app.getFilesDir(), "ad_material/601");
        // Done means the file has bytes and 601 has left the "ids" set. The singleton default
        // makes a missing set count as not yet done.
        await(() -> material.length() > 0 && !app.getSharedPreferences("bbq.splash.advertisement", 0)
                .getStringSet("ids", Collections.singleton("601")).contains("601"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved from the package's launch intent rather than named here.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Moves the main looper clock one second so work posted by the launcher runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next;
        // Drains started intents, skipping any that are not for AdvertisementActivity, until one
        // matches or the queue is empty.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !AdvertisementActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
        assertTrue(ad.findViewById(R.id.ad_image) instanceof StaticImageView);
        TextView countdown = ad.findViewById(R.id.ad_countdown);
        // The countdown starts at 3 and reads 2 after one second. Three more seconds (four in all)
        // carries it past its end, so the ad must be finishing and must have started HomeActivity.
        assertEquals(ad.getString(R.string.bbq_ad_counter, 3), countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ad.getString(R.string.bbq_ad_counter, 2), countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ad.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }
}
