/*
 * Declares one form-encoded POST that sends an int type field to the lottery register path and
 * returns a GeneralResponse with no typed body.
 */
package com.bilibili.bbq.growth.network;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://bbq.example")
public interface LotteryApiService {
    @FormUrlEncoded
    @POST("/qing/growth/web/lottery/register")
    ApiCall<GeneralResponse> registerLottery(@Field("type") int type);
}
