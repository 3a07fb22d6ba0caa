package com.bilibili.bbq.growth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.common.RetentionActivityManager;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.jplayer.VideoPlaysTest;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.HomeFeedTest;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.ParentalWebActivityTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen shows the growth activity's task (play 3 s) from the backend; the recommend
 * feed's play progress fills the task's ring, whose end commits the task: the backend records it
 * done and the app shows the fragment it gave.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RetentionTaskTest extends AppTest {
    /** The manager is a process-wide singleton: an earlier test's home may have left its info or a request in flight. */
    @Before
    public void freshRetentionManager() throws Exception {
        ReflectionHelpers.setStaticField(RetentionActivityManager.class, "instance", null);
    }

    @Test
    public void playingTheTasksTimeCommitsIt() throws Exception {
        signIn("13800000001");
        VideoPlaysTest.allowPlaying();
        HomeActivity home = HomeFeedTest.openHomeAndAnswerTheNotice();
        View task = home.findViewById(R.id.fb_video_task);
        await(() -> task.getVisibility() == View.VISIBLE);
        for (int step = 0; step < 20 && !server.store().has("retention_done", 1001, 1); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(server.store().has("retention_done", 1001, 1));
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> shows(dialog.getWindow().getDecorView(), "领取0号碎片")));

        // a tap on the ring opens the activity's page, an absolute URL the stand-in serves
        task.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        while (page != null && !BBQWebActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(home).getNextStartedActivity();
        }
        assertTrue(page.getDataString(), page.getDataString().startsWith(server.url() + "/"));
        assertTrue(ParentalWebActivityTest.fetch(page.getDataString(), null).contains("<body>"));
    }

    /** A web page's bridge (WebBridgeRegistry) shows a collected fragment through the router's action. */
    @Test
    public void theCollectActionShowsTheFragment() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Router.getGlobal().with(page).withInt("fragmentsIndex", 2).resolve("action://showAnimation/collectFragments/");
        await(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "领取2号碎片"));
    }
}
