/*
 * Hosts the recording screen: it keeps the display awake and puts a CaptureFragment built from the
 * launching intent's extras into the content container. It reports page views under a fixed event
 * id and page name. Back presses go first to the fragment, then either leave directly or ask for
 * confirmation when the timeline already holds waveform, releasing the shared CaptureManager on
 * the way out. Finishing a screen opened with the isFromJSB extra also routes to the home page.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.qing.R;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import app.common.StatusBarUtils2;
import app.common.TimelineViewModel;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.lib.router.Router;

/**
 * 录制页面
 */
public class CaptureActivity extends NetworkActivity implements PageStatsProvider {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than the saved state means no fragments from an earlier instance are
        // restored, so the replace below leaves a single fresh CaptureFragment.
        super.onCreate(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils2.applyStatusBarPadding(this, findViewById(R.id.capture_padding_top));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CaptureFragment captureFragment = CaptureFragment.newInstance(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.capture_content, captureFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        Intent data = getIntent();
        // Only a true isFromJSB extra sends the user home; the home route gets page 0, index 0 and
        // first-tab index 1, and CLEAR_TOP closes activities above an existing home instance.
        boolean backToHome = data != null && data.getBooleanExtra("isFromJSB", false);
        if (backToHome) {
            Router.getGlobal().with(this)
                    .withInt("selectedPage", 0)
                    .withInt("selectedIndex", 0)
                    .withInt("firstTabSelectedIndex", 1)
                    .withBoolean("isFromJSB", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .resolve("action://openPage/home");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_activity_capture;
    }

    @Override
    public void onBackPressed() {
        // A CaptureFragment whose handleBackPress returns true consumes the press and nothing else
        // happens.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment f : frags) {
            if (f instanceof CaptureFragment && ((CaptureFragment) f).handleBackPress()) {
                return;
            }
        }
        TimelineViewModel viewModel = new ViewModelProvider(this).get(TimelineViewModel.class);
        // A waveform length above 0 triggers a confirmation dialog whose only action clears the
        // edit data and releases the capture manager before the default back handling closes the
        // page; dismissing it keeps the user here.
        boolean confirm = viewModel.getWaveformLength() > 0;
        if (confirm) {
            new BaseAlertDialog.Builder(this)
                    .setTitle(R.string.capture_confirm_quit_capture)
                    .setPositiveButton(R.string.capture_confirm, (dialog, which) -> {
                        CaptureNavigator.clearEditData(this);
                        CaptureManager.getInstance().release();
                        super.onBackPressed();
                    }).createAndShow();
        } else {
            // With no waveform, the capture manager is released without asking and the page
            // closes.
            CaptureManager.getInstance().release();
            super.onBackPressed();
        }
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
        // Event id and page name identify this screen in page-view statistics, and isTrack
        // returning true opts it in.
        return "bbq.video-shot.0.0.pv";
    }

    @NonNull
    @Override
    public String getPageName() {
        return "video-shot";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
