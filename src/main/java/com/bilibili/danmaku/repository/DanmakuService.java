/*
 * Declares the danmaku HTTP endpoints that ApiServiceFactory turns into a proxy for
 * DanmakuRepository. Every method returns an ApiCall whose body is a GeneralResponse wrapping the
 * payload type. GET methods send their arguments as query parameters. POST methods are
 * form-encoded and send theirs as fields.
 */
package com.bilibili.danmaku.repository;

import com.bilibili.danmaku.bean.DanmakuBean;
import com.bilibili.danmaku.bean.DanmakuBlockAddResult;
import com.bilibili.danmaku.bean.DanmakuBlockInfoWrapperBean;
import com.bilibili.danmaku.bean.DanmakuBlockWordList;
import com.bilibili.danmaku.bean.DanmakuListBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface DanmakuService {

    /**
     * oid carries the content id; start_ms and end_ms bound the requested window.
     */
    @GET("/bbq/bullet/content/get")
    ApiCall<GeneralResponse<List<DanmakuBean>>> getDanmakuList(@Query("oid") long cid, @Query("start_ms") long startTime, @Query("end_ms") long endTime);

    /**
     * cursor_next is a String and is forwarded without checks.
     */
    @GET("/bbq/bullet/content/list")
    ApiCall<GeneralResponse<DanmakuListBean>> getAllDanmakuList(@Query("oid") long cid, @Query("cursor_next") String cursorNext);

    @GET("/bbq/bullet/filter/config/get")
    ApiCall<GeneralResponse<DanmakuBlockInfoWrapperBean>> getDanmakuBlockStatus();

    @FormUrlEncoded
    @POST("/bbq/bullet/filter/config/update")
    ApiCall<GeneralResponse<Void>> updateDanmakuBlockStatus(@Field("type") int blockType, @Field("state") int blockStatus);

    /**
     * The block word is sent as the single field content.
     */
    @FormUrlEncoded
    @POST("/bbq/bullet/filter/word/add")
    ApiCall<GeneralResponse<DanmakuBlockAddResult>> addDanmakuBlock(@Field("content") String blockWord);

    @FormUrlEncoded
    @POST("/bbq/bullet/filter/word/del")
    ApiCall<GeneralResponse<Void>> deleteDanmakuBlock(@Field("filter_id") long id);

    @GET("/bbq/bullet/filter/word/get")
    ApiCall<GeneralResponse<DanmakuBlockWordList>> getDanmakuBlockList();

    /**
     * Like, cancel-like and delete all identify a danmaku by the same bullet_id field.
     */
    @FormUrlEncoded
    @POST("/bbq/bullet/like/add")
    ApiCall<GeneralResponse<Void>> likeDanmaku(@Field("bullet_id") long danmakuId);

    @FormUrlEncoded
    @POST("/bbq/bullet/like/cancel")
    ApiCall<GeneralResponse<Void>> dislikeDanmaku(@Field("bullet_id") long danmakuId);

    @FormUrlEncoded
    @POST("/bbq/bullet/content/del")
    ApiCall<GeneralResponse<Void>> deleteDanmaku(@Field("bullet_id") long danmakuId);
}
