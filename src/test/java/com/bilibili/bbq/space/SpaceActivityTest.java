package com.bilibili.bbq.space;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.SpaceOpusFragment;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another user's space from activity://bbq/space: the profile's name shows, the works tab lists
 * that user's videos from the backend and the likes tab the videos the user liked.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceActivityTest extends AppTest {
    @Test
    public void spaceShowsTheUsersNameWorksAndLikesThroughTheRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", 1003L)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), intent.getComponent().getClassName());
        SpaceActivity activity = Robolectric.buildActivity(SpaceActivity.class, intent).setup().get();

        String name = server.store().find("users", "mid", 1003L).getString("uname");
        await(() -> {
            TextView title = activity.findViewById(R.id.toolbar_name);
            return title != null && name.contentEquals(title.getText());
        });
        long works = server.store().filter("videos", v -> v.getLongValue("mid") == 1003L).size();
        await(() -> count(((AuthorSpaceFragment) activity.spaceFragment).videoTabFragment) >= works);

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        long likes = server.store().related("likes", 1003L).size();
        await(() -> count(((AuthorSpaceFragment) activity.spaceFragment).likeTabFragment) >= likes);
    }

    private static int count(SpaceOpusFragment page) {
        RecyclerView list = page == null ? null : page.getRecyclerView();
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
