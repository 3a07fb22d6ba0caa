/*
 * Declares four cursor-paged GET endpoints: topic detail, an uploader's videos, keyword search and
 * an uploader's liked videos. All return FollowVideoPageBean and pass through the TrackingParams
 * interceptor. Each takes cursor_prev and cursor_next; VideoListLoader fills one and passes null
 * for the other, which Retrofit leaves out of the URL, so one request pages in one direction. The
 * space and liked lists also take up_mid and a qn quality value, and search sends highlight as an
 * int that the loader always sets to 1.
 */
package com.bilibili.bbq.jplayer.net;

import app.common.TrackingParams;

import com.bilibili.bbq.jplayer.bean.FollowVideoPageBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * All four methods share this base URL and return the same page type, so VideoListLoader can hand
 * any of them the same ApiCallback.
 */
@BaseUrl("https://bbq.example")
public interface VideoListApiService {

    /**
     * 话题模块
     */
    @GET("/bbq/app-bbq/topic/detail")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<FollowVideoPageBean>> getTopicDetail(@Query("topic_id") long topicId,
                                                                 @Query("cursor_prev") String cursorPrev,
                                                                 @Query("cursor_next") String cursorNext);


    /**
     * 个人空间模块(投稿视频)
     */
    @GET("/bbq/app-bbq/space/sv/list")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<FollowVideoPageBean>> getSpaceVideos(@Query("cursor_prev") String cursorPrev,
                                                                 @Query("cursor_next") String cursorNext,
                                                                 @Query("up_mid") long upMid,
                                                                 @Query("qn") int qn);


    /**
     * 搜索模块
     *
     * @param queryStr   搜索关键字
     * @param hightLight 是否需要结果高亮显示
     */
    @GET("/bbq/app-bbq/search/sv")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<FollowVideoPageBean>> searchVideos(@Query("keyword") String queryStr,
                                                               @Query("cursor_prev") String cursor_prev,
                                                               @Query("cursor_next") String cursor_next,
                                                               @Query("highlight") int hightLight);


    /**
     * 喜欢视频列表
     */
    @GET("/bbq/app-bbq/user/like/list")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<FollowVideoPageBean>> getLikedVideos(@Query("cursor_prev") String cursorPrev,
                                                                 @Query("cursor_next") String cursorNext,
                                                                 @Query("up_mid") long upMid,
                                                                 @Query("qn") int qn);




}
