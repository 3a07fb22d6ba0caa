package com.bilibili.bbq.share.biz;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.HomeVideoFragment;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The operate items of a video reached from the app's own screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OperateItemsTest extends AppTest {

    /** A long press on the home feed's video offers "not interested": the backend hears of it and the feed drops the video. */
    @Test
    public void notInterestedOnTheHomeFeedDropsTheVideo() throws Exception {
        signIn("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment() != null);
        HomeVideoFragment feed = home.getHomeFragment().getDiscoveryFragment().getRecommendFragment();
        long svid = feed.getCurrentVideoFragment().getPageBean().originParam.mSvid;
        int pages = feed.getAdapter().getCount();

        feed.getView().performLongClick();
        View unlike = home.findViewById(R.id.unlikeView);
        assertEquals(View.VISIBLE, ((View) unlike.getParent()).getVisibility());
        unlike.performClick();
        long mid = AccountService.getInstance().getUserId();
        await(() -> server.store().has("unlikes", mid, svid));
        assertEquals(pages - 1, feed.getAdapter().getCount());
    }
}
