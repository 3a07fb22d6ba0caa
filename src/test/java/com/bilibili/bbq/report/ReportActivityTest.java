/*
 * Checks the report route and the report web page. The first test opens the route and checks the
 * URL the report activity receives. The second signs in, loads the page and posts a reason. It
 * then checks the stored report and drives two bridge messages that should finish the activity
 * with RESULT_OK.
 */
package com.bilibili.bbq.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.web.ParentalWebActivityTest;
import com.bilibili.qing.R;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts from a bare FragmentActivity and opens the report page through the global
 * router.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends AppTest {

    /** Reporting a comment opens the report page through its route, with the comment as the reported id. */
    @Test
    public void commentReportOpensItsReportPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // danmakuid is passed as an extra but does not appear in the expected URL below.
        Router.getGlobal().with(activity).withInt("type", 20).withLong("userid", 5).withLong("svid", 7)
                .withLong("rpid", 9).withLong("danmakuid", 3).open("activity://openPage/report");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started).setup().get();
        // userid becomes up_mid and rpid becomes oid, so type 20, userid 5, svid 7 and rpid 9 give
        // "?type=20&up_mid=5&svid=7&oid=9".
        assertEquals(ReportActivity.reportUrl + "?type=20&up_mid=5&svid=7&oid=9",
                report.getIntent().getData().toString());
    }

    /**
     * The report page, as the backend stand-in serves it, offers the reasons; the report it posts
     * is recorded, and its func.report.success and view.closeBrowser close the screen with
     * RESULT_OK.
     */
    @Test
    public void reportPagePostsTheReportAndClosesTheScreen() throws Exception {
        signIn("13800000001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Router.getGlobal().with(activity).withInt("type", 10).withLong("userid", 1002).withLong("svid", 5001)
                .open("activity://openPage/report");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = report.findViewById(R.id.webview);
        // The URL the WebView loaded is the page under test.
        String page = shadowOf(web).getLastLoadedUrl();
        String reason = server.store().object("report").getJSONArray("reasons").getString(0);
        assertTrue(ParentalWebActivityTest.fetch(page, null).contains(reason));

        // The second fetch reuses the page's own query, adds the chosen reason and sends the
        // signed-in account's access token.
        String query = Uri.parse(page).getQuery();
        ParentalWebActivityTest.fetch(page, query + "&reason=" + Uri.encode(reason)
                + "&access_key=" + AccountService.getInstance().getAccessToken());
        JSONObject filed = server.store().find("reports", "svid", 5001);
        assertEquals(reason, filed.getString("reason"));
        // The test expects mid 1001 for the account signed in with 13800000001.
        assertEquals(1001L, filed.getLongValue("mid"));

        // The data field is itself a JSON string, which is why its quotes are escaped twice inside
        // the encoded message queue.
        String success = "yy://__QUEUE_MESSAGE__/" + Uri.encode("[{\"handlerName\":\"func.report.success\",\"data\":\"{\\\"status\\\":1}\",\"callbackId\":\"cb_1\"}]");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, success);
        ParentalWebActivityTest.call(web, "view.closeBrowser", "cb_2");
        assertTrue(report.isFinishing());
        // shadowOf gives the result code the activity set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
    }
}
