package com.bilibili.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DanmakuView;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppContext;
import com.bilibili.bbq.account.AccountService;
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
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The danmaku list: the danmaku view over a video opens its list sheet, which pages the video's
 * danmaku from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DanmakuListTest {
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

    @Test
    public void danmakuViewOpensListOfTheVideosDanmaku() throws Exception {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            public String getAppKey() { return "Mozilla/5.0 BBQDroid/3.3.0.00 "; }
            public String getAppSecret() { return "test"; }
            public String getSignSeed() { return "android_bbq"; }
            public int getVersionCode() { return 30300000; }
            public String getHost() { return "online"; }
            public String getChannel() { return "3.3.0.00"; }
        });
        AppContext.attach(RuntimeEnvironment.getApplication());
        AccountService.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DanmakuView(activity, 5001, false).showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.danmaku_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // video 5001 has three danmaku in the stand-in's seed
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
