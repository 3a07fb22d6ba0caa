/*
 * Declares the endpoints for reading and changing push notification settings. The read returns
 * every notice type with its on/off flag, and the update sends one notice type with its flag as a
 * form-encoded post.
 */
package com.bilibili.bbq.space.api;

import com.bilibili.okretro.call.ApiCall;
import com.bilibili.bbq.space.bean.PushConfigBean;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

@BaseUrl("https://api.example")
public interface NotificationApiService {
    /**
     * 获取开启的推送配置
     */
    @GET("/bbq/app-bbq/push/config")
    public ApiCall<GeneralResponse<PushConfigBean>> getPushConfig();


    /**
     * 更新开启的推送配置
     */
    @POST("/bbq/app-bbq/push/config/update")
    @FormUrlEncoded
    public ApiCall<GeneralResponse<Object>> updatePushConfig(@Field("notice_type") int noticeType, @Field
            ("allow_push") boolean allowPush);
}
