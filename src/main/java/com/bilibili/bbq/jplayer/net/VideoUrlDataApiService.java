/*
 * Declares the video data endpoints: a paged video list, one video by svid, play URLs for a list
 * of cids, interaction stats by svid, and adding or cancelling a like. Every method passes through
 * the TrackingParams interceptor. The list and stats calls send access_key as a query parameter,
 * while the like calls send it as a form field in a POST. InteractionApi uses the stats and like
 * methods.
 */
package com.bilibili.bbq.jplayer.net;

import app.common.TrackingParams;

import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each method's path is resolved against this base URL, as in the other service interfaces here.
 */
@BaseUrl("https://bbq.example")
public interface VideoUrlDataApiService {

    /**
     * 获得视频列表
     *
     * @param num          每页个数
     * @param teens_enable 是否允许青少年播放
     * @param qualityLevel 清晰度
     * @param accessKey    access_key
     */
    @GET("/bbq/app-bbq/sv/list")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<List<BBQVideoUrlBean.VideoData>>> getVideoDetails(@Query("pagesize") int num,
                                                                              @Query("teens_enable") int teens_enable,
                                                                              @Query("qn") int qualityLevel,
                                                                              @Query(value = "access_key") String accessKey
    );

    /**
     * The response is typed as a list of VideoData, like getVideoDetails, even though it takes a
     * single svid.
     */
    @GET("/bbq/app-bbq/sv/detail")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<List<BBQVideoUrlBean.VideoData>>> getVideoBySvid(@Query("svid") long svid,
                                                                             @Query("query_id") String queryId,
                                                                             @Query("qn") int qualityLevel);

    /**
     * Retrofit sends each element of cids as its own cids query parameter, so a list of three ids
     * yields cids three times, and an empty list adds none.
     */
    @GET("/bbq/app-bbq/sv/playlist")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<List<BBQVideoUrlBean.VideoUrlBean>>> replaceVideoDetails(@Query("cids") List<String> cids,
                                                                                     @Query("qn") int qualityLevel,
                                                                                     @Query("pageName") String pageName);

    /**
     * 获得视频交互信息
     *
     * @param accessToken access_key
     * @param svid        每个视频的唯一id
     */
    @GET("/bbq/app-bbq/sv/stat")
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<List<BBQVideoInteractiveInfoBean>>> getVideoInteractiveInfo(@Query("access_key") String accessToken,
                                                                                            @Query("svid") String svid
    );

    /**
     * 添加点赞
     */
    @POST("/bbq/app-bbq/user/like/add")
    @FormUrlEncoded
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<Object>> toFavour(@Field("access_key") String accessToken,
                                              @Field("svid") long svid, @Field("query_id") String query_id);

    /**
     * 取消点赞
     */
    @POST("/bbq/app-bbq/user/like/cancel")
    @FormUrlEncoded
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<Object>> toUnFavour(@Field("access_key") String accessToken,
                                                @Field("svid") long svid, @Field("query_id") String query_id);

}
