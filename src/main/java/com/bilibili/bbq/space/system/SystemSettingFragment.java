/*
 * Builds the system settings form: three text inputs (resolution, bitrate, frame rate), four
 * sliders (sharpening, color temperature, saturation, brightness) and network, Uat, Pre and Bmm
 * switches. On creation the sliders are filled either from stored values or zeros, depending on
 * the network switch, and the text inputs are refilled from storage in onViewCreated. Nothing is
 * saved while the user edits. submitSettings hands the text to SubmitListener and the slider
 * values to SeekListener, then writes the switch flags. The host activity must set both listeners
 * before submitSettings runs.
 */
package com.bilibili.bbq.space.system;

import com.bilibili.qing.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;


import com.bilibili.bbq.utils.misc.ApplicationCacheUtils;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.bbq.utils.misc.PropertieUtils;

import tv.danmaku.android.log.BLog;

/**
 * 系统设置碎片
 */
public class SystemSettingFragment extends Fragment {

  private static final String TAG = "a";
  /**
   * Each maximum is the upper bound of its slider's range, which starts at 0. applyBarProgress
   * also uses it as the upper bound for config-center values.
   */
  public static int MAX_SHARPENING = 5;//锐化参数的最大值
  public static int MAX_COLOR_TEMPERATURE = 10;//色温参数的最大值
  public static int MAX_SATURATION = 10;//饱和度参数的最大值
  public static int MAX_BRIGHTNESS = 10;//亮度参数的最大值


  // 设置分辨率

  private EditText resolutionInput;

  // 设置码率

  private EditText bitrateInput;

  // 设置帧率

  private EditText framerateInput;

  // 视觉参数调节

  /**
   * 设置锐化参数
   */
  private SeekBar sharpeningBar;

  /**
   * 设置色温参数
   */
  private SeekBar colorTemperatureBar;

  /**
   * 设置饱和参数
   */
  private SeekBar saturationBar;

  /**
   * 设置亮度参数
   */
  private SeekBar brightnessBar;


  private SubmitListener submitListener;

  private SeekListener seekListener;

  // 提交回调接口
  public interface SubmitListener {
    /**
     * Receives the raw text of the three inputs with no validation; empty strings are possible.
     */
    void onClick(String videoResolution, String bitrate, String framerate);
  }

  // seekBar 回调接口
  public interface SeekListener {
    /**
     * Receives the four slider positions, or all zeros when the network switch is off.
     */
    void seek(int sbSharpen, int sbColorTem, int sbSaturation, int sbBright);
  }

  private SwitchCompat networkSwitch;//网络设置开关
  private SwitchCompat uatSwitch;//Uat开关
  private SwitchCompat preSwitch;//Pre开关
  private SwitchCompat bmmSwitch;//Bmm开关

  public static SystemSettingFragment newInstance() {
    Bundle arg = new Bundle();
    SystemSettingFragment fragment = new SystemSettingFragment();
    fragment.setArguments(arg);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.bbq_system_fragment, container, false);
    resolutionInput = view.findViewById(R.id.et_videoresolution);
    bitrateInput = view.findViewById(R.id.et_bitrate);
    framerateInput = view.findViewById(R.id.et_framerate);
    sharpeningBar = view.findViewById(R.id.sb_sharpening_degrees);
    colorTemperatureBar = view.findViewById(R.id.sb_color_emperature);
    saturationBar = view.findViewById(R.id.sb_saturation);
    brightnessBar = view.findViewById(R.id.sb_brightness);
    sharpeningBar.setMax(MAX_SHARPENING);
    // A SeekBar clamps progress to its max, so 100 becomes 5 here, and 10 on the other three bars.
    // That clamped value remains if applyBarProgress later rejects the config-center value.
    sharpeningBar.setProgress(100);
    // The sharpening listener does nothing and the other three factories return null, so dragging
    // a slider has no effect until submitSettings reads its position.
    sharpeningBar.setOnSeekBarChangeListener(createSharpeningListener());
    colorTemperatureBar.setMax(MAX_COLOR_TEMPERATURE);
    colorTemperatureBar.setProgress(100);
    colorTemperatureBar.setOnSeekBarChangeListener(createColorTemperatureListener());
    saturationBar.setMax(MAX_SATURATION);
    saturationBar.setProgress(100);
    saturationBar.setOnSeekBarChangeListener(createSaturationListener());
    brightnessBar.setMax(MAX_BRIGHTNESS);
    brightnessBar.setProgress(100);
    brightnessBar.setOnSeekBarChangeListener(createBrightnessListener());

