/*
 * Static helpers that create an okretro service proxy on each call and send bullet and like
 * requests, reading the access token from AccountService at call time. sendBullet and
 * fetchInteractiveInfo enqueue their call and report through the given ApiCallback, while the
 * favour and bullet-like helpers call execute and discard the response. For those four, only
 * IOException is caught and printed.
 */
package com.bilibili.bbq.jplayer.net;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.io.IOException;
import java.util.List;

/**
 * 点赞 弹幕
 */
public class InteractionApi {
    /**
     * 发送弹幕
     */
    public static void sendBullet(long oid,
                                  long mid,
                                  long offsetMs,
                                  String content,
                                  String query_id,
                                  ApiCallback<Void> callback) {
        BulletApiService bulletApiService = ApiServiceFactory.create(BulletApiService.class);
        // The access token is read once here and bound into this call's form fields.
        bulletApiService.postBullet(oid, mid, offsetMs,
                content, AccountService.getInstance().getAccessToken(), query_id).enqueue(callback);
    }

    /**
     * 获得视频交互信息
     */
    public static void fetchInteractiveInfo(String svid, ApiCallback<List<BBQVideoInteractiveInfoBean>> callback) {
        VideoUrlDataApiService urlDataApiService = ApiServiceFactory.create(VideoUrlDataApiService.class);
        // svid is passed as a String here, matching the stat endpoint's parameter type, unlike the
        // long svid used by the favour calls.
        ApiCall<GeneralResponse<List<BBQVideoInteractiveInfoBean>>> videoInteractiveInfo = urlDataApiService.getVideoInteractiveInfo(AccountService.getInstance().getAccessToken(), svid);
        videoInteractiveInfo.enqueue(callback);
    }




    public static void addFavour(long svid, String query_id) {
        VideoUrlDataApiService urlDataApiService = ApiServiceFactory.create(VideoUrlDataApiService.class);
        ApiCall<GeneralResponse<Object>> generalResponseApiCall = urlDataApiService.toFavour(AccountService.getInstance().getAccessToken(), svid, query_id);
        try {
            // execute waits for the response on the calling thread, so callers need to be off the
            // main thread; the returned response is not inspected.
            generalResponseApiCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void cancelFavour(long svid, String query_id) {
        VideoUrlDataApiService urlDataApiService = ApiServiceFactory.create(VideoUrlDataApiService.class);
        ApiCall<GeneralResponse<Object>> generalResponseApiCall = urlDataApiService.toUnFavour(AccountService.getInstance().getAccessToken(), svid, query_id);
        try {
            generalResponseApiCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void addBulletLike(long bulletId) {
        BulletApiService bulletApiService = ApiServiceFactory.create(BulletApiService.class);
        try {
            // Same synchronous pattern as addFavour; the like endpoint takes no access token.
            bulletApiService.addBulletLike(bulletId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void cancelBulletLike(long bulletId) {
        BulletApiService bulletApiService = ApiServiceFactory.create(BulletApiService.class);
        try {
            bulletApiService.cancelBulletLike(bulletId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
