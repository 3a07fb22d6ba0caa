package com.bilibili.bbq.space;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.SpaceOpusFragment;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another user's space from activity://bbq/space: the profile's name shows and the works tab
 * lists that user's videos from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceActivityTest extends AppTest {
    @Test
    public void spaceShowsTheUsersNameAndWorksThroughTheRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", 1002L)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(SpaceActivity.class, intent).setup().get();

        String name = server.store().find("users", "mid", 1002L).getString("uname");
        await(() -> {
            TextView title = activity.findViewById(R.id.toolbar_name);
            return title != null && name.contentEquals(title.getText());
        });
        long works = server.store().filter("videos", v -> v.getLongValue("mid") == 1002L).size();
        await(() -> {
            RecyclerView list = works(activity);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= works;
        });
    }

    private static RecyclerView works(FragmentActivity activity) {
        return works(activity.getSupportFragmentManager().getFragments());
    }

    private static RecyclerView works(java.util.List<Fragment> fragments) {
        for (Fragment page : fragments) {
            if (page instanceof SpaceOpusFragment && page.getView() != null) {
                return ((SpaceOpusFragment) page).getRecyclerView();
            }
            RecyclerView inner = page.isAdded() ? works(page.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
