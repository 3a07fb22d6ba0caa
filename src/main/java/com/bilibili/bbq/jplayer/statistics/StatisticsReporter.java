/*
 * Sends one playback statistics record per call and only logs failures. report stamps the bean
 * with the current time, flattens its fields into a query map through buildParams, picks the
 * short- or long-video endpoint from isLongVideo, and enqueues the call asynchronously. The
 * CollectService proxy is created lazily and kept in a static field shared by all calls. A
 * successful response is ignored; on failure the error is reduced to a short label and passed with
 * the request URL to ApiErrorReporter.
 */
package com.bilibili.bbq.jplayer.statistics;

import app.common.ApiErrorReporter;
import app.common.ParamsBuilder;
import app.common.TrackingParams;

import com.bilibili.api.BiliApiException;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import java.io.IOException;
import java.util.Map;

import retrofit2.HttpException;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 视频播放数据上报
 */
public class StatisticsReporter {

    /**
     * Cached service proxy, created on the first getService call and reused for every later
     * report.
     */
    private static CollectService service;

    private static CollectService getService() {
        if (service == null) {
            service = ApiServiceFactory.create(CollectService.class);
        }
        return service;
    }

    /**
     * A null bean is dropped silently, so nothing is sent and nothing is logged.
     */
    public static void report(VideoStatisticsBean statisticsBean) {
        if (statisticsBean == null) {
            return;
        }
        // ts is overwritten with the send time here, so a value the caller set beforehand is never
        // sent.
        statisticsBean.ts = System.currentTimeMillis();
        Map<String, String> params = buildParams(statisticsBean);
        ApiCall<GeneralResponse<Void>> call;
        // isLongVideo only chooses the endpoint; it is not one of the query parameters built
        // above.
        if (statisticsBean.isLongVideo) {
            call = getService().collectLongVideo(params);
        } else {
            call = getService().collect(params);
        }
        // enqueue returns at once; the callback runs when the request finishes, so report never
        // blocks the caller.
        call.enqueue(new ApiCallback<Void>() {

            @Override
            public void onDataSuccess(Void data) {
            }

            @Override
            public void onError(Throwable t) {
                // The checks run in this order and the first match wins, so an HTTP 404 becomes
                // "HttpException:404", a network failure becomes "IOException", and any other
                // throwable becomes "unknown".
                String log;
                if (t instanceof HttpException) {
                    log = "HttpException:" + ((HttpException) t).code();
                } else if (t instanceof IOException) {
                    log = "IOException";
                } else if (t instanceof BiliApiException) {
                    log = "BiliApiException:" + ((BiliApiException) t).mCode;
                } else {
                    log = "unknown";
                }
                // call is assigned exactly once in the if/else above, so it is effectively final
                // and can be read inside this anonymous class; its request URL carries the query
                // map.
                ApiErrorReporter.reportApiError(call.request().url().toString(), log);
            }
        });
    }

    /**
     * Sends eight keys taken from the bean's public fields.
     */
    private static Map<String, String> buildParams(VideoStatisticsBean statisticsBean) {
        return newParamsBuilder()
                .put("query_id", statisticsBean.queryId)
                .put("mid", statisticsBean.mid)
                .put("buvid", statisticsBean.buvid)
                .put("svid", statisticsBean.svid)
                .put("data_type", statisticsBean.dataType)
                .put("duration", statisticsBean.duration)
                .put("total_duration", statisticsBean.totalDuration)
                .put("ts", statisticsBean.ts)
                .getParams();
    }

    private static ParamsBuilder newParamsBuilder() {
        return new ParamsBuilder();
    }

    /**
     * Both endpoints are plain GET requests with the parameters in the query string, both pass
     * through the TrackingParams interceptor, and both expect a GeneralResponse with no data.
     */
    @BaseUrl("https://api.example")
    public interface CollectService {

        @RequestInterceptor(TrackingParams.class)
        @GET("/bbq/app-bbq/data/collect")
        ApiCall<GeneralResponse<Void>> collect(@QueryMap Map<String, String> params);

        @RequestInterceptor(TrackingParams.class)
        @GET("/qing/video/play/lv_collect")
        ApiCall<GeneralResponse<Void>> collectLongVideo(@QueryMap Map<String, String> params);
    }
}
