package com.bilibili.okretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.common.ApiCallback;
import com.bilibili.api.BiliApiException;
import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/**
 * The home feed's service through ApiServiceFactory and ApiCall, against the backend stand-in.
 * Waits in src/test/pending until VideoUrlDataApiService and its beans are in the build (they need
 * Statistics, RelationHelper, OfficialInfoBean); then it moves to src/test/java.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFeedApiTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void configure() {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            public String getAppKey() { return "Mozilla/5.0 BBQDroid/3.3.0.00 "; }
            public String getAppSecret() { return "test"; }
            public String getSignSeed() { return "android_bbq"; }
            public int getVersionCode() { return 30300000; }
            public String getHost() { return "online"; }
            public String getChannel() { return "3.3.0.00"; }
        });
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void firstPageOfTheHomeFeedComesFromTheStandIn() throws Exception {
        configure();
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
        configure();
        AtomicReference<Throwable> error = new AtomicReference<>();
        ApiServiceFactory.create(VideoUrlDataApiService.class).toFavour(null, 5001, "q5001")
                .enqueue(new ApiCallback<Object>() {
                    @Override
                    public void onDataSuccess(Object data) {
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
