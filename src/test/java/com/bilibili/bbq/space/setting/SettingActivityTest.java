/*
 * Signs in, stores a block from user 1001 to 1003 on the test server, opens the settings page,
 * taps its blacklist row and builds the relation list that tap starts. It then waits until the
 * blocked user's name, read back from the server's users table, is rendered.
 */
package com.bilibili.bbq.space.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.space.relation.RelationListActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings of a signed-in user: the blacklist row opens the relation list of type 5, which shows
 * the users this account blocked on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTest {
    @Test
    public void blacklistRowListsTheBlockedUsers() throws Exception {
        signIn("13800000001");
        // The block is written before the settings page is built, so the list's first load already
        // sees it.
        server.store().set("blacks", 1001L, 1003L, true);
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, SettingActivity.newIntent(app)).setup().get();
        // The row is looked up only once it exists, since the page may bind it after setup
        // returns.
        await(() -> settings.findViewById(R.id.black_list_layout) != null);
        settings.findViewById(R.id.black_list_layout).performClick();

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(RelationListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(RelationListActivity.class, intent).setup().get();
        // Reading the name from the store keeps the check tied to the seeded data rather than to
        // fixed text.
        String blocked = server.store().find("users", "mid", 1003L).getString("uname");
        await(() -> shows(list.getWindow().getDecorView(), blocked));
    }
}
