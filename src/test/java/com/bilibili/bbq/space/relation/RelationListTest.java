package com.bilibili.bbq.space.relation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's space: the fans and follow counters open the lists of those users from the backend. */
@RunWith(RobolectricTestRunner.class)
public class RelationListTest extends AppTest {
    @Test
    public void spaceCountersListFansAndFollowings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", 1002L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        Activity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> {
            TextView title = space.findViewById(R.id.toolbar_name);
            return title != null && "阿木".contentEquals(title.getText());
        });

        // 小青 and 跳跳糖 follow 阿木; 阿木 follows 跳跳糖.
        View fans = list(space, R.id.space_fans_count_wrapper);
        await(() -> shows(fans, "小青"));
        View follows = list(space, R.id.space_follow_count_wrapper);
        await(() -> shows(follows, "跳跳糖"));
        assertEquals(false, shows(follows, "小青"));
    }

    private static View list(Activity space, int counter) {
        space.findViewById(counter).performClick();
        Intent intent = shadowOf(space).getNextStartedActivity();
        assertEquals(RelationListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RelationListActivity.class, intent).setup().get().getWindow().getDecorView();
    }
}
