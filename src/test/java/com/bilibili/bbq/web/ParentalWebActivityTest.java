package com.bilibili.bbq.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The youth page through its route: the page's auth.getUserInfo answers the teens level that its
 * func.childrenOn/Off calls set.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalWebActivityTest extends AppTest {

    private static String call(ParentalWebActivity activity, String handler, String callbackId) {
        String url = "yy://__QUEUE_MESSAGE__/" + Uri.encode("[{\"handlerName\":\"" + handler
                + "\",\"data\":\"{}\",\"callbackId\":\"" + callbackId + "\"}]");
        ShadowWebView webView = shadowOf(activity.webView);
        webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
        return webView.getLastLoadedUrl().replace("\\", "");
    }

    @Test
    public void youthPageReadsTeensLevelItSets() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(from).open("activity://bbq/parental");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(ParentalWebActivity.class.getName(), started.getComponent().getClassName());
        ParentalWebActivity activity = Robolectric.buildActivity(ParentalWebActivity.class, started).setup().get();

        call(activity, "func.childrenOn", "cb_1");
        String on = call(activity, "auth.getUserInfo", "cb_2");
        assertTrue(on, on.contains("cb_2") && on.contains("\"teens_enable\":1"));
        call(activity, "func.childrenOff", "cb_3");
        String off = call(activity, "auth.getUserInfo", "cb_4");
        assertTrue(off, off.contains("cb_4") && off.contains("\"teens_enable\":0"));
    }
}
