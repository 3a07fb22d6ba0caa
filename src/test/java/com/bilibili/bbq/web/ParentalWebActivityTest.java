package com.bilibili.bbq.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.parental.TeensModeManager;
import com.bilibili.lib.router.Router;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The youth page through its route, as the backend stand-in serves it: the page sets the account's
 * teen mode on the backend, whose profile then answers it, and calls func.childrenOn/Off; its
 * auth.getUserInfo answers the teens level that these set.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalWebActivityTest extends AppTest {

    /** Sends a bridge call as a page does (yy://__QUEUE_MESSAGE__/...) and returns the script of the answer. */
    public static String call(WebView view, String handler, String callbackId) {
        String url = "yy://__QUEUE_MESSAGE__/" + Uri.encode("[{\"handlerName\":\"" + handler
                + "\",\"data\":\"{}\",\"callbackId\":\"" + callbackId + "\"}]");
        ShadowWebView webView = shadowOf(view);
        webView.getWebViewClient().shouldOverrideUrlLoading(view, url);
        return webView.getLastLoadedUrl().replace("\\", "");
    }

    /** What the backend stand-in answers to a request for url (its path and query), with the form posted when given. */
    public static String fetch(String url, String form) throws IOException {
        Uri uri = Uri.parse(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + uri.getPath()
                + (uri.getQuery() == null ? "" : "?" + uri.getQuery())).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String call(ParentalWebActivity activity, String handler, String callbackId) {
        return call(activity.webView, handler, callbackId);
    }

    @Test
    public void youthPageReadsTeensLevelItSets() throws Exception {
        signIn("13800000001");
        TeensModeManager.getInstance().init(RuntimeEnvironment.getApplication()); // as the home does at the start
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(from).open("activity://bbq/parental");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(ParentalWebActivity.class.getName(), started.getComponent().getClassName());
        ParentalWebActivity activity = Robolectric.buildActivity(ParentalWebActivity.class, started).setup().get();

        // the page that the screen loads offers the switch, which posts the state to the page's
        // path and then calls the bridge
        String page = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(fetch(page, null).contains("func.childrenOn"));
        fetch(page, "teens_enable=1&access_key=" + AccountService.getInstance().getAccessToken());
        call(activity, "func.childrenOn", "cb_1");
        // the bridge refreshes the profile, which answers the state the page set
        await(() -> ProfileManager.getInstance().getProfile() != null && ProfileManager.getInstance().getProfile().teensEnable == 1);
        String on = call(activity, "auth.getUserInfo", "cb_2");
        assertTrue(on, on.contains("cb_2") && on.contains("\"teens_enable\":1"));
        fetch(page, "teens_enable=0&access_key=" + AccountService.getInstance().getAccessToken());
        call(activity, "func.childrenOff", "cb_3");
        await(() -> ProfileManager.getInstance().getProfile().teensEnable == 0);
        String off = call(activity, "auth.getUserInfo", "cb_4");
        assertTrue(off, off.contains("cb_4") && off.contains("\"teens_enable\":0"));
    }
}
