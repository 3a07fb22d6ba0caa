/*
 * Sends the current mod entries as JSON to the mod list API for one pool and hands the server's
 * answer to a Handler as message 102. run serializes the entries, fetchConfigs calls
 * requestConfigs with retries, and toResourceMap turns the result into an id-keyed map in sorted
 * order. The message carries the map, or null when no list was obtained, in obj, and the pool name
 * in its data bundle, which getPool reads back.
 */
package com.bilibili.lib.mod;

import android.os.Handler;
import android.os.Message;

import app.common.ModResourceJson;
import app.common.ModUtils;
import app.common.ResponseParser;

import com.alibaba.fastjson.JSONArray;
import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.ServiceGenerator;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载符合条件的资源配置文件, 提交给handler处理
 */
public class ModDownloadRemoteConfigTask extends ModTask {
    private List<ModEntry> resources;
    private Handler handler;

    /**
     * May be null; it is then passed through to the request unchanged and logged as "all".
     */
    private String pool;

    ModDownloadRemoteConfigTask(Handler handler, List<ModEntry> resources, String pool) {
        super();
        this.handler = handler;
        this.pool = pool;
        this.resources = resources;
    }

    @Override
    public void run() {
        setState(2);
        String body = ModResourceJson.toJsonString(resources);
        List<ModEntry> configs = fetchConfigs(body, pool);
        // The message is sent even when fetching failed. obj is then null, whereas an empty list
        // from the server gives an empty map.
        Message message = Message.obtain(handler, 102);
        message.obj = toResourceMap(configs);
        message.getData().putString("pool", pool);
        message.sendToTarget();
        setState(3);
    }

    private List<ModEntry> fetchConfigs(String payload, String pool) {
        List<ModEntry> configs = null;
        int retry = 0;
        Exception exception = null;
        String tag = ModUtils.taskTagWithSuffix(ModDownloadRemoteConfigTask.class, pool);
        // Up to three attempts. An exception on the first or second attempt is followed by a 600
        // ms sleep. On the third failure retry reaches 3, code 201 is reported with that
        // exception's message, and the loop gives up, leaving configs null.
        while (true) {
            try {
                configs = requestConfigs(payload, pool);
                // A null list without an exception is not retried: it is reported as 211 and
                // returned as null.
                if (configs == null) {
                    ModLog.error("ModDownloadRemoteConfigTask",
                            "get remote config list is empty!!! Need delete all!!!");
                    ModReportTracker.trackUpdateFailed(tag, "", 211, null);
                    break;
                }
                break;
            } catch (Exception e) {
                exception = e;
                ModLog.error("ModDownloadRemoteConfigTask",
                        "get remote config list failed, retry count: " + retry);
                retry++;
                if (retry < 3) {
                    try {
                        Thread.sleep(600L);
                    } catch (Exception ignored) {
                    }
                } else {
                    ModReportTracker.trackUpdateFailed(tag, "", 201,
                            exception.getMessage());
                    break;
                }
            }
        }
        // Success is reported only for a non-empty list; an empty list is returned without any
        // report.
        if (configs != null && !configs.isEmpty()) {
            ModLog.info("ModDownloadRemoteConfigTask",
                    "get remote config list success:" + (pool == null ? "all" : pool));
            ModReportTracker.trackUpdateResult(tag, "", 0);
        }
        return configs;
    }

    private List<ModEntry> requestConfigs(String payload, String pool) throws IOException,
            BiliApiParseException, BiliApiException {
        com.bilibili.lib.mod.ModApiService.ResourceModListParams params
                = new com.bilibili.lib.mod.ModApiService.ResourceModListParams(payload, pool);
        JSONArray array = ResponseParser.parse(
                ServiceGenerator.createService(ModApiService.class).fetchModList(params).execute());
        return ModResourceJson.parseResourceList(array);
    }

    Map<String, ModEntry> toResourceMap(List<ModEntry> configs) {
        if (configs == null) return null;
        // Sorting uses ModEntry's natural order and reorders the caller's list in place, and the
        // LinkedHashMap then keeps that order. If two entries share an id, the later one's value
        // wins but the key keeps its first position.
        Collections.sort(configs);
        Map<String, ModEntry> map = new LinkedHashMap<>();
        for (ModEntry config : configs) {
            map.put(config.getId(), config);
        }
        return map;
    }

    /**
     * Returns null when the bundle holds no pool string, which is the case when the task ran with
     * a null pool.
     */
    public static String getPool(Message message) {
        return message.getData().getString("pool");
    }
}
