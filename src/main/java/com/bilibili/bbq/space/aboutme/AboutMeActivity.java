/*
 * Hosts the about page, with a toolbar whose back icon acts as the back button, a translucent
 * status bar with padding on the toolbar, and a single about fragment. The fragment is added only
 * on a fresh start. After recreation the fragment manager restores it, and the aboutFragment field
 * stays null.
 */
package com.bilibili.bbq.space.aboutme;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;


import app.common.StatusBarUtils2;

/**
 * 关于我们的页面
 */
public class AboutMeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private AboutMeFragment aboutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bbq_activity_with_toobar);

        StatusBarUtils2.setTranslucentStatus(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutMeActivity.this.onBackPressed();
            }
        });
        StatusBarUtils2.setDarkStatusBar(this);
        StatusBarUtils2.applyStatusBarPadding(this, this.toolbar);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText(R.string.space_about_me);

        if (savedInstanceState == null) {
            this.aboutFragment = AboutMeFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().add(R.id.content_layout, this.aboutFragment).commit();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            final int uiOptions = decorView.getSystemUiVisibility();
            // The posted task ORs the light-status-bar flag into the visibility flags read before
            // posting, so what it writes is those creation-time flags plus that one flag.
            decorView.post(() -> setLightStatusBar(decorView,uiOptions));
        }
    }

    private static void setLightStatusBar(View decorView,int uiOptions) {
        uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Builds an explicit intent that starts this page with no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AboutMeActivity.class);
    }
}
