/*
 * Retrofit declarations for the favorites endpoints: a form POST that cancels favorites and a GET
 * that returns one page of favorites, both scoped by an integer object type.
 */
package com.bilibili.bbq.favor.api;

import base.ApiCall;

import com.bilibili.bbq.favor.api.bean.FavorListBean;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl(a = "https://api.example")
public interface FavorApis {

    @FormUrlEncoded
    @POST("/qing/user/favorite/cancel")
    ApiCall<GeneralResponse<Void>> removeFromFavor(@Field("obj_ids") String obj_ids, @Field("obj_type") int obj_type);

    @GET("/qing/user/favorite/list")
    ApiCall<GeneralResponse<FavorListBean>> getFavorList(@Query("cursor_next") String cursor_next, @Query("obj_type") int obj_type);
}
