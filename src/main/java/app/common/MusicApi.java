/*
 * Declares the background-music endpoints, each keyed by a music id sent as the muid query
 * parameter. The video list is paged with a cursor string that the caller passes as cursor_next.
 */
package app.common;

import com.bilibili.bbq.bbq_biz_aggregation.music.bean.BgmBean;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicDetailInfo;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicVideoListBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface MusicApi {

    @GET("/qing/creator/bgm/detail")
    ApiCall<GeneralResponse<MusicDetailInfo>> getMusicDetail(@Query("muid") long muid);

    @GET("/qing/creator/bgm/getplayinfo")
    ApiCall<GeneralResponse<BgmBean>> getMusicPlayInfo(@Query("muid") long muid, @Query("quality") int quality);

    @GET("/qing/creator/bgm/videos")
    ApiCall<GeneralResponse<MusicVideoListBean>> getMusicVideos(@Query("muid") long musicId,
                                                                @Query("cursor_next") String cursorNext);

}
