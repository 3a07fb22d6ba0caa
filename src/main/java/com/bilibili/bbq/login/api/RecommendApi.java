/*
 * Declares two calls on the same base URL: a GET returning the new-user recommendation list, and a
 * form-encoded POST that follows several accounts in one request.
 */
package com.bilibili.bbq.login.api;

import androidx.annotation.Keep;

import com.bilibili.bbq.login.bean.RecommendListBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

@BaseUrl("https://api.example")
@Keep
public interface RecommendApi {
    @GET("/qing/feed/user/new_user")
    ApiCall<GeneralResponse<RecommendListBean>> getRecommendList();

    /**
     * up_mids is a single string, so the caller must join the ids itself.
     */
    @POST("/qing/user/follow/batch")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> postMultiFollow(@Field("up_mids") String up_uids);
}
