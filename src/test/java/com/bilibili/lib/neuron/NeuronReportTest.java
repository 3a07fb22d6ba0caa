package com.bilibili.lib.neuron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppContext;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.neuron.internal.NeuronRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.common.BackgroundExecutor;
import app.common.NeuronConfig;
import app.common.NeuronLogger;
import app.common.NeuronManager2;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeuronReportTest {
    /** The app's delegate values, as the app's start gives them. */
    static class Delegate implements NeuronManager2.NeuronDelegate {
        public String getAppId() { return "qing"; }
        public void log(int priority, String message) { }
        public String getDeviceId() { return "device-1"; }
        public String getMid() { return "prod"; }
        public int getAppState() { return 10; }
        public long getTimeOffset() { return 0; }
        public NeuronConfig getTrafficConfig() { return new NeuronConfig.Builder().build(); }
        public String getAppVersion() { return "7"; }
        public String getChannel() { return "master"; }
        public int getBuild() { return 30300000; }
        public int getPlatform() { return 3; }
        public String getOsVersion() { return "15"; }
    }

    /** A click sent through TrackEvent goes to the neuron service, is stored, and is posted to the backend. */
    @Test
    public void clickIsStoredAndPosted() throws Exception {
        BackendServer server = BackendServer.startForApp();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppContext.attach(app);
            // A manager an earlier test's app made polls no more: its poll message (what 1 on background
            // handler 1) went with that test's loopers, or waits for that test's clock.
            BackgroundExecutor.getHandler(1).removeMessages(1);
            ReflectionHelpers.setStaticField(com.bilibili.lib.neuron.internal.NeuronManager.class, "instance", null);
            NeuronLogger.init(app, new Delegate());
            new TrackEvent.Builder().setEventId("bbq.feed.like.click").setType(EventType.EVENT_TYPE_CLICK).build().send();

            Intent started = null;
            for (int i = 0; i < 100 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                started = shadowOf(app).getNextStartedService();
            }
            assertNotNull(started);
            Robolectric.buildService(NeuronRemoteService.class, started).create().startCommand(0, 1);

            List<JSONObject> posted = server.store().list("neuron_events");
            long end = System.currentTimeMillis() + 20_000; // a loaded machine is slow
            while (!posted.toString().contains("bbq.feed.like.click") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                posted = server.store().list("neuron_events");
            }
            // The app's own start reports travel the same way; the click is posted once among them.
            List<JSONObject> clicks = new java.util.ArrayList<>();
            for (JSONObject e : posted) if ("bbq.feed.like.click".equals(e.getString("event_id"))) clicks.add(e);
            assertEquals(1, clicks.size());
            assertEquals(2, clicks.get(0).getIntValue("type"));
        } finally {
            server.stop();
        }
    }
}
