/*
 * Static helpers that build a MusicApi service on each call and enqueue one request. Results reach
 * the callback asynchronously rather than being returned.
 */
package app.common;

import com.bilibili.bbq.bbq_biz_aggregation.music.bean.BgmBean;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicDetailInfo;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicVideoListBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class MusicApiClient {

    public static void loadMusicVideos(long musicId, String cursorNext, ApiCallback<MusicVideoListBean> callback) {
        ApiServiceFactory.create(MusicApi.class).getMusicVideos(musicId, cursorNext)
                .enqueue(callback);
    }

    public static void loadMusicDetail(long musicId, ApiCallback<MusicDetailInfo> callback) {
        ApiServiceFactory.create(MusicApi.class).getMusicDetail(musicId)
                .enqueue(callback);
    }

    /**
     * Always requests quality 2; callers cannot choose another.
     */
    public static void loadBgmInfo(long id, ApiCallback<BgmBean> callback) {
        ApiServiceFactory.create(MusicApi.class).getMusicPlayInfo(id, 2)
                .enqueue(callback);
    }
}
