/*
 * Declares the two favorites endpoints: a paged list fetch and a form-encoded removal. Each
 * returns an ApiCall around GeneralResponse, so callers enqueue it and receive the unwrapped
 * payload in an ApiCallback.
 */
package com.bilibili.bbq.space.favor.api;

import com.bilibili.bbq.space.favor.api.bean.FavorListBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://video-api.example")
public interface FavorApis {

    @GET("/qing/user/favorite/list")
    ApiCall<GeneralResponse<FavorListBean>> getFavorList(@Query("cursor_next") String cursorNext, @Query("obj_type") int source);

    /**
     * Form-encoded, so obj_ids and obj_type go in the POST body rather than the query string.
     */
    @FormUrlEncoded
    @POST("/qing/user/favorite/cancel")
    ApiCall<GeneralResponse<Void>> removeFromFavor(@Field("obj_ids") String voteIds, @Field("obj_type") int sourceType);
}
