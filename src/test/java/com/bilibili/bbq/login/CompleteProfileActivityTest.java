/*
 * Drives the new-user profile screen, opened by route, and the recommended-users screen that
 * follows it. A route opened from the application records an intent, and Robolectric builds the
 * activity from it. The first test waits for the proposed name, asks for a random one that no user
 * has, submits a typed name and checks the store. It then taps start on the recommended screen and
 * checks the follow. The second test edits the signed-in user's stored record and restores it in
 * finally, so the edit does not outlast the test even when an await fails.
 */
package com.bilibili.bbq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new user from activity://bbq/user/profile: the backend proposes a name, and a new one on the
 * random button; the typed name is submitted, the recommended users page follows, and its start
 * button follows the users it preselected.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileActivityTest extends AppTest {
    @Test
    public void newUserSubmitsProfileThenFollowsRecommended() throws Exception {
        signIn("13800000009");
        long mid = AccountService.getInstance().getUserId();
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context
        // rather than from an activity.
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/user/profile");
        Activity profile = Robolectric.buildActivity(CompleteProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The proposed name arrives asynchronously; the expected value is the one stored for the
        // user signed in above.
        await(() -> "用户0009".equals(((EditText) profile.findViewById(R.id.profile_nick_name)).getText().toString()));
        // the random button brings a new name that no user has
        profile.findViewById(R.id.profile_random_button).performClick();
        EditText name = profile.findViewById(R.id.profile_nick_name);
        await(() -> !"用户0009".equals(name.getText().toString()));
        // find returns null when no stored user has that name, so a name already in use fails
        // here.
        assertNull(server.store().find("users", "uname", name.getText().toString()));
        ((EditText) profile.findViewById(R.id.profile_nick_name)).setText("新来的");
        profile.findViewById(R.id.profile_start_button).performClick();
        // The screen finishes only once the submit has gone through, so the store check after it
        // sees the new name.
        await(profile::isFinishing);
        assertEquals("新来的", server.store().find("users", "mid", mid).getString("uname"));

        // The profile screen, not the application, starts the next screen, so its shadow holds the
        // recorded intent.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(RecommendFollowActivity.class.getName(), intent.getComponent().getClassName());
        Activity recommend = Robolectric.buildActivity(RecommendFollowActivity.class, intent).setup().get();
        // The start button is tapped only once a recommended user's name is drawn, which means the
        // list has loaded.
        await(() -> shows(recommend.getWindow().getDecorView(), "阿木"));
        recommend.findViewById(R.id.recommend_start).performClick();
        await(recommend::isFinishing);
        // The start button's follow goes to the preselected user 1002.
        assertTrue(server.store().has("follows", mid, 1002L));
    }

    /** A name longer than the field's 16 characters shows cut to them; without a face, random still brings a name. */
    @Test
    public void longNameIsCutAndRandomNeedsNoFace() throws Exception {
        signIn("13800000008");
        JSONObject user = server.store().find("users", "mid", AccountService.getInstance().getUserId());
        // remove and put return the previous values, which are kept so finally can put them back.
        Object face = user.remove("face");
        Object uname = user.put("uname", "abcdefghijklmnopqrst");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/user/profile");
            Activity profile = Robolectric.buildActivity(CompleteProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            EditText name = profile.findViewById(R.id.profile_nick_name);
            // The stored name has 20 characters; the field keeps the first 16, so
            // "abcdefghijklmnopqrst" shows as "abcdefghijklmnop".
            await(() -> "abcdefghijklmnop".equals(name.getText().toString()));
            profile.findViewById(R.id.profile_random_button).performClick();
            // A fresh name with the same prefix as the proposed one arrives even though the record
            // has no face.
            await(() -> name.getText().toString().startsWith("用户"));
        } finally {
            user.put("face", face);
            user.put("uname", uname);
        }
    }
}
