package com.bilibili.bbq.jplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.jplayer.longvideo.LongVideoActivity;
import com.bilibili.bbq.jplayer.longvideo.LongVideoActivityTest;
import com.bilibili.bbq.jplayer.longvideo.LongVideoFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * The player reports a video's play to the backend when the user moves on from it: the app's
 * report (data/collect, lv_collect, with the position played to) and the player's own
 * (sv_new_collect, lv_new_collect, with the time played).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayTelemetryTest extends AppTest {
    @Test
    public void swipingToTheNextVideoReportsThePlayedOne() throws Exception {
        CommonVideoActivity pager = VideoPlaysTest.playFirstVideoOfMusic(401);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager2 videos = VideoPlaysTest.videoPage(pager).getPager();
        swipeUp(videos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // data_type 2: left for another video (5004 plays now)
        await(() -> reported("play_reports", 5001, 2) && reported("sv_play_reports", 5001, 2));
        // the player's monitor counted the play, and a play without an error reports none
        assertNotNull(server.store().find("play_counts", "svid", 5001));
        assertTrue(server.store().list("play_errors").isEmpty());
    }

    @Test
    public void pausingTheLongVideoReportsItsPlay() throws Exception {
        VideoPlaysTest.allowPlaying();
        ActivityController<LongVideoActivity> screen = LongVideoActivityTest.openLongVideoOf(5001);
        LongVideoFragment fragment = LongVideoActivityTest.fragmentOf(screen.get());
        await(() -> fragment.getPlayer() != null && fragment.getPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause();
        // data_type 3: the play so far, under the short video's svid and the long video's cid
        await(() -> reported("long_play_reports", 5001, 3) && reported("lv_play_reports", 7001, 3));
    }

    /** Whether the stand-in holds a report of id's play with that data_type and a time played. */
    private static boolean reported(String reports, long id, int dataType) {
        return !server.store().filter(reports, r -> r.getLongValue("svid") == id && r.getIntValue("data_type") == dataType
                && r.getLongValue(r.containsKey("duration") ? "duration" : "real_duration") > 0).isEmpty();
    }
}
