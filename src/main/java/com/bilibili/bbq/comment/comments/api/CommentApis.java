/*
 * Declares the comment endpoints as an interface that ApiServiceFactory turns into a service. The
 * two list queries are GETs whose parameters go in a query map, while add, delete and like are
 * form-encoded POSTs whose parameters go in form fields. Every call returns an ApiCall of
 * GeneralResponse wrapping the payload, with Void where no data is read back. Only adding a
 * comment passes through the TrackingParams request interceptor.
 */
package com.bilibili.bbq.comment.comments.api;

import app.common.TrackingParams;

import com.bilibili.bbq.comment.comments.model.CommentListBean;
import com.bilibili.bbq.comment.comments.model.CommentRidBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Each relative path below is resolved against this base URL.
 */
@BaseUrl("https://service.example")
public interface CommentApis {

    /**
     * 获取一级评论列表
     */
    @GET("/qing/comment/v1/list")
    ApiCall<GeneralResponse<CommentListBean>> getPrimaryCommentList(@QueryMap Map<String, String> params);

    /**
     * 获取二级评论列表
     */
    @GET("/qing/comment/v1/sublist")
    ApiCall<GeneralResponse<CommentListBean>> getSecondaryCommentList(@QueryMap Map<String, String> params);

    /**
     * 提交评论
     */
    @FormUrlEncoded
    @RequestInterceptor(TrackingParams.class)
    @POST("/qing/comment/v1/add")
    ApiCall<GeneralResponse<CommentRidBean>> addComment(@FieldMap Map<String, String> params);

    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("/qing/comment/v1/del")
    ApiCall<GeneralResponse<Void>> delComment(@FieldMap Map<String, String> params);

    /**
     * 喜欢评论
     */
    @FormUrlEncoded
    @POST("/qing/comment/v1/like")
    ApiCall<GeneralResponse<Void>> likeComment(@FieldMap Map<String, String> params);
}
