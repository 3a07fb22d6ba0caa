/*
 * Starts SinglePlayerActivity in three ways: the router with an upload request, the router with no
 * extras, and startPlayerWithAutoPlay with a page bean built from the backend's video lookup. The
 * helper show pops the intent the source activity recorded, checks that it targets
 * SinglePlayerActivity, builds that activity and returns the fragment in R.id.content. Each test
 * must therefore start the player before calling show.
 */
package com.bilibili.bbq.jplayer.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.common.SinglePlayerFragment;
import app.common.VideoResourceUtils;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commons.data.PreUploadBean;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.interactive.activity.SinglePlayerActivity;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.qing.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The single player: the preview of a video just published, opened through its route, and an
 * interactive video opened from its page bean, which loads its chain from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerActivityTest extends AppTest {

    private static SinglePlayerFragment show(Activity from) throws InterruptedException {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(SinglePlayerActivity.class.getName(), started.getComponent().getClassName());
        SinglePlayerActivity activity = Robolectric.buildActivity(SinglePlayerActivity.class, started).setup().get();
        // The condition is a constant false: the call is made for the idling it does, not to wait
        // for a state.
        idleUntil(() -> false);
        // The cast throws if R.id.content holds another fragment type; null comes back if it holds
        // none.
        return (SinglePlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void publishedVideoPlaysThroughRoute() throws InterruptedException {
        PreUploadBean upload = new PreUploadBean();
        upload.localPath = "/sdcard/bbq/post.mp4";
        upload.title = "first post";
        PreUploadRequestBean request = new PreUploadRequestBean();
        request.preInfos = new ArrayList<>();
        request.preInfos.add(upload);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(from)
                .withParcelable("singlePlayerDataBean", request)
                .withBoolean("singlePlayerHasUserInfo", false)
                .open("activity://bbq/single_player");

        SinglePlayerFragment fragment = show(from);
        BBQPageBean page = fragment.currentPage();
        assertEquals("/sdcard/bbq/post.mp4", page.originParam.videoUrl.fileInfos.get(0).url);
        // The player view's parent must be the fragment's own video_view container, so the player
        // was attached inside this fragment's layout.
        assertSame(fragment.getView().findViewById(R.id.video_view), fragment.getPlayerView().getParent());
    }

    @Test
    public void routeWithoutVideoClosesTheScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // No extras: the activity must already be finishing once setup() has run.
        Router.getGlobal().with(from).open("activity://bbq/single_player");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(SinglePlayerActivity.class, started).setup().get().isFinishing());
    }

    @Test
    public void interactiveVideoLoadsItsChain() throws Exception {
        // execute() runs the lookup synchronously; get(0) takes the first returned video, which is
        // then turned into a page bean.
        BBQPageBean page = VideoResourceUtils.toPageBean(ApiServiceFactory.create(VideoUrlDataApiService.class)
                .getVideoBySvid(5001, null, 32).execute().body().data.get(0));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SinglePlayerActivity.startPlayerWithAutoPlay(from, page, true, 0);

        SinglePlayerFragment fragment = show(from);
        // relationChain is filled only after the chain request returns, so it is polled, then
        // checked to carry the same svid 5001.
        await(() -> fragment.currentPage().relationChain != null);
        assertEquals(5001, fragment.currentPage().relationChain.svid);
        assertNotNull(fragment.getPlayerView());
    }
}
