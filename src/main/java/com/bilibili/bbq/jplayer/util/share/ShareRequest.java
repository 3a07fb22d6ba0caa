/*
 * Sends video actions to an HTTP API: collect and uncollect, wallpaper download, delete, unlike
 * and share reporting. Each static method reads ids from a ShareRequestParams and enqueues an
 * asynchronous ApiCall through one lazily created ShareApiService. All methods except
 * downloadWallpaper call the params' ShareResultListener: with true and the response data on
 * success, or false on error. ShareBean carries the response's share field and, only on the
 * collect error path, the Throwable.
 */
package com.bilibili.bbq.jplayer.util.share;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bilibili.okretro.call.ApiCall;
import common.ParamsMapBuilder;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;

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

    /**
     * isCollect picks the add or the cancel endpoint; both send obj_type 1. The cancel endpoint
     * takes its ids as a string, so the long is concatenated: 123 becomes "123".
     */
    public static void setCollect(boolean isCollect, @NonNull final ShareRequestParams params) {
        ApiCall<GeneralResponse<ShareBean>> call;
        if (isCollect) {
            call = getApiService().videoCollectCallback(params.videoId, 1, params.queryId);
        } else {
            call = getApiService().videoUncollectCallback(params.videoId + "", 1, params.queryId);
        }
        // Results arrive asynchronously. On success the listener gets true and the data, which may
        // be null.
        call.enqueue(new com.bilibili.okretro.ApiDataCallback<ShareBean>() {
            @Override
            public void onDataSuccess(@Nullable ShareBean data) {
                ShareBean bean = data;
                handleResult(bean);
            }

            public void handleResult(@Nullable ShareBean bean) {
                if (params.listener != null) {
                    params.listener.onResult(true, bean);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (params.listener != null) {
                    ShareBean bean = new ShareBean();
                    bean.t = t;
                    params.listener.onResult(false, bean);
                }
            }
        });
    }

    /**
     * download is sent as the action field. The response and any error are received, but
     * params.listener is never called here.
     */
    public static void downloadWallpaper(@NonNull final ShareRequestParams params, final int download) {
        getApiService().downloadAndWallpaperRepo(params.videoId, download, params.queryId).enqueue(new com.bilibili.okretro.ApiDataCallback<ShareBean>() {
            @Override
            public void onDataSuccess(@Nullable ShareBean data) {
                ShareBean bean = data;
                handleResult(bean);
            }

            public void handleResult(@Nullable ShareBean bean) {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Posts svid and query_id. The listener gets true with the data, or false with null.
     */
    public static void deleteVideo(@NonNull final ShareRequestParams params) {
        getApiService().videoDeleteCallback(params.videoId, params.queryId).enqueue(new com.bilibili.okretro.ApiDataCallback<ShareBean>() {
            @Override
            public void onDataSuccess(@Nullable ShareBean data) {
                ShareBean bean = data;
                handleResult(bean);
            }

            public void handleResult(@Nullable ShareBean bean) {
                if (params.listener != null) {
                    params.listener.onResult(true, bean);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (params.listener != null) {
                    params.listener.onResult(false, null);
                }
            }
        });
    }

    public static void unlikeVideo(@NonNull final ShareRequestParams params) {
        ApiCall<GeneralResponse<ShareBean>> call = getApiService().videoUnlikeCallback(params.videoId, params.queryId);
        call.enqueue(new com.bilibili.okretro.ApiDataCallback<ShareBean>() {
            @Override
            public void onDataSuccess(@Nullable ShareBean data) {
                ShareBean bean = data;
                handleResult(bean);
            }

            public void handleResult(@Nullable ShareBean bean) {
                if (params.listener != null) {
                    params.listener.onResult(true, bean);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (params.listener != null) {
                    params.listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * A null params returns before anything is sent. A zero createTime is filled with the current
     * time and written back into params, so sending the same params again keeps the first
     * timestamp.
     */
    public static void reportShare(@NonNull final ShareRequestParams params) {
        if (params == null) {
            return;
        }
        if (params.createTime == 0) {
            params.createTime = System.currentTimeMillis();
        }
        // ParamsMapBuilder turns these values into string query parameters for the GET request.
        // Params from the short constructors send an empty url and share_channel 0.
        Map<String, String> map = new ParamsMapBuilder()
                .put("svid", params.videoId)
                .put("url", params.shareUrl)
                .put("ctime", params.createTime)
                .put("share_channel", params.shareChannel)
                .put("query_id", params.queryId)
                .build();
        getApiService().shareCallback(map).enqueue(new com.bilibili.okretro.ApiDataCallback<ShareBean>() {
            @Override
            public void onDataSuccess(@Nullable ShareBean data) {
                ShareBean bean = data;
                handleResult(bean);
            }

            public void handleResult(@Nullable ShareBean bean) {
                if (params.listener != null) {
                    params.listener.onResult(true, bean);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (params.listener != null) {
                    params.listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * ServiceGenerator builds the implementation from the annotations on ShareApiService.
     */
    private static ShareApiService getApiService() {
        if (apiService == null) {
            apiService = ServiceGenerator.createService(ShareApiService.class);
        }
        return apiService;
    }


    /**
     * Paths are relative to the annotated base URL. Every endpoint posts form fields except
     * shareCallback, which sends a GET with a query map.
     */
    @BaseUrl("https://share-api.example")
    public interface ShareApiService {


        /**
         * Posts svid, action and query_id to the video-info collect path; downloadWallpaper
         * supplies the action value.
         */
        @FormUrlEncoded
        @POST("/qing/video/info/collect")
        ApiCall<GeneralResponse<ShareBean>> downloadAndWallpaperRepo(@Field("svid") long avid, @Field("action") int action, @Field("query_id") String qid);

        @FormUrlEncoded
        @POST("/qing/user/favorite/add")
        ApiCall<GeneralResponse<ShareBean>> videoCollectCallback(@Field("obj_id") long objId, @Field("obj_type") int objType, @Field("query_id") String qid);

        @FormUrlEncoded
        @POST("/qing/user/favorite/cancel")
        ApiCall<GeneralResponse<ShareBean>> videoUncollectCallback(@Field("obj_ids") String objId, @Field("obj_type") int objType, @Field("query_id") String qid);

        /**
         * 用户删除接口
         */
        @FormUrlEncoded
        @POST("/bbq/app-bbq/sv/del")
        ApiCall<GeneralResponse<ShareBean>> videoDeleteCallback(@Field("svid") long objId, @Field("query_id") String qid);

        @FormUrlEncoded
        @POST("/bbq/app-bbq/user/unlike")
        ApiCall<GeneralResponse<ShareBean>> videoUnlikeCallback(@Field("svid") long objId, @Field("query_id") String qid);

        /**
         * 用户分享上报接口
         */
        @GET("/bbq/app-bbq/share/callback")
        ApiCall<GeneralResponse<ShareBean>> shareCallback(@QueryMap Map<String, String> map);
    }

    /**
     * Response body: share is filled from the server's data, and t is set only by setCollect's
     * error path.
     */
    @Keep
    public static class ShareBean {
        public int share;

        public Throwable t;
    }

    /**
     * queryId is package-private while the other fields are public, so only code in this package
     * can read it after construction.
     */
    public static class ShareRequestParams {
        public long videoId;
        String queryId;
        /**
         * 分享url
         */
        public String shareUrl;
        /**
         * 分享渠道
         */
        public int shareChannel;
        /**
         * 分享createTime
         */
        public long createTime;

        public ShareResultListener listener;

        /**
         * The short constructors leave shareUrl empty and shareChannel 0. They suit collect,
         * delete and unlike, which never send those fields.
         */
        public ShareRequestParams(long videoId, String queryId) {
            this(videoId, "", 0, queryId, null);
        }

        public ShareRequestParams(long videoId, String queryId, ShareResultListener listener) {
            this(videoId, "", 0, queryId, listener);
        }

        public ShareRequestParams(long videoId, String shareUrl, int shareChannel, String queryId, ShareResultListener listener) {
            this.videoId = videoId;
            this.shareUrl = shareUrl;
            this.shareChannel = shareChannel;
            this.queryId = queryId;
            this.listener = listener;
        }
    }

    /**
     * isOK is true whenever the server call succeeded, even when data is null, so listeners must
     * check data.
     */
    public interface ShareResultListener {
        void onResult(boolean isOK, ShareBean data);
    }


}
