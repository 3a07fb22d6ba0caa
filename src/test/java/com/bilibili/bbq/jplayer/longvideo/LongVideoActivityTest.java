package com.bilibili.bbq.jplayer.longvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.common.VideoResourceUtils;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The long video of a short one: its launcher opens the screen, which loads the page
 * (/qing/video/bili/page) and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class LongVideoActivityTest extends AppTest {

    @Test
    public void longVideoLoadsItsPageAndPlays() throws Exception {
        BBQPageBean page = VideoResourceUtils.toPageBean(ApiServiceFactory.create(VideoUrlDataApiService.class)
                .getVideoBySvid(5001, null, 32).execute().body().data.get(0));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LongVideoActivity.Launcher.start(from, page, 0);
        Intent started = shadowOf(from).getNextStartedActivity();
        LongVideoActivity activity = Robolectric.buildActivity(LongVideoActivity.class, started).setup().get();
        LongVideoFragment fragment = (LongVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        await(() -> fragment.getPlayer() != null);
        assertSame(fragment.getView().findViewById(R.id.video_view), fragment.getPlayer().getParent());
        assertEquals(9001, page.originParam.mAvid);
    }
}
