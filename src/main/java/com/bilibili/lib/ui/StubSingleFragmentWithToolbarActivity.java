/*
 * Hosts one fragment under a toolbar with a back arrow, built from the intent extras
 * fragment_class_name and fragment_args and placed in content_layout.
 */
package com.bilibili.lib.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.common.R;

public class StubSingleFragmentWithToolbarActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before initToolbar so nav_top_bar is found there instead of
        // being inflated.
        setContentView(R.layout.bili_app_activity_with_toolbar);

        // 配置自定义 toolbar
        initToolbar();

        // 也可由子类自行实现
        setupHomeNavigation();

        // Added only on first creation, since a recreated activity gets the fragment back from the
        // fragment manager.
        if (savedInstanceState == null) {
            final Bundle args = getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, args.getString("fragment_class_name"), args.getBundle("fragment_args"));
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
        }
    }
}
