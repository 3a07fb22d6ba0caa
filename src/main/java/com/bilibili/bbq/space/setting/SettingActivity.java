/*
 * Hosts SettingFragment under a toolbar whose back arrow goes through onBackPressed. The fragment
 * is added into content_layout on first creation and looked up again after recreation. On back,
 * the fragment's settingChanged flag becomes RESULT_OK for whoever started this screen. Permission
 * results are passed to the base class and then to PermissionHelper.
 */
package com.bilibili.bbq.space.setting;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;

import app.common.StatusBarUtils2;
import com.bilibili.lib.ui.PermissionHelper;

public class SettingActivity extends NetworkActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    SettingFragment settingFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Translucent status is applied before the base initContent, and the dark bar and padding
        // after it; applyStatusBarPadding reads the toolbar field, which only createToolbar
        // assigns.
        StatusBarUtils2.setTranslucentStatus(this);
        super.initContent(savedInstanceState);
        StatusBarUtils2.setDarkStatusBar(this);

        StatusBarUtils2.applyStatusBarPadding(this, toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.setting);
    }

    @Override
    protected Toolbar createToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. The settingFragment field is then taken from the restored
        // fragment.
        if (savedInstanceState == null) {
            settingFragment = SettingFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, settingFragment).commit();
        } else {
            settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when the profile editor returned OK to the fragment; otherwise the
        // result stays at its default.
        if (settingFragment != null && settingFragment.settingChanged) {
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper is given every result after the base class, so requests made through it
        // get their answer here.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults);
    }
}
