package com.bilibili.bbq.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends AppTest {

    /** Reporting a comment opens the report page through its route, with the comment as the reported id. */
    @Test
    public void commentReportOpensItsReportPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Router.getGlobal().with(activity).withInt("type", 20).withLong("userid", 5).withLong("svid", 7)
                .withLong("rpid", 9).withLong("danmakuid", 3).open("activity://openPage/report");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started).setup().get();
        assertEquals(ReportActivity.reportUrl + "?type=20&up_mid=5&svid=7&oid=9",
                report.getIntent().getData().toString());
    }
}
