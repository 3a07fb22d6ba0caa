/*
 * Drives a user's space page through the router, taps its fan or follow counter, and builds the
 * relation list page from the intent that tap starts, then polls the rendered views for user names
 * from the test server's data. The helper space() must run first: it returns only once the page
 * shows the profile's UID line, so the counters are bound before list() clicks one. The import
 * test goes on from the own follow list to the import page and checks that a follow tap there
 * reaches the server's store.
 */
package com.bilibili.bbq.space.relation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's space: the fans and follow counters open the lists of those users from the backend;
 * on one's own follow list the import button lists the follows of the other site, to follow here.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationListTest extends AppTest {
    @Test
    public void spaceCountersListFansAndFollowings() throws Exception {
        // Space 1002 belongs to another user, and its relations are listed without any sign-in.
        Activity space = space(1002L);
        // 小青 and 跳跳糖 follow 阿木; 阿木 follows 跳跳糖.
        View fans = list(space, R.id.space_fans_count_wrapper).getWindow().getDecorView();
        await(() -> shows(fans, "小青"));
        View follows = list(space, R.id.space_follow_count_wrapper).getWindow().getDecorView();
        // The follow list must show 跳跳糖 and not 小青, which proves the two counters open different
        // relation lists rather than the same one.
        await(() -> shows(follows, "跳跳糖"));
        assertEquals(false, shows(follows, "小青"));
    }

    @Test
    public void ownFollowListImportsFriends() throws Exception {
        signIn("13800000001");
        Activity follows = list(space(1001L), R.id.space_follow_count_wrapper);
        // The import button is looked up on the follow list page built for space 1001 after
        // signing in.
        follows.findViewById(R.id.to_import_friend).performClick();
        Intent intent = shadowOf(follows).getNextStartedActivity();
        assertEquals(ImportFriendsActivity.class.getName(), intent.getComponent().getClassName());
        Activity friends = Robolectric.buildActivity(ImportFriendsActivity.class, intent).setup().get();
        RecyclerView list = friends.findViewById(R.id.list);
        await(() -> list.getChildCount() > 0 && shows(list, "跳跳糖"));
        assertEquals(false, shows(friends.findViewById(R.id.toolbar), friends.getString(R.string.app_name))); // the page's own title only
        assertEquals(false, shows(list, "阿木")); // 小青 follows only 跳跳糖 there (the data's bilibili_follows)
        // Only the row showing 跳跳糖 has its focus button tapped, and the test then waits for a
        // follow from 1001 to 1003 in the store.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "跳跳糖")) {
                list.getChildAt(i).findViewById(R.id.focus).performClick();
            }
        }
        await(() -> server.store().has("follows", 1001L, 1003L));
    }

    private static Activity space(long mid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android requires NEW_TASK when an activity is started from the application context; the
        // mid extra selects whose space opens.
        Router.getGlobal().with(app).withLong("mid", mid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        Activity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waiting for the UID line means the profile has been bound, so counters tapped afterwards
        // belong to this user.
        await(() -> shows(space.getWindow().getDecorView(), "UID:" + mid));
        return space;
    }

    private static Activity list(Activity space, int counter) {
        // Clicking the counter wrapper starts the list, and the intent is checked to target
        // RelationListActivity before it is built with setup().
        space.findViewById(counter).performClick();
        Intent intent = shadowOf(space).getNextStartedActivity();
        assertEquals(RelationListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RelationListActivity.class, intent).setup().get();
    }
}
