/*
 * Shows an entry chooser that sends the user to normal capture, video upload or theme templates,
 * or closes the page. A single shared click listener routes each entry view by id to
 * onEntryClicked, which sends a click tracking event before navigating through CaptureNavigator.
 * Each time the page resumes, the capture, upload and close entries slide up from below with
 * staggered delays, and closing plays a slide-down exit transition.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.qing.R;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import app.common.EventReporter;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

public class CloudVideoSelectActivity extends NetworkActivity implements PageStatsProvider {
    /**
     * One listener serves all four entries; onEntryClicked tells them apart by view id, and an id
     * matching none of the branches does nothing.
     */
    private View.OnClickListener clickListener = view -> onEntryClicked(view);
    private View forwardCaptureView;
    private View forwardCloudView;
    private View forwardThemeView;
    private View forwardCloseView;

    private void onEntryClicked(View v) {
        int id = v.getId();
        if (id == R.id.forward_capture) {
            new TrackEvent.Builder().setEventId("bbq.shot-select.entrance.shot.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send();
            // The launching intent's extras are passed on to the capture page.
            CaptureNavigator.openCaptureNormal(this, getIntent().getExtras());
        } else if (id == R.id.forward_cloud) {
            new TrackEvent.Builder().setEventId("bbq.shot-select.entrance.bilibili.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send();
            CaptureNavigator.openUpload(this);
        } else if (id == R.id.forward_theme_template) {
            // The theme entry reports through EventReporter instead of building a TrackEvent like
            // the other branches.
            EventReporter.trackThemeEntranceClick();
            CaptureNavigator.openTemplate(this);
        } else if (id == R.id.forward_close) {
            new TrackEvent.Builder().setEventId("bbq.shot-select.option.back.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send();
            CloudVideoSelectActivity.this.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_activity_cloud;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardCaptureView = findViewById(R.id.forward_capture);
        forwardCloudView = findViewById(R.id.forward_cloud);
        forwardThemeView = findViewById(R.id.forward_theme_template);
        forwardCloseView = findViewById(R.id.forward_close);

        forwardCaptureView.setOnClickListener(clickListener);
        forwardCloudView.setOnClickListener(clickListener);
        forwardThemeView.setOnClickListener(clickListener);
        forwardCloseView.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Start offset is half the screen height plus 50 px, computed with integer division before
        // widening to float; on a 1920 px tall display it is 960 + 50 = 1010.
        float height = metrics.heightPixels / 2 + 50;
        // The three entries start their 300 ms rise at 0, 50 and 100 ms, giving a staggered
        // entrance that replays on every resume, including when returning from a page opened here.
        ValueAnimator captureAni = ObjectAnimator.ofFloat(forwardCaptureView, View.TRANSLATION_Y, height, 0);
        captureAni.setDuration(300).start();
        ValueAnimator cloudAni = ObjectAnimator.ofFloat(forwardCloudView, View.TRANSLATION_Y, height, 0);
        cloudAni.setStartDelay(50);
        cloudAni.setDuration(300).start();

        ValueAnimator closeAni = ObjectAnimator.ofFloat(forwardCloseView, View.TRANSLATION_Y, height, 0);
        closeAni.setStartDelay(100);
        closeAni.setDuration(300).start();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation so the page slides out toward the bottom.
        overridePendingTransition(R.anim.slide_videopick_no, R.anim.slide_videopick_bottom_out);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return false;
    }

    @NonNull
    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @NonNull
    @Override
    public String getEventId() {
        return "bbq.shot-select.0.0.pv";
    }

    @NonNull
    @Override
    public String getPageName() {
        return "shot-select";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
