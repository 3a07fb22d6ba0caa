package com.bilibili.bbq.main.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The home (activity://bbq/main) opens on its recommend tab, which pages the backend's first page of
 * the feed (/sv/list) with a video page showing the first video.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFeedTest extends AppTest {
    @Test
    public void homeShowsTheFeedsFirstPage() throws Exception {
        Class<?> target = Router.getGlobal().createRoute("activity://bbq/main").getTarget();
        HomeActivity home = Robolectric.buildActivity(target.asSubclass(HomeActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), target)).setup().get();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment() != null);
        SingleVideoFragment first = home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment();
        long svid = server.store().list("videos").get(0).getLongValue("svid");
        assertEquals(svid, first.getPageBean().originParam.mSvid);
    }
}
