/*
 * Opens the long-video screen the way the app does and checks that it plays, goes fullscreen and
 * seeks. openLongVideoOf fetches the short video's page data, hands it to the screen's Launcher
 * from a plain activity, then builds LongVideoActivity from the intent that launch recorded. Each
 * test first waits until the fragment found by fragmentOf has a player, because the page loads
 * asynchronously. The fullscreen test then feeds a landscape configuration to the same controller
 * and reads the resulting window flags and layout geometry.
 */
package com.bilibili.bbq.jplayer.longvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.common.VideoResourceUtils;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.qing.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The long video of a short one: its launcher opens the screen, which loads the page
 * (/qing/video/bili/page) and plays it in view.
 */
@RunWith(RobolectricTestRunner.class)
public class LongVideoActivityTest extends AppTest {

    @Test
    public void longVideoLoadsItsPageAndPlays() throws Exception {
        // The player only exists once the page has loaded, so await polls for it rather than
        // asserting right away.
        LongVideoFragment fragment = fragmentOf(openLongVideoOf(5001).get());
        await(() -> fragment.getPlayer() != null);
        // The player view must sit inside video_view; a player attached anywhere else fails here.
        assertSame(fragment.getView().findViewById(R.id.video_view), fragment.getPlayer().getParent());
        // The loaded page shows the video, with no empty or error state over it.
        assertTrue(fragment.getView().findViewById(R.id.video_view).isShown());
    }

    @Test
    public void fullscreenTurnsTheScreenAndTheControlsFollow() throws Exception {
        ActivityController<LongVideoActivity> screen = openLongVideoOf(5001);
        LongVideoActivity activity = screen.get();
        // Both conditions are polled together, so the click below lands on a button that is
        // already shown.
        await(() -> fragmentOf(activity).getPlayer() != null && activity.findViewById(R.id.iv_x_screen).isShown());
        activity.findViewById(R.id.iv_x_screen).performClick();
        // The click only requests landscape; the configuration itself stays the same until the
        // qualifiers change below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // the system turns the screen: the activity handles the change itself and lays out the landscape controls
        RuntimeEnvironment.setQualifiers("+land");
        // If the change recreated the activity, screen.get() would return a new instance and the
        // next assertSame would fail.
        screen.configurationChange(activity.getResources().getConfiguration());
        assertSame(activity, screen.get());
        // A nonzero result of the mask means FLAG_FULLSCREEN is set on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(activity.findViewById(R.id.iv_x_screen).isShown());
        // the author row moves to the header's top right, 17 dp down and 20 dp in, at its own size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View header = activity.findViewById(R.id.v_header), row = activity.findViewById(R.id.user_info_wrapper);
        // Density is rounded to whole pixels per dp: at density 2.625 dp is 3, so the expected top
        // below is paddingTop + 51 and the expected right edge is header width − 60.
        int dp = Math.round(activity.getResources().getDisplayMetrics().density);
        assertTrue(inside(activity.findViewById(R.id.iv_avatar), row)); // the row holds the whole avatar
        assertEquals(header.getPaddingTop() + 17 * dp, row.getTop());
        assertEquals(header.getWidth() - 20 * dp, row.getRight());
        // The follow button's container ends at the row's width, so it reaches the row's right
        // edge at its own size.
        assertEquals(row.getWidth(), ((View) activity.findViewById(R.id.lottie_follow).getParent()).getRight());
    }

    @Test
    public void draggingTheSeekBarShowsTheTime() throws Exception {
        LongVideoActivity activity = openLongVideoOf(5001).get();
        View bar = activity.findViewById(R.id.psb_video_progress);
        await(() -> fragmentOf(activity).getPlayer() != null && bar.isShown());
        // Both events share t as their down time; the move comes 50 ms after it.
        long t = SystemClock.uptimeMillis();
        // The press starts at a tenth of the bar's width on its vertical centre, and the move
        // drags it to the middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 10f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        TextView info = activity.findViewById(R.id.tv_progress_info);
        assertTrue(info.isShown());
        // The label must read minutes, a colon and two-digit seconds, such as 1:05; the text
        // itself is the failure message.
        assertTrue(info.getText().toString(), info.getText().toString().matches("\\d+:\\d\\d"));
    }

    /** Opens the long video of the short video svid through the screen's launcher. */
    public static ActivityController<LongVideoActivity> openLongVideoOf(long svid) throws IOException {
        // Fetches synchronously with execute() and keeps only the first entry of the answer's
        // data; a failed call throws IOException.
        BBQPageBean page = VideoResourceUtils.toPageBean(ApiServiceFactory.create(VideoUrlDataApiService.class)
                .getVideoBySvid(svid, null, 32).execute().body().data.get(0));
        // The launcher needs an activity to start from, and its shadow records the intent instead
        // of starting anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LongVideoActivity.Launcher.start(from, page, 0);
        // The screen is built from the recorded intent, so it gets the extras the launcher wrote;
        // setup() takes it through create, start and resume.
        return Robolectric.buildActivity(LongVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    public static LongVideoFragment fragmentOf(LongVideoActivity activity) {
        // The cast expects R.id.content to hold a LongVideoFragment; with no fragment there, the
        // method returns null.
        return (LongVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
