/*
 * Retrofit declarations for growth endpoints: fetching the activity configuration, registering for
 * a lottery with a contact type, and a lottery check-in sending a view string and a start value.
 */
package com.bilibili.bbq.growth.network;

import com.bilibili.okretro.call.ApiCall;

import com.bilibili.bbq.growth.bean.ActivityConfigBean;
import com.bilibili.bbq.growth.bean.LotteryCheckInBean;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

@BaseUrl("https://api.example")
public interface GrowthApiService {


    @GET("/qing/growth/activity/config")
    ApiCall<GeneralResponse<ActivityConfigBean>> requestActivityConfig();

    @FormUrlEncoded
    @POST("/qing/growth/web/lottery/register")
    ApiCall<GeneralResponse> lotteryRegister(@Field("type") int contactType);


    @FormUrlEncoded
    @POST("/qing/growth/lottery/checkin")
    ApiCall<GeneralResponse<LotteryCheckInBean>> lotteryCheckIn(@Field("view") String view, @Field("start") long start);

}
