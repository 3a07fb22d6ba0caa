/*
 * Calls VideoUrlDataApiService through ApiServiceFactory and enqueues each call with an
 * ApiCallback that stores its outcome in an AtomicReference. AppTest's await then reads that
 * reference before the asserts run. The server that AppTest provides is the base of the feed's
 * media urls.
 */
package com.bilibili.okretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.ApiCallback;
import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home feed's service through ApiServiceFactory and ApiCall, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedApiTest extends AppTest {
    @Test
    public void firstPageOfTheHomeFeedComesFromTheStandIn() throws Exception {
        AtomicReference<List<BBQVideoUrlBean.VideoData>> page = new AtomicReference<>();
        ApiServiceFactory.create(VideoUrlDataApiService.class).getVideoDetails(5, 0, 32, "ak-1001")
                .enqueue(new ApiCallback<List<BBQVideoUrlBean.VideoData>>() {
                    @Override
                    public void onDataSuccess(List<BBQVideoUrlBean.VideoData> data) {
                        page.set(data);
                    }
                });
        List<BBQVideoUrlBean.VideoData> videos = await(page);
        assertEquals(5, videos.size());
        BBQVideoUrlBean.VideoData first = videos.get(0);
        assertEquals(5001, first.mSvid);
        assertEquals("阿木", first.userInfo.mName);
        assertTrue(first.videoUrl.fileInfos.get(0).url.startsWith(server.url() + "/media/"));
        assertEquals(1, first.followState);
    }

    @Test
    public void nonZeroCodeReachesTheErrorPath() throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        ApiServiceFactory.create(VideoUrlDataApiService.class).toFavour(null, 5001, "q5001")
                .enqueue(new ApiCallback<Object>() {
                    @Override
                    public void onDataSuccess(Object data) {
                        // A success is stored as an AssertionError, so the instanceof check below
                        // fails.
                        error.set(new AssertionError("success"));
                    }

                    @Override
                    public void onError(Throwable t) {
                        error.set(t);
                    }
                });
        Throwable t = await(error);
        assertTrue(t instanceof BiliApiException);
        assertEquals(-101, ((BiliApiException) t).mCode);
    }
}
