package com.bilibili.bbq.space.favor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user's likes and favourites from activity://bbq/favor: the likes page lists the
 * videos this account liked on the backend; the favourites tab lists the favourite videos
 * (/qing/user/favorite/list, obj_type 1), and its edit mode cancels the selected one.
 */
@RunWith(RobolectricTestRunner.class)
public class FavorActivityTest extends AppTest {
    private static FavorActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/favor");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FavorActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FavorActivity.class, intent).setup().get();
    }

    @Test
    public void favouritesTabListsAndCancels() throws Exception {
        signIn("13800000001");
        server.store().set("favorites", 1001, 5003, true);
        server.store().set("favorites", 1001, 5005, true);
        FavorActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.favor_viewpager)).setCurrentItem(1, false); // the 收藏 tab
        RecyclerView list = activity.favorFragment.getRecyclerView();
        // the two favourites, and the rows of the list's state
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && list.findViewHolderForAdapterPosition(0) != null);
        int rows = list.getAdapter().getItemCount();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the buttons drop taps in their first second
        activity.findViewById(R.id.toolbar_action).performClick(); // edit
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // the newest favourite, 5005
        activity.findViewById(R.id.delete_button).performClick();
        await(() -> !server.store().has("favorites", 1001, 5005));
        await(() -> list.getAdapter().getItemCount() == rows - 1);
        server.store().set("favorites", 1001, 5003, false);
    }

    @Test
    public void likesPageListsTheLikedVideos() throws Exception {
        signIn("13800000001");
        FavorActivity activity = open();

        int liked = server.store().related("likes", 1001L).size();
        await(() -> {
            RecyclerView list = activity.likeFragment.getRecyclerView();
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= liked;
        });
    }
}
