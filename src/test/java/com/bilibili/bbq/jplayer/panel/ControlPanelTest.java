package com.bilibili.bbq.jplayer.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity;
import com.bilibili.bbq.comment.dialog.CommentBottomDialog;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.bbq.jplayer.widget.player.DanmakuInputBar;
import com.bilibili.bbq.jplayer.widget.player.DanmakuInputDialog;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.SpaceFragment;
import com.bilibili.bbq.share.selector.ShareSelectorController;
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
 * The control panel of the home feed's first video: its avatar moves to the author's space, its
 * follow button follows the author (/bbq/app-bbq/user/relation/modify), its comment, share and
 * music chips open the comment panel, the share panel and the music page, and its danmaku input
 * sends a danmaku to the video (/bbq/bullet/content/post).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControlPanelTest extends AppTest {
    private HomeActivity home;

    /** Opens the home and returns its first video page once the panel is shown. */
    private SingleVideoFragment openFeed() throws InterruptedException {
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment() != null
                && video() != null && video().getPanel() != null && video().getPanel().getView() != null);
        // The chips drop taps within a second of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return video();
    }

    private SingleVideoFragment video() {
        return home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment();
    }

    private static void tap(SingleVideoFragment video, int id) {
        video.getPanel().getView().findViewById(id).performClick();
    }

    @Test
    public void avatarMovesToTheAuthorsSpace() throws Exception {
        SingleVideoFragment video = openFeed();
        tap(video, R.id.iv_avatar);
        ViewPager pager = home.findViewById(R.id.view_pager);
        await(() -> pager.getCurrentItem() == 1);
        SpaceFragment space = (SpaceFragment) home.getSupportFragmentManager().findFragmentByTag("fpageSpaceFragment");
        assertEquals(video.getPageBean().originParam.userInfo.mid, space.getMid());
    }

    @Test
    public void followButtonFollowsTheAuthor() throws Exception {
        signIn("13800000001");
        server.store().object("feed_positions").remove("1001"); // 1001's feed starts again at 5001,
        server.store().set("follows", 1001, 1002, false); // whose author 1002 it stops following
        SingleVideoFragment video = openFeed();
        tap(video, R.id.lottie_follow);
        await(() -> server.store().has("follows", 1001, 1002));
        await(() -> video.getPageBean().originParam.isFollowed());
    }

    @Test
    public void commentChipOpensTheCommentPanel() throws Exception {
        SingleVideoFragment video = openFeed();
        tap(video, R.id.iv_comment);
        await(() -> video.getHostFragment().getChildFragmentManager().findFragmentByTag("comment") instanceof CommentBottomDialog
                && ((CommentBottomDialog) video.getHostFragment().getChildFragmentManager().findFragmentByTag("comment")).getDialog().isShowing());
    }

    @Test
    public void shareChipOpensTheSharePanel() throws Exception {
        tap(openFeed(), R.id.fl_share);
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareSelectorController.ShareSelectorDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void danmakuInputSendsADanmaku() throws Exception {
        signIn("13800000001");
        SingleVideoFragment video = openFeed();
        tap(video, R.id.danmaku_input_wrapper);
        await(() -> ShadowDialog.getLatestDialog() instanceof DanmakuInputDialog && ShadowDialog.getLatestDialog().isShowing());
        DanmakuInputBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.danmaku_input_window_edit);
        bar.getEditView().setText("好看");
        bar.getSend().performClick();
        await(() -> server.store().find("bullets", "content", "好看") != null);
        assertEquals(video.getPageBean().originParam.mSvid, server.store().find("bullets", "content", "好看").getLongValue("oid"));
        server.store().remove("bullets", "content", "好看");
    }

    @Test
    public void musicCoverOpensTheMusicPage() throws Exception {
        SingleVideoFragment video = openFeed();
        tap(video, R.id.music_cover_wrapper);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicVideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPageBean().originParam.musicInfo.muid, ((BBQVideoUrlBean.MusicInfo) intent.getParcelableExtra("musicInfo")).muid);
    }
}
