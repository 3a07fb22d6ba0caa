package com.bilibili.bbq.bbq_biz_aggregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.NeuronConfig;
import app.common.NeuronLogger;
import app.common.NeuronManager2;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppContext;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity;
import com.bilibili.bbq.bbq_biz_aggregation.topic.TopicListActivity;
import com.bilibili.bbq.environ.helper.ImageQualityHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.LoaderConfig;
import com.bilibili.lib.router.ModuleAggregation;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/**
 * The topic, music and effect pages: each route opens its page, which loads its header and its
 * video list from the backend stand-in and shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AggregationPagesTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the route as the app does (config and router as its start sets them up). */
    private static Activity open(String uri, String key, long id, Class<? extends Activity> page) {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            public String getAppKey() { return "Mozilla/5.0 BBQDroid/3.3.0.00 "; }
            public String getAppSecret() { return "test"; }
            public String getSignSeed() { return "android_bbq"; }
            public int getVersionCode() { return 30300000; }
            public String getHost() { return "online"; }
            public String getChannel() { return "3.3.0.00"; }
        });
        Application app = RuntimeEnvironment.getApplication();
        AppContext.attach(app);
        AccountService.getInstance().init(app);
        NeuronLogger.init(app, new NeuronManager2.NeuronDelegate() {
            public String getAppId() { return "qing"; }
            public void log(int priority, String message) { }
            public String getDeviceId() { return "device-1"; }
            public String getMid() { return "prod"; }
            public int getAppState() { return 10; }
            public long getTimeOffset() { return 0; }
            public NeuronConfig getTrafficConfig() { return new NeuronConfig.Builder().build(); }
            public String getAppVersion() { return "7"; }
            public String getChannel() { return "master"; }
            public int getBuild() { return 30300000; }
            public int getPlatform() { return 3; }
            public String getOsVersion() { return "15"; }
        });
        ImageLoader.getInstance().initWithConfig(app, new LoaderConfig.Builder()
                .setEnabledSupplier(new ImageQualityHelper.ImageQualitySupplier()).build());
        Router.getGlobal().init(app);
        Router.getGlobal().installModules(new ModuleAggregation());
        Router.getGlobal().with(app).withLong(key, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open(uri);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static int listed(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Opens the page's route and waits until it shows the header's title and the videos. */
    private static Activity showPage(String uri, String key, long id, Class<? extends Activity> page,
                                     int titleView, String title) throws Exception {
        Activity activity = open(uri, key, id, page);
        await(() -> listed(activity) > 0
                && title.equals(((TextView) activity.findViewById(titleView)).getText().toString()));
        return activity;
    }

    @Test
    public void topicPageShowsTopicAndItsVideos() throws Exception {
        Activity page = showPage("activity://bbq/topic_detail", "topic_id", 301, TopicListActivity.class,
                R.id.desc_title, "旅行");
        // the topic's two videos and the ending row (no more pages)
        assertEquals(3, listed(page));
    }

    @Test
    public void musicPageShowsMusicAndItsVideos() throws Exception {
        Activity page = showPage("activity://bbq/music_list", "music_id", 401, MusicVideoListActivity.class,
                R.id.music_title, "夏日海风");
        assertEquals(2, listed(page));
    }
}
