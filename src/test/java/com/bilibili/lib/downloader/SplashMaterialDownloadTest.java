package com.bilibili.lib.downloader;

import android.app.Application;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeActivity;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen fetches the splash materials and downloads each one that is missing
 * (DownloadManager) from the backend into the folder the next launch's splash shows it from; the
 * completed download is recorded as such.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashMaterialDownloadTest extends AppTest {
    @Test
    public void homeDownloadsTheSplashMaterial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomeActivity.class).setup();
        File material = new File(app.getFilesDir(), "ad_material/601");
        await(() -> material.length() > 0 && !app.getSharedPreferences("bbq.splash.advertisement", 0)
                .getStringSet("ids", Collections.singleton("601")).contains("601"));
    }
}
