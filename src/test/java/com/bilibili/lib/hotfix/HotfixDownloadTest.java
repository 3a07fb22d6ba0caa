package com.bilibili.lib.hotfix;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import app.common.HotfixFiles;
import app.common.HotfixReporter;
import app.common.HotfixReporter2;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeActivity;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Once the home screen is idle, HotfixDownloader asks the backend for a newer patch, downloads it,
 * checks its MD5 and hands it to Tinker's patch check, which refuses it on this host: its heap
 * class (16 MB) is under the 45 MB a patch needs.
 */
@RunWith(RobolectricTestRunner.class)
public class HotfixDownloadTest extends AppTest {
    @Test
    public void publishedPatchIsDownloadedAndChecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject patch = new JSONObject();
        patch.put("tinker_version", "1.9.14.3.21");
        server.store().add("hotfix_patches", "id", patch);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        List<String> reports = new CopyOnWriteArrayList<>();
        HotfixReporter2.setReporter(new HotfixReporter() {
            @Override
            public void reportWithParams(int code, String msg, Map<String, String> params) {
                reports.add(code + " " + params.get("patch_new_md5"));
            }
        });
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            await(() -> reports.size() == 3);
            String md5 = reports.get(0).substring(3);
            assertEquals(List.of("74 " + md5, "76 " + md5, "72 " + md5), reports);
            assertEquals(md5, SharePatchFileUtil.getMD5(HotfixFiles.getPatchDir(app, md5)));
        } finally {
            HotfixReporter2.setReporter(new HotfixReporter());
            server.store().remove("hotfix_patches", "id", patch.getLongValue("id"));
        }
    }
}
