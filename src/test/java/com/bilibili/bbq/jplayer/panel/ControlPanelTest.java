package com.bilibili.bbq.jplayer.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.bbq_biz_aggregation.effect.EffectVideoListActivity;
import com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity;
import com.bilibili.bbq.bbq_biz_aggregation.topic.TopicListActivity;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.comment.dialog.CommentBottomDialog;
import com.bilibili.bbq.jplayer.VideoPlaysTest;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.interactive.activity.SinglePlayerActivity;
import com.bilibili.bbq.jplayer.longvideo.LongVideoActivity;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.bbq.jplayer.widget.player.DanmakuInputBar;
import com.bilibili.bbq.jplayer.widget.player.DanmakuInputDialog;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.SpaceFragment;
import com.bilibili.bbq.redirect.RedirectActivityTest;
import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.qing.R;

import app.common.SinglePlayerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The control panel of the home feed's first video: its avatar moves to the author's space, its
 * follow button follows the author (/bbq/app-bbq/user/relation/modify), its comment, share and
 * music chips open the comment panel, the share panel and the music page, its danmaku input sends
 * a danmaku to the video (/bbq/bullet/content/post) and its danmaku setting lists the video's
 * danmaku. A video that a link opens (qing://videoplayer) shows, from its data, its prop's label
 * (m_prop_info), which opens the effect page, its long-video or interactive entrance (sv_type 2, 1),
 * which opens the long video or the interactive player (the choices at its end play the branch
 * tapped), and its title's topic tag (extension), which opens the topic page.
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
        // the pager selects the space as its scroll ends, which frames drive; the host draws none by
        // itself, so each step moves the clock 100 ms and draws one frame, as a device does
        String name = server.store().find("users", "mid", space.getMid()).getString("uname");
        TextView header = space.getView().findViewById(R.id.space_user_name);
        framesUntil(home, () -> name.contentEquals(header.getText()));
        assertEquals(name, header.getText().toString());
        assertEquals(View.GONE, space.getView().findViewById(R.id.space_edit_btn).getVisibility()); // only one's own space edits
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a screen taller than 16:9: the video ends above the tab bar
    public void onAPhoneTheDanmakuBarEndsAboveTheTabBar() throws Exception {
        View input = openFeed().getPanel().getView().findViewById(R.id.tv_danmaku_input_hint);
        int[] at = new int[2], bar = new int[2];
        input.getLocationOnScreen(at);
        home.findViewById(R.id.bottomTabView).getLocationOnScreen(bar);
        assertTrue(at[1] + input.getHeight() <= bar[1]);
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
    public void commentChipOpensTheCommentPanelWhosePostsItCounts() throws Exception {
        signIn("13800000001");
        SingleVideoFragment video = openFeed();
        tap(video, R.id.iv_comment);
        await(() -> video.getHostFragment().getChildFragmentManager().findFragmentByTag("comment") instanceof CommentBottomDialog
                && ((CommentBottomDialog) video.getHostFragment().getChildFragmentManager().findFragmentByTag("comment")).getDialog().isShowing());
        View sheet = ((CommentBottomDialog) video.getHostFragment().getChildFragmentManager().findFragmentByTag("comment")).getDialog().getWindow().getDecorView();
        for (int i = 0; i < 20; i++) { // the sheet opens and its list reports the video's count
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        int count = video.getPageBean().originParam.mCommentCount;
        ((TextView) sheet.findViewById(R.id.comment_input_edit)).setText("第一次来");
        sheet.findViewById(R.id.comment_input_send).performClick();
        TextView chip = video.getPanel().getView().findViewById(R.id.tv_comment_count);
        await(() -> String.valueOf(count + 1).contentEquals(chip.getText()));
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        bar.getSend().performClick();
        await(() -> !dialog.isShowing()); // the send's answer has come back and closed the box
        assertEquals(video.getPageBean().originParam.mSvid, server.store().find("bullets", "content", "好看").getLongValue("oid"));
        server.store().remove("bullets", "content", "好看");
    }

    @Test
    public void danmakuSettingOpensTheVideosDanmakuList() throws Exception {
        server.store().object("feed_positions").clear(); // the feed starts over at 5001, which has danmaku
        SingleVideoFragment video = openFeed();
        await(() -> video.getVideoItem() != null && video.getVideoItem().getDanmuView() != null);
        tap(video, R.id.danmaku_setting_icon);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.danmaku_list) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.danmaku_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void musicCoverOpensTheMusicPage() throws Exception {
        SingleVideoFragment video = openFeed();
        tap(video, R.id.music_cover_wrapper);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicVideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPageBean().originParam.musicInfo.muid, ((BBQVideoUrlBean.MusicInfo) intent.getParcelableExtra("musicInfo")).muid);
    }

    /** A screen of the app that is open, so that a link goes straight to its page (with none, it goes home). */
    private static AppCompatActivity openScreen;

    /** The video page that the link qing://videoplayer?svid=... opens, once its panel shows. */
    private static SingleVideoFragment openVideo(long svid) throws InterruptedException {
        openScreen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonVideoActivity pager = Robolectric.buildActivity(CommonVideoActivity.class,
                RedirectActivityTest.follow("qing://videoplayer?svid=" + svid, CommonVideoActivity.class)).setup().get();
        await(() -> VideoPlaysTest.videoPage(pager) != null && VideoPlaysTest.videoPage(pager).getCurrentVideoFragment() != null
                && VideoPlaysTest.videoPage(pager).getCurrentVideoFragment().getPanel() != null
                && VideoPlaysTest.videoPage(pager).getCurrentVideoFragment().getPanel().getView() != null);
        SingleVideoFragment video = VideoPlaysTest.videoPage(pager).getCurrentVideoFragment();
        assertEquals(svid, video.getPageBean().originParam.mSvid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the labels drop taps in their first second
        return video;
    }

    @Test
    public void propLabelOpensTheEffectPage() throws Exception {
        SingleVideoFragment video = openVideo(5001); // shot with prop 201
        TextView label = video.getPanel().getView().findViewById(R.id.tv_prop_entrance);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(server.store().find("props", "id", 201).getString("name"), label.getText().toString());
        label.performClick();
        Intent effect = shadowOf(video.getActivity()).getNextStartedActivity();
        assertEquals(EffectVideoListActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(201L, effect.getLongExtra("effectID", 0));
    }

    @Test
    public void longVideoEntranceOpensTheLongVideo() throws Exception {
        SingleVideoFragment video = openVideo(5008); // sv_type 2
        tap(video, R.id.tv_long_video_entrance);
        assertEquals(LongVideoActivity.class.getName(), shadowOf(video.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Moves the clock (the player plays in it) until done holds, for at most 30 s of it. */
    private static void play(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void interactiveEntrancePlaysTheBranchChosen() throws Exception {
        List<DataSource> played = new ArrayList<>();
        VideoPlaysTest.allowPlaying();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(15000, 0);
        });
        SingleVideoFragment video = openVideo(5009); // sv_type 1, its branches 5002 and 5005
        tap(video, R.id.interactive_video_entrance_wrapper);
        Intent started = shadowOf(video.getActivity()).getNextStartedActivity();
        assertEquals(SinglePlayerActivity.class.getName(), started.getComponent().getClassName());

        // the chain's choices show as the video ends, each worded with its branch's title; the
        // user taps one before their 15 s countdown picks one (animations run in the clock's time)
        ShadowChoreographer.setPaused(true);
        SinglePlayerActivity player = Robolectric.buildActivity(SinglePlayerActivity.class, started).setup().visible().get();
        ViewGroup options = player.findViewById(R.id.option_view);
        play(() -> options.isShown() && options.getHeight() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // they grow in 0.5 s
        ViewGroup row = (ViewGroup) options.getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals(server.store().find("videos", "svid", 5002).getString("title"), ((TextView) row.getChildAt(0)).getText().toString());
        JSONObject branch = server.store().find("videos", "svid", 5005);
        assertEquals(branch.getString("title"), ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(1).performClick();

        SinglePlayerFragment fragment = (SinglePlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.content);
        play(() -> fragment.getPlayerView().getCurrentBBQPageBean().originParam.mSvid == 5005 && fragment.getPlayerView().isPlaying());
        assertTrue(played.contains(DataSource.toDataSource(server.url() + branch.getString("url"))));
    }

    @Test
    public void topicTagOpensTheTopicPage() throws Exception {
        SingleVideoFragment video = openVideo(5007); // "#舞蹈 ..." names topic 302
        TextView title = video.getPanel().getView().findViewById(R.id.tv_video_description);
        ClickableSpan[] tags = ((Spanned) title.getText()).getSpans(0, title.getText().length(), ClickableSpan.class);
        assertEquals(1, tags.length);
        tags[0].onClick(title);
        Intent link = shadowOf(video.getActivity()).getNextStartedActivity();
        Intent topic = RedirectActivityTest.follow(link.getDataString(), TopicListActivity.class);
        assertEquals(302L, topic.getLongExtra("topic_id", 0));
    }
}
