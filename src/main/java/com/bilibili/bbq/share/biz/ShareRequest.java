/*
 * Static helpers that send share-panel actions for a video to the server: collect and uncollect, a
 * download/wallpaper action, delete, unlike, and recording a share. Each call is queued
 * asynchronously through one shared API service, which is created on first use. When
 * params.callback is set, success passes true with the server's bean. Failure passes false, with a
 * null bean in every method except collectVideo, which sends a bean holding the error. A null
 * callback means the outcome is not reported.
 */
package com.bilibili.bbq.share.biz;

import androidx.annotation.Keep;

import app.common.ParamsBuilder;

import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class ShareRequest {
    /**
     * Created by the first getApiService call and reused by every later request.
     */
    private static ShareApiService apiService;

    public static void collectVideo(final boolean isCollect, final ShareParams params) {
        ApiCall<GeneralResponse<ShareBean>> obs;
        if (isCollect) {
            // Collecting sends the id as a long in obj_id, while uncollecting sends it as a string
            // in obj_ids. Both send obj_type 1.
            obs = getApiService().videoCollectCallback(params.videoId, 1, params.queryId);
        } else {
            obs = getApiService().videoUncollectCallback("" + params.videoId, 1, params.queryId);
        }
        obs.enqueue(new ApiCallback<ShareBean>() {
            @Override
            public void onDataSuccess(ShareBean data) {
                handleResult(data);
            }

            @Override
            public void onError(Throwable e) {
                // The failure bean carries the Throwable, so the caller can inspect the cause
                // while success is false.
                if (params.callback != null) {
                    ShareBean bean = new ShareBean();
                    bean.error = e;
                    params.callback.onResult(false, bean);
                }
            }

            public void handleResult(ShareBean bean) {
                if (params.callback != null) {
                    params.callback.onResult(true, bean);
                }
            }

        });
    }

    /**
     * Posts the video id, the given action value and the query id to the download/wallpaper
     * endpoint.
     */
    public static void downloadWallpaper(final ShareParams params, int action) {
        getApiService().downloadAndWallpaperRepo(params.videoId, action, params.queryId).enqueue(new ApiCallback<ShareBean>() {
            @Override
            public void onDataSuccess(ShareBean data) {
                handleResult(data);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleResult(ShareBean bean) {
            }

        });
    }

    /**
     * 删除视频
     */
    public static void deleteVideo(final ShareParams params) {
        getApiService().videoDeleteCallback(params.videoId, params.queryId).enqueue(new ApiCallback<ShareBean>() {
            @Override
            public void onDataSuccess(ShareBean data) {
                handleResult(data);
            }

            @Override
            public void onError(Throwable e) {
                if (params.callback != null) {
                    // Delete, unlike and share all report failures with a null bean, unlike
                    // collectVideo.
                    params.callback.onResult(false, null);
                }
            }

            public void handleResult(ShareBean bean) {
                if (params.callback != null) {
                    params.callback.onResult(true, bean);
                }
            }

        });
    }

    /**
     * 对视频取消点赞
     */
    public static void unlikeVideo(final ShareParams params) {
        getApiService().videoUnlikeCallback(params.videoId, params.queryId).enqueue(new ApiCallback<ShareBean>() {
            @Override
            public void onDataSuccess(ShareBean data) {
                handleResult(data);
            }

            @Override
            public void onError(Throwable e) {
                if (params.callback != null) {
                    params.callback.onResult(false, null);
                }
            }

            public void handleResult(ShareBean bean) {
                if (params.callback != null) {
                    params.callback.onResult(true, bean);
                }
            }

        });
    }

    public static void shareVideo(final ShareParams params) {
        // A null params object is ignored, and no callback runs.
        if (params == null) {
            return;
        }
        // A createTime of 0 means "use the send time". For example, ShareParams built by
        // OperateCallbackWrapper pass 0 and are stamped here with the current epoch milliseconds.
        if (params.createTime == 0) {
            params.createTime = System.currentTimeMillis();
        }
        // Sent as query parameters. ctime is params.createTime, and share_channel is the
        // numeric channel type.
        Map<String, String> shareParams = new ParamsBuilder().put("svid", params.videoId)
                .put("url", params.url).put("ctime", params.createTime)
                .put("share_channel", params.shareChannel).put("query_id", params.queryId)
                .getParams();
        // All five values go out as query parameters of a GET request, built by ParamsBuilder.
        getApiService().shareCallback(shareParams).enqueue(new ApiCallback<ShareBean>() {
            @Override
            public void onDataSuccess(ShareBean data) {
                handleResult(data);
            }

            @Override
            public void onError(Throwable e) {
                if (params.callback != null) {
                    params.callback.onResult(false, null);
                }
            }

            public void handleResult(ShareBean bean) {
                if (params.callback != null) {
                    params.callback.onResult(true, bean);
                }
            }

        });
    }

    /**
     * Lazily creates the service through ApiServiceFactory and caches it in the static field.
     */
    private static ShareApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.create(ShareApiService.class);
        }
        return apiService;
    }


    @BaseUrl("https://share-api.example")
    public interface ShareApiService {

        /**
         * 收藏
         */
        @FormUrlEncoded
        @POST("/qing/user/favorite/add")
        ApiCall<GeneralResponse<ShareBean>> videoCollectCallback(@Field("obj_id") long videoId,
                                                                 @Field("obj_type") int type,
                                                                 @Field("query_id") String queryId);

        @FormUrlEncoded
        @POST("/qing/user/favorite/cancel")
        ApiCall<GeneralResponse<ShareBean>> videoUncollectCallback(@Field("obj_ids") String videoId,
                                                                   @Field("obj_type") int type,
                                                                   @Field("query_id") String queryId);

        @FormUrlEncoded
        @POST("/qing/video/info/collect")
        ApiCall<GeneralResponse<ShareBean>> downloadAndWallpaperRepo(@Field("svid") long videoId,
                                                                     @Field("action") int type,
                                                                     @Field("query_id") String queryId);

        /**
         * 删除视频
         */
        @FormUrlEncoded
        @POST("/bbq/app-bbq/sv/del")
        ApiCall<GeneralResponse<ShareBean>> videoDeleteCallback(@Field("svid") long videoId,
                                                                @Field("query_id") String queryId);

        /**
         * 对视频取消点赞
         */
        @FormUrlEncoded
        @POST("/bbq/app-bbq/user/unlike")
        ApiCall<GeneralResponse<ShareBean>> videoUnlikeCallback(@Field("svid") long videoId,
                                                                @Field("query_id") String queryId);

        @GET("/bbq/app-bbq/share/callback")
        ApiCall<GeneralResponse<ShareBean>> shareCallback(@QueryMap Map<String, String> params);
    }

    /**
     * The share value is what OperateCallbackWrapper passes to onShareCompleted. The error field
     * is set only on collectVideo's failure path.
     */
    @Keep
    public static class ShareBean {
        public int share;
        public Throwable error;
    }

    /**
     * success is true only when the data callback fired; the bean may be null in either case.
     */
    public interface ResultCallback {
        void onResult(boolean success, ShareBean bean);
    }

    /**
     * Carries a request's inputs and its result callback. queryId is package-private, so only code
     * in this package can read it.
     */
    public static class ShareParams {

        public long videoId;   //分享视频的视频ID
        public String url;//复制链接分享的数据
        public int shareChannel;//分享渠道类型
        /**
         * 0 tells shareVideo to fill in the current time in milliseconds.
         */
        public long createTime;
        String queryId;

        public ResultCallback callback;

        /**
         * The short constructors set the url to empty and the channel to 0, and suit requests that
         * send neither field.
         */
        public ShareParams(long videoId, String queryId) {
            this(videoId, "", 0, queryId, null);
        }

        public ShareParams(long videoId, String queryId, ResultCallback callback) {
            this(videoId, "", 0, queryId, callback);
        }

        public ShareParams(long videoId, String url, int shareChannel, String queryId, ResultCallback callback) {
            this.videoId = videoId;
            this.url = url;
            this.shareChannel = shareChannel;
            this.queryId = queryId;
            this.callback = callback;
        }
    }

}
