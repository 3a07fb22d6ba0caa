package com.bilibili.lib.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.splash.AdvertisementActivity;
import com.bilibili.bbq.splash.AdvertisementManager;
import com.bilibili.bbq.splash.SplashActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen fetches the splash materials and downloads each one that is missing (DownloadManager)
 * from the backend; the next launch's splash then shows the downloaded material.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashMaterialDownloadTest extends AppTest {
    @Test
    public void homeDownloadsTheMaterialThatTheSplashShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomeActivity.class).setup();
        File material = new File(app.getFilesDir(), "ad_material/601");
        await(() -> material.length() > 0 && !app.getSharedPreferences("bbq.splash.advertisement", 0)
                .getStringSet("ids", java.util.Collections.singleton("601")).contains("601"));

        while (shadowOf(app).getNextStartedActivity() != null) {
            // the activities that home started
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AdvertisementManager.getInstance().getMaterialUri(601).toString(), next.getStringExtra("uri"));
    }
}
