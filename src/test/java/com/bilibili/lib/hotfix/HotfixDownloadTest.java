package com.bilibili.lib.hotfix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeFeedTest;
import com.bilibili.lib.hotfix.downloader.HotfixDownloader;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Once the home screen, which the launcher opens, is idle, HotfixDownloader asks the backend for a
 * newer patch, downloads it, checks its MD5 and hands it to Tinker's patch check, which refuses it
 * on this host (its heap class, 16 MB, is under the 45 MB a patch needs); each step is reported to
 * the backend as a misaka APM event (74 found, 76 downloaded, 72 check failed).
 */
@RunWith(RobolectricTestRunner.class)
public class HotfixDownloadTest extends AppTest {
    @Test
    public void publishedPatchIsDownloadedCheckedAndReported() throws Exception {
        JSONObject patch = new JSONObject();
        patch.put("tinker_version", "1.9.14.3.21");
        server.store().add("hotfix_patches", "id", patch);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        // As in a new process: no downloader yet (an earlier test's app may have left its own mid-update).
        ReflectionHelpers.setStaticField(HotfixDownloader.class, "instance", null);
        try {
            HomeFeedTest.openHome();
            // The idle check runs once the main looper has nothing due: a layout pending until the
            // next frame holds it busy, so the clock moves as on a device.
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return codes().equals(new TreeSet<>(Set.of("72", "74", "76")));
            });
        } finally {
            server.store().remove("hotfix_patches", "id", patch.getLongValue("id"));
            ReflectionHelpers.setStaticField(HotfixDownloader.class, "instance", null);
        }
    }

    /** The result codes of the reported events about a new patch. */
    private static Set<String> codes() {
        Set<String> codes = new TreeSet<>();
        for (JSONObject event : server.store().list("apm_events")) {
            if (extension(event).containsKey("patch_new_md5")) {
                codes.add(extension(event).getString("result_code"));
            }
        }
        return codes;
    }

    private static JSONObject extension(JSONObject event) {
        return event.getJSONObject("extension");
    }
}
