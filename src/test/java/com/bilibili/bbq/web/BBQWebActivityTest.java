package com.bilibili.bbq.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import app.common.BiliIdManager;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.redirect.RedirectActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page opened through its route (the app's own start installs the route tables): a trusted
 * page gets the JS bridges, and a bridge call reaches the activity and answers the page; an
 * untrusted page gets none. Signed in, a page reads the user (auth) and opens an app link (route).
 */
@RunWith(RobolectricTestRunner.class)
public class BBQWebActivityTest extends AppTest {

    /**
     * The data is JSON-encoded again as a string, so {"title":"Lottery"} travels as
     * "{\"title\":\"Lottery\"}", and Uri.encode escapes the whole array for the URL path.
     */
    private static String bridgeUrl(String handler, String data, String callbackId) {
        return "yy://__QUEUE_MESSAGE__/" + Uri.encode("[{\"handlerName\":\"" + handler + "\",\"data\":"
                + com.alibaba.fastjson.JSON.toJSONString(data) + ",\"callbackId\":\"" + callbackId + "\"}]");
    }

    /**
     * Going through the router checks that the route resolves to BBQWebActivity before it is built
     * with that same intent.
     */
    private BBQWebActivity open(String url) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(from).withString("url", url).open("activity://bbq/web/");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(BBQWebActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BBQWebActivity.class, started).setup().get();
    }

    /**
     * The page's host is one the activity accepts for bridges.
     */
    @Test
    public void trustedPageCallsBridgeAndGetsAnswer() {
        BBQWebActivity activity = open("https://www.app.example/event/?id=1");
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("https://www.app.example/event/?id=1", webView.getLastLoadedUrl());

        // true means the client consumed the bridge URL instead of loading it.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                bridgeUrl("view.setTitle", "{\"title\":\"Lottery\"}", "cb_1")));
        assertEquals("Lottery", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The answer is sent by loading a javascript: URL, so it replaces the page URL as the last
        // one loaded.
        String answer = webView.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));
        // The answer must carry cb_1 and a code, and 500 must not appear in it.
        assertTrue(answer, answer.contains("cb_1") && answer.contains("code") && !answer.contains("500"));
    }

    /**
     * A page on a foreign host sends the same kind of bridge call.
     */
    @Test
    public void untrustedPageGetsNoBridges() {
        BBQWebActivity activity = open("https://elsewhere.org/page");
        ShadowWebView webView = shadowOf(activity.webView);
        webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                bridgeUrl("view.setTitle", "{\"title\":\"Hijacked\"}", "cb_2"));
        // The toolbar title is unchanged, so the handler never ran.
        assertFalse("Hijacked".equals(((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString()));
        // The page URL is still the last one loaded, so no answer script was sent back.
        assertEquals("https://elsewhere.org/page", webView.getLastLoadedUrl());
    }

    /**
     * The file is written before the activity opens, so its cookies are read in their damaged
     * state.
     */
    @Test
    public void damagedAccountCookieFileStillOpensThePage() throws Exception {
        // a write cut short by a dying process leaves a broken Base64 text in the cookie file
        try (FileOutputStream out = new FileOutputStream(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "bbq.storage.cookie"))) {
            // The text breaks off partway, so it cannot be read back as a whole value.
            out.write("eyJkb21haW5zI".getBytes("UTF-8"));
        }
        BBQWebActivity activity = open("https://www.app.example/event/?id=1");
        // Reading the damaged file must neither finish the activity nor keep the page from
        // loading.
        assertFalse(activity.isFinishing());
        assertEquals("https://www.app.example/event/?id=1", shadowOf(activity.webView).getLastLoadedUrl());
    }

    /**
     * Both calls need a signed-in account; the user data comes from it.
     */
    @Test
    public void signedInPageReadsTheUserAndOpensAnAppLink() throws Exception {
        signIn("13800000001");
        BBQWebActivity activity = open("https://www.app.example/event/?id=1");
        ShadowWebView webView = shadowOf(activity.webView);
        webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, bridgeUrl("auth.getUserInfo", "{}", "cb_3"));
        // The answer embeds JSON inside a script string, so backslashes are stripped before
        // matching on plain quotes.
        String user = webView.getLastLoadedUrl().replace("\\", "");
        // 1001 is the mid that this test expects for the account signed in at its start.
        assertTrue(user, user.contains("cb_3") && user.contains("\"mid\":1001"));

        // The bridge receives an app link rather than a web URL.
        webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                bridgeUrl("func.route", "{\"route\":\"qing://topic/301\"}", "cb_4"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        // The intent is resolved through the package manager, so RedirectActivity must be the
        // activity that handles this link.
        assertEquals(RedirectActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("qing://topic/301", link.getDataString());
    }

    /**
     * The device id comes from BiliIdManager, so the page and the app name the device the same
     * way.
     */
    @Test
    public void baseInfoNamesTheDeviceByItsBuvid() {
        BBQWebActivity activity = open("https://www.app.example/event/?id=1");
        ShadowWebView webView = shadowOf(activity.webView);
        webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, bridgeUrl("auth.getBaseInfo", "{}", "cb_5"));
        String info = webView.getLastLoadedUrl().replace("\\", "");
        // Backslashes were stripped above, so the key and value match with plain quotes.
        assertTrue(info, info.contains("\"Buvid\":\"" + BiliIdManager.getInstance().getDeviceId() + "\""));
    }

    @Test
    public void mailLinkOpensTheMailApp() {
        BBQWebActivity activity = open("https://www.app.example/event/?id=1");
        ShadowWebView webView = shadowOf(activity.webView);
        // true means the WebView does not load the mail link itself.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "mailto:help@app.example"));
        // The link leaves the app as an ACTION_VIEW intent carrying the same URI.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@app.example", mail.getDataString());
    }
}
