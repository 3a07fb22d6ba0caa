/*
 * Keeps the capture screen's beauty settings in one BeautyParams object and pushes each level to
 * the player controller obtained from CaptureManager. reset() must run first, since it is the only
 * place mParams is created and every other method reads it. Settings are saved as a JSON string
 * under the "beauty" key by saveSettings. restoreSettings rebuilds the values and replays them
 * through setParam, so the player stays in step with the stored values. saveState writes the
 * levels as whole percentages into edit descriptions, while restoreState does nothing.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 美颜控制器
 */
public class BeautyController extends ParamController<BeautyController.BeautyParams> {
    /**
     * Null until reset() runs. getParams hands out copies, so only reset and setParam change it.
     */
    private BeautyParams mParams;//用以存储所有的美颜参数

    @Override
    public void reset() {
        super.reset();
        // A fresh object has beautyEnabled false and every level at 0, which is the baseline
        // setParam compares against during restoreSettings.
        mParams = new BeautyParams();
    }

    @Override
    public void saveSettings(StateStore builder) {
        // Written by fastjson using the JSONField names such as enableBeauty and whitening, which
        // the JSON branch of restoreSettings reads back.
        builder.put("beauty", JSON.toJSONString(mParams));
    }

    @Override
    public void restoreSettings(StateStore reader) {
        // default values
        BeautyParams params = new BeautyParams();
        // These defaults survive only when nothing is stored or every parse fails. A parsed JSON
        // object replaces them wholesale, so any field missing from the JSON takes the
        // BeautyParams field default instead.
        params.beautyEnabled = true;
        params.currentTab = 0;
        params.eyeProgress = 0.2f;
        params.faceProgress = 0.4f;
        params.strengthProgress = 0.6f;
        params.whitenProgress = 0.4f;
        params.lipProgress = 0.1f;
        params.blushProgress = 0.1f;
        params.eyebrowProgress = 0.1f;

        String beautyRaw = reader.get("beauty", null);
        if (!TextUtils.isEmpty(beautyRaw)) {
            // A stored JSON string that holds exactly five commas also lands in the six-part
            // branch. args[0] is then not "true", so Boolean.valueOf gives false, Integer.valueOf
            // on args[1] throws, and the catch retries the whole string as JSON.
            String[] args = beautyRaw.split(",");
            if (args.length == 6) {//旧版本的美颜参数(只有6个),也可以兼容
                try {
                    params.beautyEnabled = Boolean.valueOf(args[0]);
                    // Integer.valueOf and Float.valueOf throw NumberFormatException on bad text.
                    // Fields assigned before the throw keep their new values unless the JSON retry
                    // succeeds.
                    params.currentTab = Integer.valueOf(args[1]);
                    params.eyeProgress = Float.valueOf(args[2]);
                    params.faceProgress = Float.valueOf(args[3]);
                    params.strengthProgress = Float.valueOf(args[4]);
                    params.whitenProgress = Float.valueOf(args[5]);
                } catch (Exception e) {
                    // not the old format, try json
                    try {
                        BeautyParams newParams = JSON.parseObject(beautyRaw, BeautyParams.class);
                        // A null parse result leaves params as it was.
                        if (newParams != null) {
                            params = newParams;
                        }
                    } catch (Exception e2) {
                        // A failed retry is only logged, and the restore carries on with whatever
                        // params holds.
                        e2.printStackTrace();
                    }
                }

            } else {
                try {
                    // Any string that does not split into six parts is treated as the JSON that
                    // saveSettings writes.
                    BeautyParams newParams = JSON.parseObject(beautyRaw, BeautyParams.class);
                    if (newParams != null) {
                        params = newParams;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //一个个赋值
        setParam(1, params.beautyEnabled);
        // The enable flag was applied first so that each level call below knows whether to push to
        // the player. Example: restored enabled true with whitening 0.4; step 1 flips the flag and
        // pushes the zeros from reset, then 0.4 differs from 0, so it is stored and pushed. The
        // primitive fields autobox to the Boolean, Integer and Float that setParam casts to.
        setParam(2, params.currentTab);
        setParam(3, params.whitenProgress);
        setParam(4, params.strengthProgress);
        setParam(6, params.eyeProgress);
        setParam(5, params.faceProgress);
        setParam(7, params.lipProgress);
        setParam(8, params.blushProgress);
        setParam(9, params.eyebrowProgress);
    }

    @Override
    public void saveState(EditDataBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putString("beauty_enabled", String.valueOf(mParams.beautyEnabled));
        // Each level is multiplied by 100 and truncated to int, so 0.257 is stored as "25". The
        // enable flag is stored as "true" or "false".
        bundle.putString("beauty_whitening", String.valueOf((int) (mParams.whitenProgress * 100)));
        bundle.putString("beauty_buffering", String.valueOf((int) (mParams.strengthProgress * 100)));
        bundle.putString("beauty_face_lift", String.valueOf((int) (mParams.faceProgress * 100)));
        bundle.putString("beauty_big_eye", String.valueOf((int) (mParams.eyeProgress * 100)));
        bundle.putString("beauty_makeup_lip", String.valueOf((int) (mParams.lipProgress * 100)));
        bundle.putString("beauty_makeup_blush", String.valueOf((int) (mParams.blushProgress * 100)));
        bundle.putString("beauty_makeup_eyebrow", String.valueOf((int) (mParams.eyebrowProgress * 100)));

        builder.putDescriptions(bundle);
    }

    public BeautyParams getParams() {
        // Returns a copy, so callers cannot change mParams without going through setParam.
        return new BeautyParams(mParams);
    }

    /**
     * value must box to the type its case casts to: Boolean for 1, Integer for 2 and Float for the
     * levels. Otherwise the cast throws ClassCastException, and a null value throws
     * NullPointerException on unboxing. An unmatched type is ignored.
     */
    public void setParam(int type, Object value) {
        switch (type) {
            case 1: // beauty enabled
                boolean enable = (boolean) value;
                // Only a real change of the flag touches the player, so setting the same value
                // again does nothing.
                if (mParams.beautyEnabled != enable) {
                    mParams.beautyEnabled = enable;
                    // Enabling replays every stored level to the player. Disabling sends 0 to each
                    // setter but keeps the stored levels, so turning beauty back on restores them.
                    if (enable) {
                        CaptureManager.getInstance().getPlayerController().setIntensity(mParams.whitenProgress);
                        CaptureManager.getInstance().getPlayerController().setSpeed(mParams.strengthProgress);
                        CaptureManager.getInstance().getPlayerController().setBrightness(mParams.faceProgress);
                        CaptureManager.getInstance().getPlayerController().setContrast(mParams.eyeProgress);
                        CaptureManager.getInstance().getPlayerController().setSaturation(mParams.lipProgress);
                        CaptureManager.getInstance().getPlayerController().setSharpness(mParams.blushProgress);
                        CaptureManager.getInstance().getPlayerController().setVignette(mParams.eyebrowProgress);
                    } else {
                        CaptureManager.getInstance().getPlayerController().setIntensity(0);
                        CaptureManager.getInstance().getPlayerController().setSpeed(0);
                        CaptureManager.getInstance().getPlayerController().setBrightness(0);
                        CaptureManager.getInstance().getPlayerController().setContrast(0);
                        CaptureManager.getInstance().getPlayerController().setSaturation(0);
                        CaptureManager.getInstance().getPlayerController().setSharpness(0);
                        CaptureManager.getInstance().getPlayerController().setVignette(0);
                    }
                }
                break;
            case 2: // current tab
                // The tab is only stored for saving and is never sent to the player.
                mParams.currentTab = (int) value;
                break;
            case 3: // whitening
                float whiteProgress = (float) value;
                // Levels are clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
                if (whiteProgress < 0) {
                    whiteProgress = 0;
                }
                if (whiteProgress > 1) {
                    whiteProgress = 1;
                }
                // An unchanged value skips the player call. A changed value is stored even while
                // beauty is off, so it takes effect on the next enable.
                if (mParams.whitenProgress != whiteProgress) {
                    mParams.whitenProgress = whiteProgress;
                    if (mParams.beautyEnabled) {//如果美颜处于开启状态的时候才可以设置
                        CaptureManager.getInstance().getPlayerController().setIntensity(whiteProgress);
                    }
                }
                break;
            case 4: // smoothing
                float bufferProgress = (float) value;
                if (bufferProgress < 0) {
                    bufferProgress = 0;
                }
                if (bufferProgress > 1) {
                    bufferProgress = 1;
                }
                if (mParams.strengthProgress != bufferProgress) {
                    mParams.strengthProgress = bufferProgress;
                    if (mParams.beautyEnabled) {
                        CaptureManager.getInstance().getPlayerController().setSpeed(bufferProgress);
                    }
                }
                break;
            // Case 6 comes before case 5 here, which has no effect in a switch. Each level case
            // follows the same steps: clamp, compare, store, then push. Its player setter matches
            // the one used for the same field in case 1.
            case 6: // eye
                float eyeProgress = (float) value;
                if (eyeProgress < 0) {
                    eyeProgress = 0;
                }
                if (eyeProgress > 1) {
                    eyeProgress = 1;
                }
                if (mParams.eyeProgress != eyeProgress) {
                    mParams.eyeProgress = eyeProgress;
                    if (mParams.beautyEnabled) {
                        CaptureManager.getInstance().getPlayerController().setContrast(eyeProgress);
                    }
                }
                break;
            case 5: // face
                float faceLift = (float) value;
                if (faceLift < 0) {
                    faceLift = 0;
                }
                if (faceLift > 1) {
                    faceLift = 1;
                }
                if (mParams.faceProgress != faceLift) {
                    mParams.faceProgress = faceLift;
                    if (mParams.beautyEnabled) {
                        CaptureManager.getInstance().getPlayerController().setBrightness(faceLift);
                    }
                }
                break;
            case 7: // lip
                float lipProgress = (float) value;
                if (lipProgress < 0) {
                    lipProgress = 0;
                }
                if (lipProgress > 1) {
                    lipProgress = 1;
                }
                if (mParams.lipProgress != lipProgress) {
                    mParams.lipProgress = lipProgress;
                    if (mParams.beautyEnabled) {
                        CaptureManager.getInstance().getPlayerController().setSaturation(lipProgress);
                    }
                }
                break;
            case 8: // blush
                float blushProgress = (float) value;
                if (blushProgress < 0) {
                    blushProgress = 0;
                }
                if (blushProgress > 1) {
                    blushProgress = 1;
                }
                if (mParams.blushProgress != blushProgress) {
                    mParams.blushProgress = blushProgress;
                    if (mParams.beautyEnabled) {
                        CaptureManager.getInstance().getPlayerController().setSharpness(blushProgress);
                    }
                }
                break;
            case 9: // eyebrow
                float eyebrowProgress = (float) value;
                if (eyebrowProgress < 0) {
                    eyebrowProgress = 0;
                }
                if (eyebrowProgress > 1) {
                    eyebrowProgress = 1;
                }
                if (mParams.eyebrowProgress != eyebrowProgress) {
                    mParams.eyebrowProgress = eyebrowProgress;
                    if (mParams.beautyEnabled) {
                        CaptureManager.getInstance().getPlayerController().setVignette(eyebrowProgress);
                    }
                }
                break;
        }
    }

    /**
     * Empty, so beauty values come back only through restoreSettings and not from the descriptions
     * saveState writes.
     */
    @Override
    public void restoreState(EditDataReader reader) {
    }

    /**
     * Plain holder that fastjson maps by the JSONField names. Its field defaults (off, all 0)
     * differ from the defaults restoreSettings applies when nothing is stored.
     */
    @Keep
    public static final class BeautyParams {

        /**
         * 美颜总开关
         */
        @JSONField(name = "enableBeauty")
        public boolean beautyEnabled = false;
        /**
         * 美白程度
         */
        @JSONField(name = "whitening")
        public float whitenProgress = 0;
        /**
         * 磨皮程度
         */
        @JSONField(name = "smoother")
        public float strengthProgress = 0;
        /**
         * 瘦脸程度
         */
        @JSONField(name = "slimming")
        public float faceProgress = 0;
        /**
         * 大眼程度
         */
        @JSONField(name = "eyelid")
        public float eyeProgress = 0;
        /**
         * 唇彩程度 0-1.0f
         */
        @JSONField(name = "lip")
        public float lipProgress = 0;
        /**
         * 腮红程度 0 - 1.0f
         */
        @JSONField(name = "blush")
        public float blushProgress = 0;
        /**
         * 眉毛 0 - 1.0f
         */
        @JSONField(name = "eyebrow")
        public float eyebrowProgress = 0;
        /**
         * 当前选中的TAB
         */
        @JSONField(name = "tab")
        public int currentTab = 0;

        public BeautyParams() {
        }

        /**
         * A null origin leaves the field defaults in place. Otherwise every field, currentTab
         * included, is copied.
         */
        public BeautyParams(BeautyParams origin) {
            if (origin == null) {
                return;
            }
            this.beautyEnabled = origin.beautyEnabled;
            this.whitenProgress = origin.whitenProgress;
            this.strengthProgress = origin.strengthProgress;
            this.faceProgress = origin.faceProgress;
            this.eyeProgress = origin.eyeProgress;
            this.lipProgress = origin.lipProgress;
            this.blushProgress = origin.blushProgress;
            this.eyebrowProgress = origin.eyebrowProgress;
            this.currentTab = origin.currentTab;
        }
    }
}
