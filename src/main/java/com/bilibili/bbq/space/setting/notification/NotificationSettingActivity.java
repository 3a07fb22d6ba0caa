/*
 * Hosts the push notification settings screen: a toolbar with back navigation and a title, above
 * content_layout, into which NotificationSettingFragment is added on a fresh start. initContent
 * pads the toolbar that createToolbar assigns, so that hook must have run first.
 */
package com.bilibili.bbq.space.setting.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;
import app.common.R;

import app.common.StatusBarUtils2;

public class NotificationSettingActivity extends NetworkActivity {

    private TextView toolbarTitle;
    private Toolbar toolbar8;
    private NotificationSettingFragment settingFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Translucency goes before super.initContent. Padding goes after it because toolbar8 is
        // set only in createToolbar and would otherwise be null here.
        StatusBarUtils2.setTranslucentStatus(this);
        super.initContent(savedInstanceState);
        StatusBarUtils2.setDarkStatusBar(this);
        StatusBarUtils2.applyStatusBarPadding(this, toolbar8);

        //set title
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.setting_push);
    }

    @Override
    protected Toolbar createToolbar() {
        toolbar8 = (Toolbar) findViewById(R.id.toolbar);
        toolbar8.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar8.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar8;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The fragment is added only when there is no saved state; on recreation the restored
        // fragment is reused, which avoids a duplicate in content_layout.
        if (savedInstanceState == null) {
            settingFragment = NotificationSettingFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                .add(R.id.content_layout, settingFragment)
                .commit();
        }
    }

    /**
     * Builds an explicit intent with no extras.
     */
    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, NotificationSettingActivity.class);
    }

}
