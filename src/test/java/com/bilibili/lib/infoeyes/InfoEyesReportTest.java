/*
 * Reports one event through InfoEyesReporter, then steps the main looper until the reporter starts
 * a service. It builds InfoEyesRemoteService from that intent and waits for the event to appear in
 * the store's infoeyes_events list.
 */
package com.bilibili.lib.infoeyes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bilibili.bbq.AppTest;

/**
 * Infoeyes: a reported task event is batched to the reporting service, stored and posted to the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoEyesReportTest extends AppTest {
    @Test
    public void reportedEventIsStoredAndPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InfoEyesReporter.getInstance().report(true, "000934", "mod", "query");

        AtomicReference<Intent> started = new AtomicReference<>();
        // Each step advances the clock 200 ms and takes one queued service intent. The
        // AtomicReference holds the intent because a lambda cannot assign a local variable.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                started.set(next);
            }
            return started.get() != null;
        });
        assertEquals(InfoEyesRemoteService.class.getName(), started.get().getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is created and its
        // start command delivered by hand.
        Robolectric.buildService(InfoEyesRemoteService.class, started.get()).create().startCommand(0, 1);

        await(() -> !server.store().list("infoeyes_events").isEmpty());
        List<JSONObject> events = server.store().list("infoeyes_events");
        assertEquals("000934", events.get(0).getString("task"));
        // The two reported field values arrive joined by a pipe, in the order they were passed.
        assertEquals("mod|query", events.get(0).getString("fields"));
    }
}
