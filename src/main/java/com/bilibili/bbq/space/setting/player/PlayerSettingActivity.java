/*
 * Shows the player settings screen: a toolbar with a back arrow and a title, over a content area
 * that holds one PlayerSettingFragment. The NetworkActivity base class drives the flow by calling
 * getLayoutId, createToolbar, initContent and initData.
 */
package com.bilibili.bbq.space.setting.player;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;

import app.common.StatusBarUtils2;

public class PlayerSettingActivity extends NetworkActivity {
  private PlayerSettingFragment settingFragment;

  private Toolbar toolbar;

  private TextView titleView;

  @Override
  protected int getLayoutId() {
    return R.layout.bbq_activity_with_toobar;
  }

  @Override
  protected void initContent(Bundle savedInstanceState) {
    StatusBarUtils2.setTranslucentStatus(this);
    super.initContent(savedInstanceState);
    StatusBarUtils2.setDarkStatusBar(this);
    // The toolbar field is assigned only in createToolbar, so this padding call relies on
    // createToolbar having run before this point.
    StatusBarUtils2.applyStatusBarPadding(this, toolbar);
    titleView = findViewById(R.id.toolbar_title);
    titleView.setText(R.string.setting_player_setting);
  }

  @Override
  protected Toolbar createToolbar() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PlayerSettingActivity.this.onBackPressed();
      }
    });
    return toolbar;
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    // Adds the fragment only on first creation; after recreation the fragment manager restores the
    // fragment it already holds, and adding another would stack a duplicate.
    if (savedInstanceState == null) {
      settingFragment = PlayerSettingFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(R.id.content_layout, settingFragment).commit();
    }
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, PlayerSettingActivity.class);
  }
}
