/*
 * Shows an author space fragment for the user id passed as the long extra "mid". initData checks
 * the id and, if no positive id is available, shows a toast and finishes. Otherwise it adds the
 * fragment on first creation or looks it up after recreation. The id is saved across recreation,
 * the fragment's show and hide are reported to Statistics on resume and pause, and back press
 * returns the user's id and follow state as the result.
 */
package com.bilibili.bbq.space;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import app.common.Statistics;
import app.common.ToastUtils;

public class SpaceActivity extends NetworkActivity implements PageStatsProvider {

    public static Intent createIntent(Context context, long mid) {
        Intent intent = new Intent(context, SpaceActivity.class);
        intent.putExtra("mid", mid);
        return intent;
    }

    AuthorSpaceFragment spaceFragment;

    @Override
    protected Toolbar createToolbar() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_app_activity_without_toolbar;
    }

    private long userMid;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // An id stored as an int reads as 0 through getLongExtra, so the int form is tried next.
        userMid = intent.getLongExtra("mid", 0);
        if (userMid == 0) {
            userMid = intent.getIntExtra("mid", 0);
        }

        // A saved id takes precedence over the intent.
        if (savedInstanceState != null) {
            userMid = savedInstanceState.getLong("mid");
        }

        // A missing, zero or negative id closes the screen.
        if (userMid <= 0) {
            ToastUtils.show(this, "Invalid params");
            finish();
            return;
        }

        // Only the first creation adds the fragment. After recreation the fragment manager
        // restores it, and this field is taken from the fragment manager.
        if (savedInstanceState == null) {
            spaceFragment = AuthorSpaceFragment.newInstance(userMid);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, spaceFragment)
                    .commit();
        } else {
            spaceFragment = (AuthorSpaceFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.content_layout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_app_activity_without_toolbar);
    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK even when no user info has loaded, and the follow state is
        // written under both keys.
        Intent intent = new Intent();
        if (spaceFragment != null && spaceFragment.getUserInfo() != null) {
            intent.putExtra("userId", spaceFragment.getUserInfo().mid);
            intent.putExtra("followState", spaceFragment.getUserInfo().followState);
            intent.putExtra("follow_state", spaceFragment.getUserInfo().followState);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initData on recreation.
        outState.putLong("mid", userMid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (spaceFragment != null) {
            Statistics.getInstance().onFragmentShow(spaceFragment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (spaceFragment != null) {
            Statistics.getInstance().onFragmentHide(spaceFragment);
        }
    }

    /**
     * Page stats report no name, no args, no event id and no tracking.
     */
    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    public boolean isTrack() {
        return false;
    }

    @Override
    public String getEventId() {
        return null;
    }
}
