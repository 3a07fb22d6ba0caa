package com.bilibili.bbq.growth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.common.NotifyHub;
import app.common.RetentionActivityManager;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen shows the growth activity's task (play 3 s) from the backend; the recommend
 * feed's play progress fills the task's ring, whose end commits the task: the backend records it
 * done and the app shows the fragment it gave. The progress is reported to NotifyHub here as the
 * feed's player reports it: on the home screen the feed is paused a second after start for a
 * signed-in user (MainHomeFragment.onViewReady), and the privacy notice holds it until answered.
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
        Class<?> target = Router.getGlobal().createRoute("activity://bbq/main").getTarget();
        HomeActivity home = Robolectric.buildActivity(target.asSubclass(HomeActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), target)).setup().get();
        View task = home.findViewById(R.id.fb_video_task);
        await(() -> task.getVisibility() == View.VISIBLE);
        long svid = server.store().list("videos").get(0).getLongValue("svid");
        for (long played = 0; played <= 4000 && !server.store().has("retention_done", 1001, 1); played += 500) {
            NotifyHub.getInstance().notifyProgressDetailed(2, svid, played, 15000, played, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(server.store().has("retention_done", 1001, 1));
        await(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "领取0号碎片"));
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
