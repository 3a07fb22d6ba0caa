package com.bilibili.bbq.space.favor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user's likes and favourites from activity://bbq/favor: the likes page lists the
 * videos this account liked on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FavorActivityTest extends AppTest {
    @Test
    public void likesPageListsTheLikedVideos() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/favor");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FavorActivity.class.getName(), intent.getComponent().getClassName());
        FavorActivity activity = Robolectric.buildActivity(FavorActivity.class, intent).setup().get();

        int liked = server.store().related("likes", 1001L).size();
        await(() -> {
            RecyclerView list = activity.likeFragment.getRecyclerView();
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= liked;
        });
    }
}
