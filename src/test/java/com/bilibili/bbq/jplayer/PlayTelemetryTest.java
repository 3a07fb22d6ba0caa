package com.bilibili.bbq.jplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The player reports a video's play to the backend when the user moves on from it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayTelemetryTest extends AppTest {
    @Test
    public void swipingToTheNextVideoReportsThePlayedOne() throws Exception {
        CommonVideoActivity pager = VideoPlaysTest.playFirstVideoOfMusic(401);
        String svid = String.valueOf(VideoPlaysTest.player(pager).getCurrentBBQPageBean().originParam.mSvid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        VideoPlaysTest.videoPage(pager).getPager().setCurrentItem(1);
        // data_type 2: left for another video; data/collect also carries the position played to
        await(() -> !server.store().filter("play_reports", r -> svid.equals(r.getString("svid"))
                && "2".equals(r.getString("data_type")) && r.getLongValue("duration") > 0).isEmpty()
                && !server.store().filter("sv_play_reports", r -> svid.equals(r.getString("svid"))
                && "2".equals(r.getString("data_type"))).isEmpty());
    }
}
