/*
 * Declares the report endpoints: a GET that loads the report type configuration and a form-encoded
 * POST that submits a report. Both return an ApiCall wrapping GeneralResponse, and the report call
 * returns no payload.
 */
package com.bilibili.bbq.report.repository;

import com.bilibili.okretro.call.ApiCall;

import com.bilibili.bbq.report.bean.ReportTypeBean;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

@BaseUrl("https://app.example")
public interface ReportService {
    @GET("/bbq/app-bbq/report/config")
    ApiCall<GeneralResponse<ReportTypeBean>> getReportTypeList();

    /**
     * Every parameter is primitive, so all six form fields are always sent and none can be left
     * out by passing null.
     */
    @FormUrlEncoded
    @POST("/bbq/app-bbq/report/report")
    ApiCall<GeneralResponse<Void>> report(@Field("type") int type, @Field("up_mid") long upMid,
                                          @Field("svid") long svid, @Field("rpid") long rpid,
                                          @Field("danmu") long danMu, @Field("reason") int reason
                                          );

}
