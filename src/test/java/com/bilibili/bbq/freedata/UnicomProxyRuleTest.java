package com.bilibili.bbq.freedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.bilibili.bbq.AppTest;
import com.bilibili.fd_service.storage.BiliStorageHelper;
import com.bilibili.fd_service.storage.UnicomStorageHelper;

import app.common.BackgroundExecutor;
import app.common.FreeDataStorage;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With an active Unicom card, a play url goes through the proxy rule stored for videos (type 3):
 * a matching host is rewritten to the rule's proxy host; with no rule stored the player keeps its url.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicomProxyRuleTest extends AppTest {
    @Test
    public void playUrlIsRewrittenByTheStoredVideoRule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The card as the activation page stores it once the carrier has confirmed it (UnicomActivateTest).
        FreeDataStorage.saveServiceInfo(app, "u1", "18612340001", "spid1", "1");
        String url = "http://cn-sh.video.example/v/1.mp4";
        assertEquals("", FreeDataHelper.fetchFreeDataUrl(app, url));

        // ver is md5(regex + host + type), which ProxyRule checks.
        BiliStorageHelper.insertRule(app, FreeDataStorage.encodeValue("cn-.*\\.video\\.example"),
                FreeDataStorage.encodeValue("proxy.example"), 3, "0d17de7b76b3f6b903e010a456063b27");
        assertEquals("http://proxy.example/cn-sh.video.example%2Fv%2F1.mp4", FreeDataHelper.fetchFreeDataUrl(app, url));
        assertEquals("http://other.example/v/2.mp4", FreeDataHelper.fetchFreeDataUrl(app, "http://other.example/v/2.mp4"));

        // Switched off again (the free-data service is a singleton), and its status thread let finish, as UnicomActivateTest does.
        UnicomStorageHelper.updateColumn(app, "_service_status", "off");
        assertFalse(FreeDataHelper.isFreeDataActive(app));
        AtomicBoolean settled = new AtomicBoolean();
        BackgroundExecutor.post(2, () -> BackgroundExecutor.post(2, () -> settled.set(true)));
        await(settled::get);
    }
}
