/*
 * Retrofit-style interface for the feed endpoints that FeedActions calls. Relative paths resolve
 * against the BaseUrl annotation, and each method returns an ApiCall wrapping a GeneralResponse.
 */
package com.bilibili.bbq.feed.repository;

import com.bilibili.bbq.login.bean.RecommendListBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 节目操作，包括点赞
 * 1. 节目点赞   /bbq/app-bbq/user/like/add                  POST
 * 2. 取消赞     /bbq/app-bbq/user/like/cancel               POST
 * 3. 评论点赞/踩  /x/v2/reply/action                          POST
 */
@BaseUrl("https://app.video.example")
public interface FeedService {
    /**
     * Form-encoded POST, so svid and query_id travel as body fields rather than query parameters.
     */
    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/like/add")
    ApiCall<GeneralResponse<Void>> inFavourStory(@Field("svid") long svid, @Field("query_id") String query_id);

    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/like/cancel")
    ApiCall<GeneralResponse<Void>> cancelFavourStory(@Field("svid") long svid, @Field("query_id") String query_id);

    /**
     * An absolute URL here bypasses the base URL, so this request goes to a different host than
     * the other endpoints.
     */
    @FormUrlEncoded
    @POST("https://api.video.example/x/v2/reply/action")
    ApiCall<GeneralResponse<Void>> commentFavourAction(@Field("oid") long oid, @Field("type") int type, @Field("rpid") long rpid,
                                                       @Field("action") int action);

    /**
     * Plain GET with no parameters, whose payload is a RecommendListBean.
     */
    @GET("/qing/feed/follow_page/rcmd_user")
    ApiCall<GeneralResponse<RecommendListBean>> getRecommendUserList();
}
