/*
 * Runs under a paused main looper, so UI work advances only when a test idles the looper or waits
 * through the base class's helpers. The tests open CommonVideoActivity from a music page's card
 * and from search results. The first test checks the pager's size, its starting video, and the
 * back button's shape and placement. The second moves between a video and its author's space page
 * inside the same activity, changing follow state on each side and checking that the server's
 * follow store and both screens agree.
 */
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
import org.robolectric.shadows.ShadowDialog;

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
        // The route only starts an activity; the intent it produced is taken from the application
        // and built by hand.
        Router.getGlobal().with(app).withLong("music_id", 401).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/music_list");
        Activity music = Robolectric.buildActivity(MusicVideoListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = music.findViewById(R.id.list);
        // Position 1 is the second card; waiting for its holder means the list has loaded and laid
        // that card out.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The card's click listener drops taps within a second of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf(music).getNextStartedActivity();
        assertEquals(CommonVideoActivity.class.getName(), intent.getComponent().getClassName());
        CommonVideoActivity pager = Robolectric.buildActivity(CommonVideoActivity.class, intent).setup().get();
        await(() -> pager.getVideoFragment() != null && pager.getVideoFragment().getCurrentVideoFragment() != null);
        SingleVideoFragment shown = pager.getVideoFragment().getCurrentVideoFragment();
        // Two pages match the music page's two videos, so the pager holds the whole list and not
        // just the tapped video.
        assertEquals(2, pager.getVideoFragment().getAdapter().getCount());
        // The card's view tag holds its svid, so matching it shows the pager opened at the tapped
        // card rather than at index 0.
        assertEquals(list.findViewHolderForAdapterPosition(1).itemView.getTag(), shown.getPageBean().originParam.mSvid);
        View back = pager.findViewById(R.id.iv_back); // 返回 whole, on the screen
        // inside comes from the base class; the button must be square and lie within the window's
        // decor view.
        assertTrue(back.getHeight() == back.getWidth() && inside(back, pager.getWindow().getDecorView()));
    }

    /**
     * A work opened from the search's results (阿木's, followed): its avatar moves to the author's space page, 取消关注
     * there, 返回: the video offers 关注, which follows. The next video, 跳跳糖's, offers 关注; 关注 on its author's space
     * page, 返回: the video shows its author followed (no 关注).
     */
    @Test
    public void followOnTheAuthorsSpacePageShowsOnTheVideoBack() throws Exception {
        // Playback is allowed before anything opens, and the user signs in so that follow actions
        // are stored for 1001.
        VideoPlaysTest.allowPlaying();
        signIn("13800000001");
        server.store().set("follows", 1001L, 1002L, true); // 小青 follows 阿木, as in the data, and not 跳跳糖
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createQueryIntent(RuntimeEnvironment.getApplication(), "的", 2)).setup().get();
        await(() -> search.findViewById(R.id.rr_cover) != null);
        // The first result's cover starts the player; idling lets that start happen before its
        // intent is read.
        search.findViewById(R.id.rr_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Built from the intent the search started, and given window focus as well as being
        // created and resumed.
        CommonVideoActivity pager = Robolectric.buildActivity(CommonVideoActivity.class, shadowOf(search).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        await(() -> pager.getVideoFragment() != null && pager.getVideoFragment().getCurrentVideoFragment() != null
                && pager.getVideoFragment().getCurrentVideoFragment().getPanel() != null);
        SingleVideoFragment video = pager.getVideoFragment().getCurrentVideoFragment();
        assertEquals(1002L, video.getPageBean().originParam.userInfo.mid);
        View panel = video.getPanel().getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chips drop taps in the clock's first second
        panel.findViewById(R.id.iv_avatar).performClick();
        // The space page is a fragment in the pager's own fragment manager, found by its type.
        SpaceFragment space = (SpaceFragment) pager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SpaceFragment).findFirst().get();
        View followed = space.getView().findViewById(R.id.space_followed_button);
        // Waits on the pager's frames until the followed button shows and the profile's name 阿木 is
        // drawn.
        framesUntil(pager, () -> followed.isShown() && shows(space.getView(), "阿木")); // its profile came
        followed.performClick();
        // Unfollowing asks for confirmation, and btn1 confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
        // Both the store's follow edge and the space page's switch to its follow button must
        // change before going back.
        await(() -> !server.store().has("follows", 1001L, 1002L) && space.getView().findViewById(R.id.space_follow_button).isShown());
        space.getView().findViewById(R.id.toolbar_back_white).performClick();
        ViewPager pages = pager.findViewById(R.id.view_pager);
        // Going back returns the outer pager to item 0, the video, where the follow chip must now
        // show.
        framesUntil(pager, () -> pages.getCurrentItem() == 0 && panel.findViewById(R.id.lottie_follow).isShown());
        panel.findViewById(R.id.lottie_follow).performClick();
        await(() -> server.store().has("follows", 1001L, 1002L));

        // Swipes to the next video, whose author 1003 is not followed in the seeded data.
        swipeUp(pager.getVideoFragment().getViewPager());
        await(() -> pager.getVideoFragment().getCurrentVideoFragment() != video);
        SingleVideoFragment next = pager.getVideoFragment().getCurrentVideoFragment();
        assertEquals(1003L, next.getPageBean().originParam.userInfo.mid);
        await(() -> next.getPanel() != null && next.getPanel().getView().findViewById(R.id.follow_label).isShown());
        View nextPanel = next.getPanel().getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nextPanel.findViewById(R.id.iv_avatar).performClick();
        // The same SpaceFragment instance serves the second author, so the test keeps using space
        // and followed from the first visit.
        framesUntil(pager, () -> space.getView().findViewById(R.id.space_follow_button).isShown() && shows(space.getView(), "跳跳糖"));
        space.getView().findViewById(R.id.space_follow_button).performClick();
        // The follow to 1003 is undone in finally even if an assertion fails, so the store ends as
        // the seed had it.
        try {
            await(() -> server.store().has("follows", 1001L, 1003L) && followed.isShown());
            space.getView().findViewById(R.id.toolbar_back_white).performClick();
            // Both the follow label and the follow animation view must be hidden, so the video
            // shows its author as already followed.
            framesUntil(pager, () -> pages.getCurrentItem() == 0 && !nextPanel.findViewById(R.id.follow_label).isShown()
                    && !nextPanel.findViewById(R.id.lottie_follow).isShown());
        } finally {
            server.store().set("follows", 1001L, 1003L, false);
        }
    }
}
