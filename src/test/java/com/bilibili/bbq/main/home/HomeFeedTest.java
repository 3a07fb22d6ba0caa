package com.bilibili.bbq.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.common.DialogQueue;
import app.common.PagePlayerView;
import app.common.PermissionUtils2;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.dialog.StartupPermissionHelper;
import com.bilibili.bbq.jplayer.VideoPlaysTest;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.qing.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

/**
 * The home, which the launcher opens, starts on its recommend tab, which pages the backend's first
 * page of the feed (/sv/list) with a video page showing the first video.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFeedTest extends AppTest {
    @Test
    public void homeShowsTheFeedsFirstPage() throws Exception {
        HomeActivity home = openHome();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment() != null);
        SingleVideoFragment first = home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment();
        long svid = server.store().list("videos").get(0).getLongValue("svid");
        assertEquals(svid, first.getPageBean().originParam.mSvid);
    }

    /**
     * Once the privacy notice is answered the feed plays, and plays on past the home's first second
     * (MainHomeFragment.onViewReady pauses the other pages then).
     */
    @Test
    public void feedPlaysOnceTheNoticeIsAnswered() throws Exception {
        VideoPlaysTest.allowPlaying();
        HomeActivity home = openHomeAndAnswerTheNotice();
        for (int step = 0; step < 100 && !playing(home); step++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(playing(home));
        long start = player(home).getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(playing(home));
        assertNotEquals(start, player(home).getCurrentPosition());
    }

    /**
     * After the home goes to the background and comes back (the Home key, then the app again), a
     * video swiped to plays by itself, as before the round trip.
     */
    @Test
    public void swipedToVideoPlaysAfterTheHomeComesBack() throws Exception {
        VideoPlaysTest.allowPlaying();
        HomeActivity home = openHomeAndAnswerTheNotice();
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return playing(home); });
        lastHome.pause().stop().restart().resume(); // the Home key, then the app again
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return playing(home); });
        HomeVideoFragment feed = home.getHomeFragment().getDiscoveryFragment().getRecommendFragment();
        long first = feed.getCurrentVideoFragment().getPageBean().originParam.mSvid;
        ViewPager2 videos = feed.getPager();
        swipeUp(videos);
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return playing(home)
                && feed.getCurrentVideoFragment().getPageBean().originParam.mSvid != first; });
    }

    /**
     * Opens the home as on a fresh install (the startup dialogs are queued once per process, and an
     * earlier test's home may have left the queue busy or paused), the phone and storage permissions
     * already given, and answers the privacy notice, which holds the feed while it shows. The event
     * bus is new: the answer's play event would also reach the feeds of earlier tests' screens,
     * which are never destroyed here, and their players would push this feed's out of the pool.
     */
    public static HomeActivity openHomeAndAnswerTheNotice() throws Exception {
        return openHomeAndAnswerTheNotice(true);
    }

    /** As above, with the phone and storage permissions given, or not yet asked for. */
    public static HomeActivity openHomeAndAnswerTheNotice(boolean permissionsGiven) throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(StartupPermissionHelper.class, "initialized", false);
        DialogQueue queue = DialogQueue.getInstance();
        queue.clear();
        ReflectionHelpers.setField(queue, "current", null);
        ReflectionHelpers.setField(queue, "paused", false);
        ReflectionHelpers.<Set<Integer>>getField(queue, "shownTypes").clear();
        if (permissionsGiven) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils2.PHONE_PERMISSIONS);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils2.STORAGE_PERMISSIONS);
        }
        HomeActivity home = openHome();
        await(() -> noticeOf(home) != null);
        // the notice's one answer: the buttons given no text stay hidden (a tap on one closed it unanswered)
        assertEquals(View.GONE, noticeOf(home).findViewById(R.id.alert_dialog_btn2).getVisibility());
        assertEquals(View.GONE, noticeOf(home).findViewById(R.id.alert_dialog_btn3).getVisibility());
        noticeOf(home).findViewById(R.id.alert_dialog_btn1).performClick();
        return home;
    }

    private static Dialog noticeOf(HomeActivity home) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.getOwnerActivity() == home).findFirst().orElse(null);
    }

    /** Starts the launcher the manifest names and follows it to the home it opens. */
    public static HomeActivity openHome() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        lastHome = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return lastHome.get();
    }

    /** The home openHome opened last, to take it through the background and back. */
    public static ActivityController<HomeActivity> lastHome;

    public static boolean playing(HomeActivity home) {
        return player(home) != null && player(home).isPlaying();
    }

    public static PagePlayerView player(HomeActivity home) {
        MainHomeFragment main = home.getHomeFragment();
        HomeFirstTabFragment first = main == null ? null : main.getDiscoveryFragment();
        HomeVideoFragment feed = first == null ? null : first.getRecommendFragment();
        return feed == null ? null : feed.getCurrentPlayerView();
    }
}
