package com.bilibili.bbq.commonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * A tapped video card (here the music page's second video) opens CommonVideoActivity through
 * action://openPage/commonVideo, which pages the card list's videos starting at the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommonVideoActivityTest extends AppTest {
    @Test
    public void videoCardOpensThePagerAtThatVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("music_id", 401).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/music_list");
        Activity music = Robolectric.buildActivity(MusicVideoListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = music.findViewById(R.id.list);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The card's click listener drops taps within a second of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf(music).getNextStartedActivity();
        assertEquals(CommonVideoActivity.class.getName(), intent.getComponent().getClassName());
        CommonVideoActivity pager = Robolectric.buildActivity(CommonVideoActivity.class, intent).setup().get();
        await(() -> pager.getVideoFragment() != null && pager.getVideoFragment().getCurrentVideoFragment() != null);
        SingleVideoFragment shown = pager.getVideoFragment().getCurrentVideoFragment();
        assertEquals(2, pager.getVideoFragment().getAdapter().getCount());
        assertEquals(list.findViewHolderForAdapterPosition(1).itemView.getTag(), shown.getPageBean().originParam.mSvid);
        View back = pager.findViewById(R.id.iv_back); // 返回 whole, on the screen
        assertTrue(back.getHeight() == back.getWidth() && inside(back, pager.getWindow().getDecorView()));
    }
}