    networkSwitch = (SwitchCompat) view.findViewById(R.id.switch_setting_network);
    boolean networkAdaptive = PropertieUtils.isUserProperties();
    if (networkAdaptive) {
      applyStoredValues();
    } else {
      applyDefaultValues();
    }
    // The switch is checked before its listener is attached, so setting its initial state does not
    // re-run applyStoredValues or applyDefaultValues.
    networkSwitch.setChecked(networkAdaptive);
    networkSwitch.setOnCheckedChangeListener(this::onNetworkSwitchChanged);

    uatSwitch = view.findViewById(R.id.switch_uat);
    preSwitch = view.findViewById(R.id.switch_pre);
    bmmSwitch = view.findViewById(R.id.switch_bmm);
    boolean uatSocketBoolean = PropertieUtils.isUat();
    boolean preSocketBoolean = PropertieUtils.isPre();
    boolean bmmBmmBoolean = PropertieUtils.isBmm();
    uatSwitch.setChecked(uatSocketBoolean);
    preSwitch.setChecked(preSocketBoolean);
    // The Bmm switch has no listener; its state is only read and saved in submitSettings.
    bmmSwitch.setChecked(bmmBmmBoolean);
    uatSwitch.setOnCheckedChangeListener(this::onUatSwitchChanged);
    preSwitch.setOnCheckedChangeListener(this::onPreSwitchChanged);

