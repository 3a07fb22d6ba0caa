/*
 * Declares two retention calls. A GET fetches the currently effective activity, parsed into
 * ActivityInfoBean. A form POST commits a video-play task by its task_id and is answered with
 * CommitResultBean.
 */
package com.bilibili.bbq.growth.network;

import com.bilibili.bbq.growth.bean.retention.ActivityInfoBean;
import com.bilibili.bbq.growth.bean.retention.CommitResultBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

@BaseUrl("https://bbq.example")
public interface RetentionApiService {

    @GET("/qing/activation/activity/now_effective")
    ApiCall<GeneralResponse<ActivityInfoBean>> requestActivityInfo();

    @FormUrlEncoded
    @POST("/qing/activation/task/video_play/commit")
    ApiCall<GeneralResponse<CommitResultBean>> commit(@Field("task_id") long taskId);

}
