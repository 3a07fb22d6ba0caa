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
import androidx.viewpager.widget.ViewPager;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity;
import com.bilibili.bbq.jplayer.VideoPlaysTest;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.bbq.main.home.SpaceFragment;
import com.bilibili.bbq.search.SearchActivity;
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

    /**
     * A work opened from the search's results (阿木's, then 跳跳糖's): its avatar moves to the author's space page, 关注
     * there, 返回: the video shows its author followed (no 关注); the next video, by someone else, still offers 关注.
     */
    @Test
    public void followOnTheAuthorsSpacePageShowsOnTheVideoBack() throws Exception {
        VideoPlaysTest.allowPlaying();
        signIn("13800000001");
        server.store().set("follows", 1001L, 1002L, false); // 小青 follows neither author; the test follows 阿木 again
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createQueryIntent(RuntimeEnvironment.getApplication(), "的", 2)).setup().get();
        await(() -> search.findViewById(R.id.rr_cover) != null);
        search.findViewById(R.id.rr_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommonVideoActivity pager = Robolectric.buildActivity(CommonVideoActivity.class, shadowOf(search).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        await(() -> pager.getVideoFragment() != null && pager.getVideoFragment().getCurrentVideoFragment() != null
                && pager.getVideoFragment().getCurrentVideoFragment().getPanel() != null);
        SingleVideoFragment video = pager.getVideoFragment().getCurrentVideoFragment();
        assertEquals(1002L, video.getPageBean().originParam.userInfo.mid);
        View panel = video.getPanel().getView();
        await(() -> panel.findViewById(R.id.follow_label).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chips drop taps in the clock's first second
        panel.findViewById(R.id.iv_avatar).performClick();
        SpaceFragment space = (SpaceFragment) pager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SpaceFragment).findFirst().get();
        framesUntil(pager, () -> space.getView().findViewById(R.id.space_follow_button).isShown() && shows(space.getView(), "阿木")); // its profile came
        space.getView().findViewById(R.id.space_follow_button).performClick();
        await(() -> server.store().has("follows", 1001L, 1002L) && space.getView().findViewById(R.id.space_followed_button).isShown());
        space.getView().findViewById(R.id.toolbar_back_white).performClick();
        ViewPager pages = pager.findViewById(R.id.view_pager);
        framesUntil(pager, () -> pages.getCurrentItem() == 0 && !panel.findViewById(R.id.follow_label).isShown()
                && !panel.findViewById(R.id.lottie_follow).isShown());

        swipeUp(pager.getVideoFragment().getViewPager());
        await(() -> pager.getVideoFragment().getCurrentVideoFragment() != video);
        SingleVideoFragment next = pager.getVideoFragment().getCurrentVideoFragment();
        assertEquals(1003L, next.getPageBean().originParam.userInfo.mid);
        await(() -> next.getPanel() != null && next.getPanel().getView().findViewById(R.id.follow_label).isShown());
    }
}
