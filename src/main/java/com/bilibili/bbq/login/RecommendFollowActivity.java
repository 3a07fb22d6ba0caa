/*
 * Activity that shows the recommended-follow screen inside the shared login layout, with no action
 * bar and StatusBarHelper's light status bar applied. It adds RecommendFollowFragment on a fresh
 * start only and reports itself as the tracked "fresher-rcmd" page.
 */
package com.bilibili.bbq.login;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import app.common.StatusBarHelper;

import com.bilibili.qing.R;

public class RecommendFollowActivity extends NetworkActivity implements PageStatsProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_user_activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }
        StatusBarHelper.applyLightStatusBar(this, true);
        // Hides the shared layout's loading icon, which this screen does not use.
        findViewById(R.id.login_loading_icon).setVisibility(View.GONE);

        // A recreated activity gets its fragment back from the fragment manager, so the fragment
        // is added only once.
        if (savedInstanceState == null) {
            RecommendFollowFragment recommendFollowFragment = RecommendFollowFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.login_content, recommendFollowFragment);
            transaction.commit();
        }
    }

    @Override
    public String getEventId() {
        return "bbq.general.0.fresher-rcmd.pv";
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    public String getPageName() {
        return "fresher-rcmd";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
