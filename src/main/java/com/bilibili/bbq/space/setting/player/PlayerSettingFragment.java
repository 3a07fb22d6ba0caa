/*
 * Shows one switch for the boolean setting "non_wifi_network_enable" in SettingsPrefs. The switch
 * starts from the stored value and writes each change back at once, with no separate save step.
 */
package com.bilibili.bbq.space.setting.player;

import com.bilibili.qing.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.common.NetworkFragment;
import app.common.SettingsPrefs;

public class PlayerSettingFragment extends NetworkFragment {
  public static PlayerSettingFragment newInstance() {
    PlayerSettingFragment fragment = new PlayerSettingFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.bbq_fragment_player_setting;
  }

  @Override
  protected void initViews(View view, Bundle saveState) {
    SwitchCompat nonWifiSwitch = view.findViewById(R.id.switch_non_wifi_network);
    // A value that was never stored reads as false, so the switch starts off. The value is set
    // before the listener is attached, so loading it does not trigger a write.
    nonWifiSwitch.setChecked(SettingsPrefs.getSettingsPrefs(getContext()).getBoolean("non_wifi_network_enable", false));
    nonWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is persisted immediately and independently of any other screen state.
        SettingsPrefs.getSettingsPrefs(getContext()).edit().putBoolean("non_wifi_network_enable", isChecked).apply();
      }
    });
  }
}