    return view;
  }

  /**
   * Changes only what is shown; nothing is stored until submitSettings runs.
   */
  private void onNetworkSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      applyStoredValues();
    } else {
      applyDefaultValues();
    }
  }

  // Uat 与 Pre 互斥
  private void onUatSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecking Pre fires onPreSwitchChanged with false, which does nothing, so the two handlers
    // cannot bounce back and forth.
    if (isChecked && preSwitch.isChecked()) {
      preSwitch.setChecked(false);
    }
  }

  private void onPreSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked && uatSwitch.isChecked()) {
      uatSwitch.setChecked(false);
    }
  }

  /**
   * 设置参数为历史设置的参数
   */
  private void applyStoredValues() {
    // A missing value comes back as -1, which applyBarProgress treats as a request for the
    // config-center value.
    float sharpeningDegrees = ApplicationCacheUtils.getFloat(PropertieUtils.status.SHARPENINGDEGREES.toString(), -1);
    // In Java, a float compared to -0.0 with == is also true for 0.0, so a stored 0 is mapped to
    // -1 as well. For example, zeros saved while the network switch was off lead to config-center
    // values the next time the switch is on.
    sharpeningDegrees = (sharpeningDegrees == -0.0) ? -1 : sharpeningDegrees;
    float colorEmperature = ApplicationCacheUtils.getFloat(PropertieUtils.status.COLOREMPERATURE.toString(), -1);
    colorEmperature = (colorEmperature == -0.0) ? -1 : colorEmperature;
    float saturation = ApplicationCacheUtils.getFloat(PropertieUtils.status.SBSATURATION.toString(), -1);
    saturation = (saturation == -0.0) ? -1 : saturation;
    float brightness = ApplicationCacheUtils.getFloat(PropertieUtils.status.BRIGHTNESS.toString(), -1);
    brightness = (brightness == -0.0) ? -1 : brightness;
    // The casts drop any fraction, for example 3.0f becomes 3.
    applySeekValues((int) sharpeningDegrees, (int) colorEmperature, (int) saturation, (int) brightness);
  }

  /**
   * 设置参数为默认值
   */
  private void applyDefaultValues() {
    // Zero is not -1, so each bar is set directly to 0.
    applySeekValues(0, 0, 0, 0);
  }

  /**
   * 创建锐化 seekbar 的回调
   */
  private SeekBar.OnSeekBarChangeListener createSharpeningListener() {
    return new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    };
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The input fields are assigned in onCreateView, so restoring them has to wait until the view
    // exists.
    restoreInputs();
  }

  /**
   * 恢复配置文件设置
   */
  private void restoreInputs() {
    int videoResolution = ApplicationCacheUtils.getInt(PropertieUtils.status.VIDEORESOLUTION.toString(), 0);
    int bitrate = ApplicationCacheUtils.getInt(PropertieUtils.status.BITRATE.toString(), 0);
    int framerate = ApplicationCacheUtils.getInt(PropertieUtils.status.FRAMERATE.toString(), 0);
    // A field is filled only when its flag is set; otherwise it keeps whatever text the layout
    // gave it.
    if (PropertieUtils.isResolution()) {
      if (videoResolution != 0) {
        resolutionInput.setText(String.valueOf(videoResolution));
      } else {
        resolutionInput.setText("");
      }
    }

    if (PropertieUtils.isBitrate()) {
      if (bitrate != 0) {
        // Reverses the ×1024 applied when saving, using integer division; for example, 819200
        // shows as "800".
        bitrateInput.setText(String.valueOf(bitrate / 1024));
      } else {
        bitrateInput.setText("");
      }
    }

    if (PropertieUtils.isFramerate()) {
      if (framerate != 0) {
        framerateInput.setText(String.valueOf(framerate));
      } else {
        framerateInput.setText("");
      }
    }
  }

  public void setSubmitListener(SubmitListener submitListener) {
    this.submitListener = submitListener;
  }

  public void setSeekListener(SeekListener seekListener) {
    this.seekListener = seekListener;
  }

  public void submitSettings() {
    String videoResolution = resolutionInput.getText().toString();
    String bitrate = bitrateInput.getText().toString();
    String framerate = framerateInput.getText().toString();
    // The activity's handler calls finish() here, but this method keeps running, so the sliders
    // and switches below are still saved.
    submitListener.onClick(videoResolution, bitrate, framerate);

    int sharpeningDegrees = sharpeningBar.getProgress();
    int colorTemperature = colorTemperatureBar.getProgress();
    int sbSaturationProgress = saturationBar.getProgress();
    int brightnessProgress = brightnessBar.getProgress();
    BLog.e(TAG, "sbSaturationProgress:" + sbSaturationProgress + ",brightnessProgress:" + brightnessProgress);
    BLog.e(TAG, "mSharpeningDegrees:" + sharpeningBar.getProgress() + ",mColorEmperature:" + colorTemperatureBar.getProgress());
    // When the switch is off, zeros are saved and the flag is cleared, even if the sliders show
    // other values.
    if (networkSwitch.isChecked()) {
      seekListener.seek(sharpeningDegrees, colorTemperature, sbSaturationProgress, brightnessProgress);
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_USR_PROPERTIES.toString(), true);
    } else {
      seekListener.seek(0, 0, 0, 0);
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_USR_PROPERTIES.toString(), false);
    }
    // All four switches are written on every submit, whether or not they changed.
    if (uatSwitch.isChecked()) {
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_UAT.toString(), true);
    } else {
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_UAT.toString(), false);
    }
    if (preSwitch.isChecked()) {
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_PRE.toString(), true);
    } else {
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_PRE.toString(), false);
    }
    if (bmmSwitch.isChecked()) {
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_BMM.toString(), true);
    } else {
      ApplicationCacheUtils.putBoolean(PropertieUtils.status.IS_BMM.toString(), false);
    }
  }



  /**
   * 设置 seekbar 的参数数值
   */
  public void applySeekValues(int sbSharpen, int sbColorTem, int sbSaturation, int sbBrightness) {
    // The status key passed with each bar tells applyBarProgress which config-center field to use
    // when the value is -1.
    applyBarProgress(sharpeningBar, sbSharpen, PropertieUtils.status.SHARPENINGDEGREES);
    applyBarProgress(colorTemperatureBar, sbColorTem, PropertieUtils.status.COLOREMPERATURE);
    applyBarProgress(brightnessBar, sbBrightness, PropertieUtils.status.BRIGHTNESS);
    applyBarProgress(saturationBar, sbSaturation, PropertieUtils.status.SBSATURATION);
  }

  /**
   * 设置 seekbar 的参数数值的核心部分，-1 时取配置中心的值
   */
  private void applyBarProgress(SeekBar seekbar, int value, PropertieUtils.status type) {
    // -1 means "use the config center". The creator, its video and its config must all be present;
    // if any is missing, the bar is set to 0.
    if (value == -1) {
      if (GlobalConfigHelper.getInstance().getCreator() != null && GlobalConfigHelper.getInstance().getCreator().video != null && GlobalConfigHelper.getInstance().getCreator().video.config != null) {
        GlobalConfigHelper.CreationCenterBean.ConfigBean config = GlobalConfigHelper.getInstance().getCreator().video.config;
        if (type == PropertieUtils.status.SHARPENINGDEGREES) {
          // Only values in the range 0 (exclusive) to MAX_SHARPENING (inclusive) are applied. For
          // example, 3 sets progress 3, while 0 or 6 only logs and leaves the bar unchanged. The
          // cast drops any fraction. The three branches below follow the same rule with their own
          // maximums.
          if (config.sharpen > 0 && config.sharpen <= MAX_SHARPENING) {
            seekbar.setProgress((int) config.sharpen);
          } else {
            BLog.efmt(TAG, "sharpen is not between 0~%s", MAX_SHARPENING);
          }
        } else if (type == PropertieUtils.status.COLOREMPERATURE) {
          if (config.colorEmperature > 0 && config.colorEmperature <= MAX_COLOR_TEMPERATURE) {
            seekbar.setProgress((int) config.colorEmperature);
          } else {
            BLog.efmt(TAG, "colorEmperature is not between 0~%s", MAX_COLOR_TEMPERATURE);
          }
        } else if (type == PropertieUtils.status.SBSATURATION) {
          if (config.saturation > 0 && config.saturation <= MAX_SATURATION) {
            seekbar.setProgress((int) config.saturation);
          } else {
            BLog.efmt(TAG, "saturation is not between 0~%s", MAX_SATURATION);
          }
        } else if (type == PropertieUtils.status.BRIGHTNESS) {
          if (config.brightness > 0 && config.brightness <= MAX_BRIGHTNESS) {
            seekbar.setProgress((int) config.brightness);
          } else {
            BLog.efmt(TAG, "saturation is not between 0~%s", MAX_BRIGHTNESS);
          }
        }
      } else {
        seekbar.setProgress(0);
      }
    } else {
      // Values other than -1 are applied directly, and the SeekBar clamps anything outside 0 to
      // max.
      seekbar.setProgress(value);
    }
  }

  /**
   * Returning null leaves the brightness bar with no change listener; the saturation and color
   * temperature factories below do the same.
   */
  private SeekBar.OnSeekBarChangeListener createBrightnessListener() {
    return null;
  }

  private SeekBar.OnSeekBarChangeListener createSaturationListener() {
    return null;
  }

  private SeekBar.OnSeekBarChangeListener createColorTemperatureListener() {
    return null;
  }
}
