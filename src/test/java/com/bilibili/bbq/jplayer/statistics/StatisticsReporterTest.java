package com.bilibili.bbq.jplayer.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bilibili.bbq.AppTest;

/**
 * Play telemetry, with the manifest's Application started: a short-video play report reaches
 * /bbq/app-bbq/data/collect (counting a view of the video) and a long-video report goes to
 * /qing/video/play/lv_collect instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsReporterTest extends AppTest {
    private static List<JSONObject> awaitReports(String name) throws InterruptedException {
        idleUntil(() -> !server.store().list(name).isEmpty());
        return server.store().list(name);
    }

    @Test
    public void playReportsReachTheirEndpoints() throws Exception {
        long views = server.store().find("videos", "svid", 5001).getLongValue("view");
        StatisticsReporter.report(new VideoStatisticsBean("q-1", "5001", 3, 4000, 15000));

        List<JSONObject> reports = awaitReports("play_reports");
        assertEquals(1, reports.size());
        assertEquals("5001", reports.get(0).getString("svid"));
        assertEquals("3", reports.get(0).getString("data_type"));
        assertEquals("15000", reports.get(0).getString("total_duration"));
        assertNotNull(reports.get(0).getString("ts"));
        assertEquals(views + 1, server.store().find("videos", "svid", 5001).getLongValue("view"));

        // A long-video report picks the other endpoint.
        StatisticsReporter.report(new VideoStatisticsBean("q-2", "9001", 1, 60000, 600000, true));

        List<JSONObject> longReports = awaitReports("long_play_reports");
        assertEquals(1, longReports.size());
        assertEquals("9001", longReports.get(0).getString("svid"));
        assertTrue(server.store().filter("play_reports", r -> "9001".equals(r.getString("svid"))).isEmpty());
    }
}
