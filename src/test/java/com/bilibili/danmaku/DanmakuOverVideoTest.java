package com.bilibili.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.common.DanmakuView;
import app.common.PagePlayerView;
import app.common.SettingsPrefs;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.jplayer.VideoPlaysTest;
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment;
import com.bilibili.bbq.jplayer.widget.DanmakuDetailsDialog;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.HomeFeedTest;
import com.bilibili.bbq.share.biz.OperateItemsTest;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Danmaku over a playing video: the player's danmaku view loads the video's danmaku from the stand-in
 * (/bbq/bullet/content/get, 10 s ahead of the play position) and draws each once playback has passed
 * its time; tapping a drawn danmaku opens its details dialog, whose like reaches /bbq/bullet/like/add.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DanmakuOverVideoTest extends AppTest {
    private static final String LATE = "晚霞来了";
    private static final String SNOW = "雪山好冷";
    private final TextCanvas canvas = new TextCanvas();
    private CommonVideoActivity pager;
    private PagePlayerView player;
    private DanmakuView danmaku;

    @Test
    public void danmakuIsDrawnOncePlaybackPassesItsTime() throws Exception {
        playUntilDrawn();
        assertTrue(player.getCurrentPosition() >= 12000);
        assertTrue(canvas.drawn.toString().contains("好美的海")); // at 1 s, from the first 10 s window
    }

    @Test
    public void tappedDanmakuOpensDetailsAndIsLiked() throws Exception {
        signIn("13800000001");
        playUntilDrawn();
        // 12 s falls in the top lane; a new danmaku enters at the right edge
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            danmaku.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, danmaku.getWidth() - 2, 10, 0));
        }
        DanmakuDetailsDialog dialog = (DanmakuDetailsDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "“" + LATE + "”"));
        dialog.findViewById(R.id.danmaku_like).performClick();
        assertEquals(1, server.store().find("bullets", "content", LATE).getIntValue("likes"));
        // the like animation plays, and as it ends the dialog closes with 点赞成功
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !dialog.isShowing();
        });
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void danmakuSwitchHidesAndShowsTheDanmaku() throws Exception {
        playUntilDrawn();
        View panel = VideoPlaysTest.videoPage(pager).getCurrentVideoFragment().getPanel().getView();
        View danmakuSwitch = panel.findViewById(R.id.iv_danmaku_input_icon);
        TextView hint = panel.findViewById(R.id.tv_danmaku_input_hint);
        assertEquals("发个弹幕吧", hint.getText().toString()); // drawn, and the switch looks on
        danmakuSwitch.performClick();
        assertEquals("", drawnWithin(Duration.ofSeconds(1)));
        assertEquals("弹幕已关闭", hint.getText().toString());
        danmakuSwitch.performClick();
        await(() -> !drawnWithin(Duration.ofMillis(100)).isEmpty()); // the danmaku are drawn again
        assertEquals("发个弹幕吧", hint.getText().toString());
    }

    /** Pausing the video pauses its danmaku: the one on screen holds its place while the video stays paused. */
    @Test
    public void danmakuHoldStillWhileTheVideoIsPaused() throws Exception {
        playUntilDrawn();
        assertTrue(player.pause());
        assertTrue(drawnWithin(Duration.ofMillis(100)).contains(LATE));
        float x = canvas.x.get(LATE);
        assertTrue(drawnWithin(Duration.ofSeconds(1)).contains(LATE));
        assertEquals(x, canvas.x.get(LATE), 0f);
    }

    @Test
    public void danmakuSwitchedOffStayOffWhenTheVideoPlaysAgain() throws Exception {
        playUntilDrawn();
        VideoPlaysTest.videoPage(pager).getCurrentVideoFragment().getPanel().getView().findViewById(R.id.iv_danmaku_input_icon).performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player.getCurrentPosition() < 12000; // the 15 s video ended and plays again from its start
        });
        assertEquals("", drawnWithin(Duration.ofSeconds(2))); // 好美的海 at 1 s stays hidden
    }

    @Test
    public void danmakuSwitchedOffLooksOffOnTheNextVideo() throws Exception {
        server.store().add("bullets", "id", JSONObject.parseObject("{oid:5004,mid:1003,offset_ms:6000,content:'" + SNOW + "',likes:0}"));
        playUntilDrawn();
        VideoViewPageFragment page = VideoPlaysTest.videoPage(pager);
        page.getCurrentVideoFragment().getPanel().getView().findViewById(R.id.iv_danmaku_input_icon).performClick();
        ViewPager2 videos = page.getPager();
        swipeUp(videos); // to the next video, 5004
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            PagePlayerView next = VideoPlaysTest.player(pager);
            return next != null && next.getCurrentBBQPageBean().originParam.mSvid == 5004 && next.isPlaying();
        });
        danmaku = VideoPlaysTest.player(pager).getDanmuView();
        View panel = page.getCurrentVideoFragment().getPanel().getView();
        TextView hint = panel.findViewById(R.id.tv_danmaku_input_hint);
        assertEquals("弹幕已关闭", hint.getText().toString()); // the switch is shared by every video
        assertEquals("", drawnWithin(Duration.ofSeconds(2))); // 雪山好冷 at 6 s stays hidden
        panel.findViewById(R.id.iv_danmaku_input_icon).performClick();
        assertEquals("发个弹幕吧", hint.getText().toString());
        await(() -> drawnWithin(Duration.ofMillis(100)).contains(SNOW));
    }

    @Test
    public void danmakuSwitchedInASpacesPagerStaySoOnTheHomeVideoBack() throws Exception {
        server.store().object("feed_positions").clear(); // the feed starts at 5001, whose danmaku come at 1 s, 2.5 s and 4 s
        VideoPlaysTest.allowPlaying();
        HomeActivity home = HomeFeedTest.openHomeAndAnswerTheNotice();
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return HomeFeedTest.playing(home); });
        danmaku = HomeFeedTest.player(home).getDanmuView();
        await(() -> !drawnWithin(Duration.ofMillis(100)).isEmpty()); // 好美的海, the switch untouched
        TextView hint = home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment().getPanel().getView().findViewById(R.id.tv_danmaku_input_hint);
        tapTheSwitchInASpacesPagerAndComeBack(home); // off
        danmaku = HomeFeedTest.player(home).getDanmuView();
        assertEquals("弹幕已关闭", hint.getText().toString());
        assertEquals("", drawnWithin(Duration.ofSeconds(3)));
        tapTheSwitchInASpacesPagerAndComeBack(home); // on again
        danmaku = HomeFeedTest.player(home).getDanmuView();
        assertEquals("发个弹幕吧", hint.getText().toString());
        await(() -> !drawnWithin(Duration.ofMillis(100)).isEmpty());
    }

    /** The home goes behind 1002's space, whose first work opens in the video pager; its switch is tapped, then 返回 to the home, whose video plays again. */
    private static void tapTheSwitchInASpacesPagerAndComeBack(HomeActivity home) throws InterruptedException {
        HomeFeedTest.lastHome.pause().stop();
        FragmentActivity space = OperateItemsTest.openSpace(1002L);
        RecyclerView works = space.findViewById(R.id.opus_list);
        await(() -> works.getAdapter() != null && works.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list shows after its loading; the card drops taps in its first second
        works.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<CommonVideoActivity> pager = Robolectric.buildActivity(CommonVideoActivity.class, shadowOf(space).getNextStartedActivity()).setup();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return VideoPlaysTest.player(pager.get()) != null && VideoPlaysTest.player(pager.get()).isPlaying();
        });
        VideoPlaysTest.videoPage(pager.get()).getCurrentVideoFragment().getPanel().getView().findViewById(R.id.iv_danmaku_input_icon).performClick();
        pager.pause().stop().destroy();
        space.finish();
        HomeFeedTest.lastHome.restart().resume();
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return HomeFeedTest.playing(home); });
    }

    /** The text the danmaku view draws in the next steps of 100 ms. */
    private String drawnWithin(Duration time) {
        canvas.drawn.setLength(0);
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            danmaku.draw(canvas);
        }
        return canvas.drawn.toString();
    }

    @After
    public void removeDanmakuAndSetting() {
        if (danmaku != null) {
            danmaku.setEnable(true); // the switch is shared by every danmaku view
            danmaku.release(); // ends its render thread, as the player does when it is destroyed
        }
        server.store().remove("bullets", "content", LATE);
        server.store().remove("bullets", "content", SNOW);
        SettingsPrefs.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit().remove("non_wifi_network_enable").commit();
    }

    /** Plays the first video of music 401 (5001) until its danmaku at 12 s is drawn on the canvas. */
    private void playUntilDrawn() throws InterruptedException {
        server.store().add("bullets", "id", JSONObject.parseObject("{oid:5001,mid:1003,offset_ms:12000,content:'" + LATE + "',likes:0}"));
        pager = VideoPlaysTest.playFirstVideoOfMusic(401);
        player = VideoPlaysTest.player(pager);
        danmaku = player.getDanmuView();
        // the host draws no frames by itself: each step moves the clock 100 ms and draws one frame
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            danmaku.draw(canvas);
            return canvas.drawn.toString().contains(LATE);
        });
    }

    /** A canvas that keeps the text drawn on it. */
    private static class TextCanvas extends Canvas {
        final StringBuilder drawn = new StringBuilder();
        final java.util.Map<String, Float> x = new java.util.HashMap<>(); // where each text was drawn last

        TextCanvas() {
            super(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            drawn.append(text, start, end).append('\n');
            this.x.put(text.subSequence(start, end).toString(), x);
            super.drawText(text, start, end, x, y, paint);
        }
    }
}
