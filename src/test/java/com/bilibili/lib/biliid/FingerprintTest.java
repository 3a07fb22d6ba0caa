package com.bilibili.lib.biliid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.AppTest;
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.NetworkFingerprint;

import java.util.List;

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
        await(() -> !synced().isEmpty() && synced().get(0).getString("buvid").equals(env.getBuvidServer()));
        JSONObject device = synced().get(0);
        assertEquals(env.getBuvidLocal(), device.getString("buvid_local"));
        assertEquals(Build.MODEL, device.getString("model"));
    }

    /** The fingerprint's net field is a JSON list of the interfaces that are up, with their addresses. */
    @Test
    public void netListsInterfacesAsJson() {
        String net = NetworkFingerprint.INSTANCE.getNetworkInfo().get("net");
        assertTrue(net, JSON.parseArray(net, JSONObject.class).stream()
                .anyMatch(i -> i.getJSONArray("addrs").contains("127.0.0.1")));
    }

    /** The sync names the app by the app key that the app's signed requests carry. */
    @Test
    public void syncSendsTheAppKey() throws Exception {
        await(() -> !synced().isEmpty());
        assertEquals(BiliConfig.getSignature(), synced().get(0).getString("app_key"));
    }

    private static List<JSONObject> synced() {
        return server.store().list("fingerprints");
    }
}
