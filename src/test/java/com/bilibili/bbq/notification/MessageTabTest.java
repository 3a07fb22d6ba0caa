package com.bilibili.bbq.notification;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen's message tab of a signed-in user: tapping it shows the notice center, whose
 * comments list shows a comment that another user left on this account's work on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest extends AppTest {
    @Test
    public void messageTabListsCommentsOnTheUsersWork() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ViewGroup bar = home.findViewById(R.id.bottomTabView);
        await(() -> bar.getChildCount() > 0 && ((ViewGroup) bar.getChildAt(0)).getChildCount() == 5);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(3).performClick();

        String comment = server.store().find("comments", "rpid", 806L).getString("content");
        await(() -> shows(home.getWindow().getDecorView(), comment));
    }
}
