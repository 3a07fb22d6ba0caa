/*
 * Declares three form-encoded POST endpoints for bullet comments: posting one at a playback offset
 * in milliseconds, and adding or cancelling a like by bullet id.
 */
package com.bilibili.bbq.jplayer.net;

import app.common.TrackingParams;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every path below is resolved against this base URL.
 */
@BaseUrl("https://bbq.example")
public interface BulletApiService {
    /**
     * 发送弹幕
     */
    @POST("/bbq/bullet/content/post")
    @FormUrlEncoded
    @RequestInterceptor(TrackingParams.class)
    ApiCall<GeneralResponse<Void>> postBullet(@Field("oid") long oid,
                                              @Field("mid") long mid,
                                              @Field("offset_ms") long offsetMs,
                                              @Field("content") String content,
                                              @Field("access_key") String access_key,
                                              @Field("query_id") String query_id);

    /**
     * Unlike postBullet, the two like calls have no TrackingParams interceptor and no access_key
     * field, only the bullet id.
     */
    @POST("/bbq/bullet/like/add")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> addBulletLike(@Field("bullet_id") long bulletId);

    @POST("/bbq/bullet/like/cancel")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> cancelBulletLike(@Field("bullet_id") long bulletId);
}
