/*
 * Static wrappers that issue the danmaku HTTP calls declared in DanmakuService. Each method gets a
 * service proxy from ApiServiceFactory, calls the matching endpoint with its arguments and
 * enqueues the call, so the request runs asynchronously and the method returns at once. Methods
 * that take an ApiCallback pass it to enqueue, and that callback receives the outcome.
 * updateDanmakuBlockStatus, deleteDanmakuBlock, likeDanmaku and dislikeDanmaku instead pass an
 * empty anonymous callback, so their results go nowhere. No state is kept between calls.
 */
package com.bilibili.danmaku.repository;

import com.bilibili.danmaku.bean.DanmakuBean;
import com.bilibili.danmaku.bean.DanmakuBlockAddResult;
import com.bilibili.danmaku.bean.DanmakuBlockInfoWrapperBean;
import com.bilibili.danmaku.bean.DanmakuBlockWordList;
import com.bilibili.danmaku.bean.DanmakuListBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.List;

public class DanmakuRepository {

    /**
     * Loads the danmaku of one content id within a time window; cid, startTime and endTime are
     * sent as the oid, start_ms and end_ms query parameters.
     */
    public static void fetchDanmakuList(long cid, long startTime, long endTime, final ApiCallback<List<DanmakuBean>> callback) {
        // ApiServiceFactory.create is called on every invocation; the repository holds no service
        // instance of its own.
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        apiService
                .getDanmakuList(cid, startTime, endTime)
                .enqueue(callback);
    }

    /**
     * Loads danmaku page by page; cursorNext is passed through unchanged as the cursor_next query
     * value.
     */
    public static void fetchAllDanmakuList(long cid, String cursorNext, final ApiCallback<DanmakuListBean> callback) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        apiService
                .getAllDanmakuList(cid, cursorNext)
                .enqueue(callback);
    }

    /**
     * Takes no arguments, so the server decides whose block settings are returned.
     */
    public static void fetchDanmakuBlockStatus(ApiCallback<DanmakuBlockInfoWrapperBean> callback) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        apiService
                .getDanmakuBlockStatus()
                .enqueue(callback);
    }

    /**
     * Sent in the background, as the callers run on the main thread. The response is not returned
     * to the caller.
     */
    public static void updateDanmakuBlockStatus(int blockType, int blockStatus) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        // blockType and blockStatus go out as the form fields type and state.
        apiService
                .updateDanmakuBlockStatus(blockType, blockStatus)
                .enqueue(new ApiCallback<Void>() {
                });
    }

    /**
     * blockWord is sent as the content field; the caller learns the added entry through
     * DanmakuBlockAddResult.
     */
    public static void addDanmakuBlock(String blockWord, ApiCallback<DanmakuBlockAddResult> callback) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        apiService
                .addDanmakuBlock(blockWord)
                .enqueue(callback);
    }

    /**
     * Sent in the background like updateDanmakuBlockStatus; the response is not returned.
     */
    public static void deleteDanmakuBlock(long id) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        // id is sent as filter_id.
        apiService
                .deleteDanmakuBlock(id)
                .enqueue(new ApiCallback<Void>() {
                });
    }

    public static void fetchDanmakuBlockList(ApiCallback<DanmakuBlockWordList> callback) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        apiService
                .getDanmakuBlockList()
                .enqueue(callback);
    }

    /**
     * Unlike like and dislike, deletion reports back to the caller's callback, so the caller can
     * react to failure.
     */
    public static void deleteDanmaku(long danmakuId, ApiCallback<Void> callback) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        apiService
                .deleteDanmaku(danmakuId)
                .enqueue(callback);
    }

    /**
     * Sent in the background; the response is not returned.
     */
    public static void dislikeDanmaku(long danmakuId) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        // Posts to the like/cancel path with bullet_id, the same key that likeDanmaku uses.
        apiService
                .dislikeDanmaku(danmakuId)
                .enqueue(new ApiCallback<Void>() {
                });
    }

    /**
     * Sent in the background; the response is not returned.
     */
    public static void likeDanmaku(long danmakuId) {
        DanmakuService apiService = ApiServiceFactory.create(DanmakuService.class);
        apiService
                .likeDanmaku(danmakuId)
                .enqueue(new ApiCallback<Void>() {
                });
    }
}
