/*
 * Static helpers that send like, unlike and comment-vote requests through FeedService, and load
 * recommendation and follow-page data. The three vote calls block on execute() on the caller's
 * thread, ignore the response body and only print an IOException. The two loaders enqueue their
 * call and pass the result to the given ApiCallback.
 */
package com.bilibili.bbq.feed.repository;

import java.io.IOException;
import app.common.ZoomLevels;

import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean;
import com.bilibili.bbq.jplayer.net.FollowPageApiService;
import com.bilibili.bbq.login.bean.RecommendListBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

/**
 * 节目操作，包括点赞
 * 1. 节目点赞   /bbq/app-bbq/user/like/add                  POST
 * 2. 取消赞     /bbq/app-bbq/user/like/cancel               POST
 * 3. 评论点赞/踩  /x/v2/reply/action                          POST
 */
public class FeedActions {

    public static void favourStory(long svid) {
        // Sends an empty query_id when the caller has none.
        favourStory(svid, "");
    }

    public static void favourStory(long svid, String query_id) {
        try {
            // A new FeedService proxy is created on every call, and a failed request is only
            // printed, so callers get no success signal.
            ApiServiceFactory.create(FeedService.class).inFavourStory(svid, query_id).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void unfavourStory(long svid) {
        unfavourStory(svid, "");
    }

    public static void unfavourStory(long svid, String query_id) {
        try {
            ApiServiceFactory.create(FeedService.class).cancelFavourStory(svid, query_id).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * oid, type, rpid and action are passed through unchanged as form fields of the reply action
     * endpoint.
     */
    public static void commentFavour(long oid, int type, long rpid, int action) {
        try {
            ApiServiceFactory.create(FeedService.class).commentFavourAction(oid, type, rpid, action).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadRecommendUsers(ApiCallback<RecommendListBean> callback) {
        ApiServiceFactory.create(FeedService.class)
                .getRecommendUserList()
                .enqueue(callback);
    }

    public static void loadFollowPageExp(ApiCallback<BBQFollowPageExpBean> callback) {
        // Passes an empty string as the first argument and the largest zoom level from ZoomLevels
        // as the second.
        ApiServiceFactory.create(FollowPageApiService.class)
                .getFollowPageExp(
                        "",
                        ZoomLevels.getInstance().getMaxLevel()
                )
                .enqueue(callback);
    }
}
