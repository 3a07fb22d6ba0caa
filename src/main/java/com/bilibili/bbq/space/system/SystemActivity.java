/*
 * Shows the system settings screen with a toolbar, a visible save button and a
 * SystemSettingFragment holding video inputs, visual sliders and switches. Tapping save asks the
 * fragment to submit. The fragment passes the raw resolution, bitrate and frame rate text back to
 * saveResolutionSettings, then passes the slider values to saveVisualSettings, then stores its
 * switch flags itself. Values are written to ApplicationCacheUtils under PropertieUtils.status
 * keys, and the fragment reads them back when the screen opens.
 */
package com.bilibili.bbq.space.system;

import com.bilibili.qing.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;


import app.common.StatusBarUtils2;
import com.bilibili.bbq.utils.misc.ApplicationCacheUtils;
import com.bilibili.bbq.utils.misc.PropertieUtils;
import app.common.StringUtils;

/**
 * 系统设置
 */
public class SystemActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private TextView saveView;
  private TextView titleView;

  private SystemSettingFragment settingFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bbq_activity_with_toobar);
    StatusBarUtils2.setTranslucentStatus(this);
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SystemActivity.this.onBackPressed();
      }
    });
    // 保存
    saveView = findViewById(R.id.toolbar_save);
    saveView.setVisibility(View.VISIBLE);
    StatusBarUtils2.setDarkStatusBar(this);
    StatusBarUtils2.applyStatusBarPadding(this, toolbar);
    titleView = findViewById(R.id.toolbar_title);
    titleView.setText(R.string.system_config_title);
    // On recreation the existing fragment must be looked up rather than added again, because the
    // listeners below must be attached to the instance that is actually on screen.
    if (savedInstanceState == null) {
      settingFragment = SystemSettingFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(R.id.content_layout, settingFragment).commit();
    } else {
      // 重建时取回已添加的碎片
      settingFragment = (SystemSettingFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }
    // The fragment invokes both listeners from submitSettings without a null check, so they are
    // attached here before the save button can be tapped.
    saveView.setOnClickListener(this::onSaveClicked);
    settingFragment.setSubmitListener(this::saveResolutionSettings);
    settingFragment.setSeekListener(SystemActivity::saveVisualSettings);
  }


  //保存设置
  private void onSaveClicked(View view) {
    settingFragment.submitSettings();
  }


  /**
   * 保存分辨率设置
   *
   * @param videoResolution 视频分辨率
   * @param bitrate         视频码率
   * @param framerate       视频帧速率
   */
  private void saveResolutionSettings(String videoResolution, String bitrate, String framerate) {
    //修改分辨率、码率、帧率，空值或非数字时清除对应设置
    if (!StringUtils.isNumeric(videoResolution)) {
      ApplicationCacheUtils.putInt(PropertieUtils.status.VIDEORESOLUTION.toString(), 0);
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_RESOLUTION.toString(), false);
    } else {
      // Digits beyond int's range still throw NumberFormatException from the click handler.
      ApplicationCacheUtils.putInt(PropertieUtils.status.VIDEORESOLUTION.toString(), Integer.valueOf(videoResolution));
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_RESOLUTION.toString(), true);
    }
    if (!StringUtils.isNumeric(bitrate)) {
      ApplicationCacheUtils.putInt(PropertieUtils.status.BITRATE.toString(), 0);
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_BITRATE.toString(), false);
    } else {
      // Stored as the typed number times 1024, and restoreInputs divides it back. For example,
      // "800" is stored as 819200. Inputs above 2097151 exceed int range after multiplying and
      // wrap.
      ApplicationCacheUtils.putInt(PropertieUtils.status.BITRATE.toString(), Integer.valueOf(bitrate) * 1024);
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_BITRATE.toString(), true);
    }
    if (!StringUtils.isNumeric(framerate)) {
      ApplicationCacheUtils.putInt(PropertieUtils.status.FRAMERATE.toString(), 0);
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_FRAMERATE.toString(), false);
    } else {
      ApplicationCacheUtils.putInt(PropertieUtils.status.FRAMERATE.toString(), Integer.valueOf(framerate));
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_FRAMERATE.toString(), true);
    }
    // finish() only schedules the close. Control returns to submitSettings, which goes on to save
    // the slider values and the switch flags.
    this.finish();
  }

  /**
   * 保存视觉参数设置
   *
   * @param sbSharpen    锐化参数大小
   * @param sbColorTem   色温参数大小
   * @param sbSaturation 饱和度参数大小
   * @param sbBrightness 亮度参数大小
   */
  private static void saveVisualSettings(int sbSharpen, int sbColorTem, int sbSaturation, int sbBrightness) {
    // The ints are stored as floats. applyStoredValues reads them back as floats and truncates
    // them to ints.
    ApplicationCacheUtils.putFloat(PropertieUtils.status.SHARPENINGDEGREES.toString(), sbSharpen);
    ApplicationCacheUtils.putFloat(PropertieUtils.status.COLOREMPERATURE.toString(), sbColorTem);
    ApplicationCacheUtils.putFloat(PropertieUtils.status.SBSATURATION.toString(), sbSaturation);
    ApplicationCacheUtils.putFloat(PropertieUtils.status.BRIGHTNESS.toString(), sbBrightness);
  }
}
