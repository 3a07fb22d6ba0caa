/*
 * Declares the HTTP endpoints of the notification center, each returning an ApiCall that wraps a
 * GeneralResponse. A GET returns the tab overview. A second GET returns one page of notices for a
 * notice type, where cursor_next carries the paging cursor. A form-encoded POST deletes a single
 * notice by its id.
 */
package com.bilibili.bbq.notification.api;

import com.bilibili.bbq.notification.api.bean.CommonNotificationListBean;
import com.bilibili.bbq.notification.api.bean.NotificationTabBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface NotificationApis {

    /**
     * 消息列表Tab
     */
    @GET("/bbq/app-bbq/notice/center/overview")
    ApiCall<GeneralResponse<NotificationTabBean>> getNotificationTabs();

    /**
     * 消息列表
     * @param type 消息类型
     * @param next 翻页用参数
     */
    @GET("/bbq/app-bbq/notice/center/list")
    ApiCall<GeneralResponse<CommonNotificationListBean>> getNotificationList(@Query("notice_type")int type, @Query("cursor_next") String next);

    /**
     *  删除消息的接口
     * @param noticeId 消息id
     */
    @FormUrlEncoded
    @POST("/bbq/app-bbq/notice/center/del")
    ApiCall<GeneralResponse<Void>> deleteNotification(@Field("notice_id") long noticeId);
}
