package com.bilibili.lib.biliid;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.EnvironmentManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends AppTest {

    /** The app's start makes the device fingerprint and syncs it, encrypted, with the backend. */
    @Test
    public void startSyncsFingerprint() throws Exception {
        EnvironmentManager env = EnvironmentManager.getInstance();
        await(() -> !env.getBuvidServer().isEmpty());
        JSONObject device = server.store().find("fingerprints", "buvid_local", env.getBuvidLocal());
        assertEquals(device.getString("buvid"), env.getBuvidServer());
        assertEquals(Build.MODEL, device.getString("model"));
    }
}
