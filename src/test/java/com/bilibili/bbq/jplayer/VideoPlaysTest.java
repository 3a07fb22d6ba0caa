package com.bilibili.bbq.jplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.PagePlayerView;
import app.common.SettingsPrefs;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A video opened in CommonVideoActivity (from the music page) starts playing and its position moves. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlaysTest extends AppTest {
    @Test
    public void openedVideoPlays() throws Exception {
        CommonVideoActivity pager = playFirstVideoOfMusic(401);
        long start = player(pager).getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player(pager).getCurrentPosition() > start);
    }

    /** Opens the first video of the music page of musicId and waits until it plays. */
    public static CommonVideoActivity playFirstVideoOfMusic(long musicId) throws InterruptedException {
        allowPlaying();
        CommonVideoActivity pager = openFirstVideoOfMusic(musicId);
        await(() -> player(pager) != null && player(pager).isPlaying());
        return pager;
    }

    /** Videos last 15 s; Robolectric's network is mobile data: the user allows playing on it (else the player waits at the prompt). */
    public static void allowPlaying() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        SettingsPrefs.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("non_wifi_network_enable", true).commit();
    }

    /** Opens the music page of musicId and taps its first video card, as a user does; the pager's window takes focus, which runs its opening animation. */
    public static CommonVideoActivity openFirstVideoOfMusic(long musicId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("music_id", musicId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/music_list");
        Activity music = Robolectric.buildActivity(MusicVideoListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = music.findViewById(R.id.list);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the card drops taps in its first second
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(CommonVideoActivity.class, shadowOf(music).getNextStartedActivity()).setup().windowFocusChanged(true).get();
    }

    public static VideoViewPageFragment videoPage(CommonVideoActivity pager) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoViewPageFragment) {
                return (VideoViewPageFragment) f;
            }
        }
        return null;
    }

    public static PagePlayerView player(CommonVideoActivity pager) {
        VideoViewPageFragment page = videoPage(pager);
        return page == null ? null : page.getCurrentPlayerView();
    }
}
