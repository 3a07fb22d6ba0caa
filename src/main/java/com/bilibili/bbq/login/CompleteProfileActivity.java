/*
 * Activity that hosts the profile setup step in the login screen's layout and reports itself as
 * the tracked "profile-new" page. It adds a ProfileSetupFragment only on a fresh start. It also
 * hides the loading icon that the shared layout contains.
 */
package com.bilibili.bbq.login;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;

import com.bilibili.qing.R;

public class CompleteProfileActivity extends NetworkActivity implements PageStatsProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_user_activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            ProfileSetupFragment profileSetupFragment = ProfileSetupFragment.newInstance(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.login_content, profileSetupFragment);
            transaction.commit();
        }
        // The loading icon belongs to the shared login layout and is not used here.
        findViewById(R.id.login_loading_icon).setVisibility(View.GONE);
    }

    @Override
    public String getEventId() {
        return "bbq.profile-new.0.0.pv";
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    public String getPageName() {
        return "profile-new";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
