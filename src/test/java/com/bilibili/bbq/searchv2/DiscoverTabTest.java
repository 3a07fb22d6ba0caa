package com.bilibili.bbq.searchv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.bbq_biz_aggregation.topic.TopicListActivity;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.redirect.RedirectActivityTest;
import com.bilibili.bbq.widget.BBQBanner;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The home's explore tab lists the backend stand-in's hot topics with their videos; tapping a
 * topic's video opens the video page, its title the topic page, the banner its topic's page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiscoverTabTest extends AppTest {
    @Test
    public void exploreTabListsHotTopicsAndOpensTheirPages() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getTabSelector() != null);
        Thread.sleep(500); // the tab strip drops a switch within 450 ms (of the wall clock) of the last
        home.getHomeFragment().getTabSelector().setSelect(1);
        View root = home.getWindow().getDecorView();
        await(() -> shows(root, "旅行") && shows(root, "舞蹈"));

        RecyclerView videos = root.findViewById(R.id.topic_list);
        await(() -> videos.getChildCount() > 0);
        videos.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // a debounced listener enables taps again (a static flag)
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.bilibili.bbq.commonvideo.CommonVideoActivity", started.getComponent().getClassName());
        // the topic's title opens the topic page
        root.findViewById(R.id.topic_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TopicListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the banner's link (qing://topic?topic_id=...) opens its topic's page
        BBQBanner banner = root.findViewById(R.id.banner);
        await(() -> banner.getPager().getChildCount() > 0);
        banner.getPager().getChildAt(0).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        long first = server.store().list("topics").get(0).getLongValue("id");
        assertEquals(first, RedirectActivityTest.follow(link.getDataString(), TopicListActivity.class).getLongExtra("topic_id", 0));
    }
}
