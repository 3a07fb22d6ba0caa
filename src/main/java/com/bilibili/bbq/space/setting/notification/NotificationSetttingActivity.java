/*
 * Push notification settings screen built on BaseActivity's hooks. createToolbar finds the
 * layout's toolbar and makes its navigation icon act as back. setupWindow applies the theme around
 * the base setup and sets the title. initFragment adds NotificationSettingFragment into
 * content_layout on first creation, and getLayoutId supplies the shared toolbar layout.
 */
package com.bilibili.bbq.space.setting.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import b.BaseActivity;

import com.bilibili.bbq.helper.ActivityHelper;
import com.bilibili.qing.R;

public class NotificationSetttingActivity extends BaseActivity {

    @Override
    protected void setupWindow(Bundle savedInstanceState) {
        // The theme is applied before the base window setup and reset right after it, so the base
        // setup runs under the applied theme.
        ActivityHelper.setupTheme(this);
        super.setupWindow(savedInstanceState);
        ActivityHelper.resetTheme(this);
        // Uses the toolbar field that createToolbar stores.
        ActivityHelper.setupToolbarTheme(this, toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.setting_push);
    }

    @Override
    protected Toolbar createToolbar() {
        // Stored in the field as well as returned so that setupWindow can theme this same toolbar.
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        super.initFragment(savedInstanceState);
        // The fragment is added only when there is no saved state; otherwise the restored fragment
        // is kept, which avoids a duplicate.
        if (savedInstanceState == null) {
            settingFragment = NotificationSettingFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, settingFragment).commit();
        }

    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, NotificationSetttingActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    private NotificationSettingFragment settingFragment;
    private Toolbar toolbar;
    private TextView titleView;
}
