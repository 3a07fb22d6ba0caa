/*
 * Wraps a BBMediaEngine capture pipeline behind the PlayerController interface, covering camera
 * control, beauty and makeup, stickers, LUT filters and recording. initialize authorizes the
 * engine, loads the detection models and resets all tracked state. Each effect object is appended
 * to the engine lazily on first use, and their listeners record the ids of added effects and
 * stickers in two slots: slot 1 for composed items and slot 2 for LUT filters. start and release
 * use those ids to clear the slots. isPrepared clears both slots and destroys the engine, so
 * initialize must run again before the engine is used. Recording status callbacks are re-posted to
 * the main thread before they reach the listener.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import app.common.CameraCapabilities;
import app.common.ForegroundTracker;
import app.common.VideoEngine;

import com.bilibili.bbq.editor.material.bean.BaseFxInfoBean;
import com.bilibili.bbq.editor.material.bean.ComposedItemBean;
import com.bilibili.mediasdk.api.BBCaptureVideoFx;
import com.bilibili.mediasdk.api.BBHumanDetectModel;
import com.bilibili.mediasdk.api.BBLicense;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.api.CaptureDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NvsCaptureController extends PlayerController {
    private PlayerStateListener listener;
    private BBMediaEngine engine;
    private BBCaptureVideoFx beautyFx;
    private BBCaptureVideoFx stickerFx;
    private BBCaptureVideoFx filterFx;
    private BBCaptureVideoFx lutFx;
    private BBCaptureVideoFx lutStickerFx;

    /**
     * Bound to the main looper, so every listener call made by the recording callback runs on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bitmask passed to startRecording; setFrontCamera and setProblemDevice each set or clear one
     * flag, and initialize resets it to 0.
     */
    private int recordingFlags;

    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Slot 1 holds effect ids reported through filterFx and slot 2 those reported through lutFx.
     * Both lists are created in initialize.
     */
    private SparseArray<List<Integer>> filterEffectIds = new SparseArray<>();
    /**
     * Slot 1 holds sticker ids reported through stickerFx and slot 2 those reported through
     * lutStickerFx.
     */
    private SparseArray<List<Integer>> stickerIds = new SparseArray<>();

    private BBMediaEngine.CaptureRecordingStatusCallback recordingCallback = new BBMediaEngine.CaptureRecordingStatusCallback() {
        @Override
        public void onCaptureRecordingDuration(long duration) {
            // The value is multiplied by 1000 before it reaches the listener, so 1500 becomes
            // 1500000.
            handler.post(() -> notifyProgress(duration));
        }

        private void notifyProgress(long duration) {
            // The listener field is read when the posted task runs, not when it was posted, so
            // whichever listener is current then receives the call.
            if (listener != null) {
                listener.onProgress(duration * 1000);
            }
        }

        @Override
        public void onCaptureRecordingStatus(int status, long duration) {
            // Status 0 maps to onReady and status 2 to onEnd; every other status code is ignored.
            if (status == 0) {
                handler.post(() -> notifyReady());
            } else if (status == 2) {
                handler.post(() -> notifyEnd());
            }
        }

        private void notifyReady() {
            if (listener != null) {
                listener.onReady();
            }
        }

        private void notifyEnd() {
            if (listener != null) {
                listener.onEnd();
            }
        }

        @Override
        public void onCaptureRecordingError(int errorType, String errorMsg) {
            // Errors end the session through the same onEnd call as a normal stop, and the error
            // type and message are dropped.
            handler.post(() -> notifyErrorEnd());
        }

        private void notifyErrorEnd() {
            if (listener != null) {
                listener.onEnd();
            }
        }
    };

    @Override
    public boolean initialize(Context context) {
        // Nothing is set up if the video engine fails to initialize.
        if (!VideoEngine.initialize(context)) {
            return false;
        }
        engine = new BBMediaEngine();
        BBLicense license = new BBLicense();
        license.STLicense = new BBLicense.STLicense("assets:/NvSenseAR_Effects_20210302.lic", false);
        license.meisheLicense = new BBLicense.MeisheLicense("assets:/lic/meishesdk2.lic");
        // auth returns a bitmask, and both bit 4 and bit 2 must be set. For example, 6 passes,
        // while 4 or 2 alone fails with false.
        int supportFunc = engine.auth(context.getApplicationContext(), license);
        if ((supportFunc & 4) == 0 ||
                (supportFunc & 2) == 0) {
            return false;
        }
        // Each model file is copied out of assets by ModelAssetCopier, and the copied paths are
        // passed to the engine. Load errors are only logged under the tag BBEngine, and success is
        // ignored.
        BBHumanDetectModel humanDetectModel = new BBHumanDetectModel(new BBHumanDetectModel.STHumanDetectModel(ModelAssetCopier.copyAssetFile(context, "assets:/M_SenseME_Face_Video_5.3.3.model"),
                ModelAssetCopier.copyAssetFile(context, "assets:/M_SenseME_Hand_5.4.0.model"),
                ModelAssetCopier.copyAssetFile(context, "assets:/M_SenseME_Face_Extra_5.23.0.model"),
                ModelAssetCopier.copyAssetFile(context, "assets:/M_SenseME_Iris_2.0.0.model"),
                ModelAssetCopier.copyAssetFile(context, "assets:/M_SenseME_Avatar_Help_new.model")),
                new BBHumanDetectModel.STAnimalAttributeModel(ModelAssetCopier.copyAssetFile(context, "assets:/M_SenseME_CatFace_2.0.0.model")),
                new BBHumanDetectModel.STStickerModel(ModelAssetCopier.copyAssetFile(context, "assets:/M_SenseME_Avatar_Core_2.0.0.model")), null, null,
                null, new BBHumanDetectModel.VersaModelPath(ModelAssetCopier.copyAssetDir(context, "assets:/versa")),
                new BBHumanDetectModel.BBModelLoadListener() {
                    @Override
                    public void onError(int k, String msg) {
                        Log.e("BBEngine", msg);
                    }

                    @Override
                    public void onSuccess(int k) {

                    }
                });
        engine.configEngine(BBMediaEngine.ProcessType.ST, context, humanDetectModel, 0, 0, false, BBMediaEngine.MemoryOccupyMode.LOW, BBMediaEngine.PerformanceMode.LOW);
        // The mix mask is the OR of four channels, so each of those audio sources is included in
        // the mix.
        engine.changeAudioMixChannelMask(BBMediaEngine.AUDIO_MIX_CHANNEL_MASK_MIC |
                BBMediaEngine.AUDIO_MIX_CHANNEL_MASK_CO_FILE |
                BBMediaEngine.AUDIO_MIX_CHANNEL_MASK_ST_STICKER |
                BBMediaEngine.AUDIO_MIX_CHANNEL_MASK_CROP_FILE);
        // All per-session state is cleared here. The null effect handles make the next use append
        // fresh effects on the new engine. Slots 1 and 2 are recreated empty so the listeners and
        // the removal loops find a list at each key.
        recordingFlags = 0;
        listener = null;
        beautyFx = null;
        lutStickerFx = stickerFx = lutFx = filterFx = null;
        selectedIds.clear();
        filterEffectIds.clear();
        filterEffectIds.put(1, new ArrayList<>());
        filterEffectIds.put(2, new ArrayList<>());
        stickerIds.clear();
        stickerIds.put(1, new ArrayList<>());
        stickerIds.put(2, new ArrayList<>());
        return true;
    }

    @Override
    public boolean isPrepared() {
        // Removes the LUT ids (release) and the composed ids and beauty stickers (start) first,
        // then pauses and destroys the engine. With engine set to null, initialize has to run
        // again before any other method here is called.
        release();
        start();
        engine.pause();
        engine.destory();
        engine = null;
        return true;
    }

    @Override
    public boolean startPreviewing() {
        return engine.startCapturePreview();
    }

    @Override
    public boolean stopPreview() {
        // Only pauses the engine; startPreview resumes it, while startPreviewing starts capture
        // preview.
        engine.pause();
        return true;
    }

    @Override
    public boolean startPreview() {
        engine.resume();
        return true;
    }

    @Override
    public boolean attachView(View view) {
        // Only a GLSurfaceView can be connected; any other view returns false and leaves the
        // engine unchanged.
        if (view instanceof GLSurfaceView) {
            return engine.connectCapturePreviewWithLiveWindow((GLSurfaceView) view);
        }
        return false;
    }

    @Override
    public CameraCapabilities getEditorSession() {
        // Returns a new adapter each call. The adapter queries the engine's current capture device
        // on every method, so its answers follow camera switches.
        return new CameraCapabilitiesAdapter();
    }

    @Override
    public void setPlaybackState(boolean restart, boolean restart1) {
        CaptureDevice device = engine.getCaptureDevice();
        // Without a capture device this is a no-op.
        if (device == null) {
            return;
        }
        // The switch happens only when the current facing differs from the request. For example,
        // with the back camera active, restart=true gives false != true, so switchCamera(1) is
        // called. If the front camera is already active, nothing happens. restart1 is not used.
        if (!device.isCaptureDeviceBackFacing() != restart) {
            if (restart) {
                device.switchCamera(1);
            } else {
                device.switchCamera(0);
            }
        }
    }

    @Override
    public void setMute(boolean mute) {
        CaptureDevice device = engine.getCaptureDevice();
        // true selects the torch flash mode and false closes the flash.
        device.setFlashMode(mute ? "flash_mode_torch" : "flash_mode_close");
    }

    @Override
    public void setPosition(int position) {
        // The argument is passed straight through as the zoom level.
        engine.getCaptureDevice().setZoom(position);
    }

    @Override
    public void setCropRegion(RectF crop) {
        CaptureDevice device = engine.getCaptureDevice();
        // Autofocus is cancelled before the new focus area is set. The rectangle is truncated to
        // ints: (10.7, 20.2, 110.9, 70.5) gives point (10, 20) and size (100, 50), since 100.2 and
        // 50.3 truncate.
        device.cancelAutoFocus();
        device.setFocusArea(new BBMediaEngine.BBPoint((int)crop.left, (int)crop.top),
                new BBMediaEngine.BBSize((int)(crop.right - crop.left), (int)(crop.bottom - crop.top)));
        // The same rectangle is used for auto exposure only when the device reports support for
        // it.
        if (device.getCaptureDeviceCapability().supportAutoExposure) {
            device.setAutoExposureRect(new BBMediaEngine.BBPoint((int)crop.left, (int)crop.top),
                    new BBMediaEngine.BBSize((int)(crop.right - crop.left), (int)(crop.bottom - crop.top)));
        }
    }

    @Override
    public void seekToFrame(int time) {
        // The argument is passed straight through as the exposure compensation value.
        engine.getCaptureDevice().setExposureCompensation(time);
    }

    @Override
    public void applyComposedItem(ComposedItemBean composedItemBean, String path) {
        if (filterFx == null) {
            // Appended once as built-in effect type 2. Its listener records effect ids in slot 1
            // so start can remove them later.
            filterFx = engine.getVideoRenderController().appendBuiltinCaptureVideoFx(2);
            filterFx.setMeiSheEffectListener(new BBCaptureVideoFx.IMeiSheFilterListener() {
                @Override
                public void onAddEffect(int effectId) {
                    filterEffectIds.get(1).add(effectId);
                }

                @Override
                public void onRemoveEffect(int effectId) {
                    // Boxing the id makes List.remove(Object) remove that value rather than the
                    // element at that index.
                    filterEffectIds.get(1).remove(Integer.valueOf(effectId));
                }
            });
        }
        if (stickerFx == null) {
            // Appended once as built-in effect type 1, with sticker ids recorded in slot 1.
            stickerFx = engine.getVideoRenderController().appendBuiltinCaptureVideoFx(1);
            stickerFx.setMeiSheStickerListener(new BBCaptureVideoFx.IMeiSheStickerListener() {
                @Override
                public void onAddSticker(int stickerId) {
                    stickerIds.get(1).add(stickerId);
                }

                @Override
                public void onRemoveSticker(int stickerId) {
                    stickerIds.get(1).remove((Integer) stickerId);
                }
            });
        }
        // The effects are created even when no item is applied below.
        ensureBeautyEffect();
        // Content is applied only when path names an existing directory and the item is non-null;
        // otherwise the call just leaves the effects in place.
        if (!TextUtils.isEmpty(path) && composedItemBean != null) {
            File dirFile = new File(path);
            if (dirFile.exists() && dirFile.isDirectory()) {
                ComposedItemBean.EffectListBean stickerEffectList = composedItemBean.propsInfo;
                ComposedItemBean.EffectListBean filterEffectList = composedItemBean.filterInfo;
                // Only the first props entry is used. Its file is set as a sticker on beautyFx,
                // and a missing file is skipped without error.
                if (stickerEffectList != null && stickerEffectList.mEffectList != null && stickerEffectList.mEffectList.size() > 0) {
                    BaseFxInfoBean effectBean = stickerEffectList.mEffectList.get(0);
                    File stickerFile = new File(dirFile, effectBean.filename);
                    if (stickerFile.exists()) {
                        beautyFx.setParameter("sticker",
                                new Object[]{
                                        "sticker_set_sticker",
                                        new Object[]{
                                                "0",
                                                stickerFile.getAbsolutePath()
                                        }
                                });
                    }
                }
                if (filterEffectList != null && filterEffectList.mEffectList != null && filterEffectList.mEffectList.size() > 0) {
                    // Entries are visited from last to first. An entry with an empty filename or a
                    // missing file is skipped, and the licence path falls back to "" when absent.
                    for (int i = filterEffectList.mEffectList.size() - 1; i >= 0; i--) {
                        BaseFxInfoBean effectBean = filterEffectList.mEffectList.get(i);
                        File temp = null;
                        if (!TextUtils.isEmpty(effectBean.filename)) {
                            temp = new File(dirFile, effectBean.filename);
                        }
                        File licFile = null;
                        if (!TextUtils.isEmpty(effectBean.licname)) {
                            licFile = new File(dirFile, effectBean.licname);
                        }
                        if (temp != null && temp.exists()) {
                            // Extensions are compared in lower case, so .VIDEOFX and .Png match
                            // too. Files with any other extension are ignored.
                            if (temp.getName().toLowerCase().endsWith(".videofx")) {
                                stickerFx.setParameter("addsticker",
                                        new Object[]{
                                                temp.getAbsolutePath(),
                                                licFile != null && licFile.exists() ? licFile.getAbsolutePath() : ""
                                        });
                            } else if (temp.getName().toLowerCase().endsWith(".png")) {
                                // The three parameters are sent in this order: effect id, file
                                // path, then intensity fixed at 1. Because the loop runs
                                // backwards, the png from the earliest entry is set last.
                                filterFx.setParameter("meishefilter",
                                        new Object[]{
                                                "meishe effeectid",
                                                new Object[] {"Lut"}
                                        });
                                filterFx.setParameter("meishefilter",
                                        new Object[]{
                                                "effect filepath",
                                                new Object[] {temp.getAbsolutePath()}
                                        });
                                filterFx.setParameter("meishefilter",
                                        new Object[]{
                                                "effect intensity",
                                                new Object[] {1f}
                                        });
                            }
                        }
                    }
                }
            }
        }
    }

    private void ensureBeautyEffect() {
        // Runs once per engine session. No context is passed in, so it takes one from
        // ForegroundTracker.
        if (beautyFx == null) {
            Context context = ForegroundTracker.getAppContext();
            beautyFx = engine.getVideoRenderController().appendBuiltinCaptureVideoFx(0);
            // Each of the five makeup types is loaded from an asset zip with value 0.0f.
            // setSaturation, setSharpness and setVignette later change their strength.
            beautyFx.setParameter("makeup",
                    new Object[]{
                            "makeup_set_type",
                            new Object[]{
                                    "makeup_type_lips",
                                    new Object[]{
                                            ModelAssetCopier.copyAssetFile(context, "assets:/makeup/lipsa.zip"),
                                            0.0f
                                    }
                            }
                    });
            beautyFx.setParameter("makeup",
                    new Object[]{
                            "makeup_set_type",
                            new Object[]{
                                    "makeup_type_blush",
                                    new Object[]{
                                            ModelAssetCopier.copyAssetFile(context, "assets:/makeup/blusha.zip"),
                                            0.0f
                                    }
                            }
                    });
            beautyFx.setParameter("makeup",
                    new Object[]{
                            "makeup_set_type",
                            new Object[] {
                                    "makeup_type_eyebrow",
                                    new Object[] {
                                            ModelAssetCopier.copyAssetFile(context, "assets:/makeup/eyelashb.zip"),
                                            0.0f
                                    }
                            }
                    });
            beautyFx.setParameter("makeup",
                    new Object[]{
                            "makeup_set_type",
                            new Object[] {
                                    "makeup_type_eyeliner",
                                    new Object[] {
                                            ModelAssetCopier.copyAssetFile(context, "assets:/makeup/eyelinera.zip"),
                                            0.0f
                                    }
                            }
                    });
            beautyFx.setParameter("makeup",
                    new Object[]{
                            "makeup_set_type",
                            new Object[] {
                                    "makeup_type_eyeshadow",
                                    new Object[] {
                                            ModelAssetCopier.copyAssetFile(context, "assets:/makeup/eyeshadowa.zip"),
                                            0.0f
                                    }
                            }
                    });
        }
    }

    @Override
    public void setIntensity(float intensity) {
        ensureBeautyEffect();
        // maps 0..1 to -1..1
        beautyFx.setParameter("beauty",
                new Object[]{
                        "beauty_whiten",
                        new Object[]{
                                intensity * 2 - 1
                        }
                });
    }

    @Override
    public void setSpeed(float speed) {
        ensureBeautyEffect();
        // Same remap as whitening, so 0.25 becomes -0.5 and 0.5 becomes 0 for smoothing.
        beautyFx.setParameter("beauty",
                new Object[]{
                        "beauty_smooth",
                        new Object[]{
                                speed * 2 - 1
                        }
                });
    }

    @Override
    public void setBrightness(float brightness) {
        ensureBeautyEffect();
        // Drives face thinning with the same remap, so 1 becomes 1 and 0 becomes -1.
        beautyFx.setParameter("beauty",
                new Object[]{
                        "beauty_thin_face",
                        new Object[]{
                                brightness * 2 - 1
                        }
                });
    }

    @Override
    public void setContrast(float contrast) {
        ensureBeautyEffect();
        // Drives eye enlarging with the same remap.
        beautyFx.setParameter("beauty",
                new Object[]{
                        "beauty_enlarge_eye",
                        new Object[]{
                                contrast * 2 - 1
                        }
                });
    }

    @Override
    public void setSaturation(float saturation) {
        ensureBeautyEffect();
        // Sets lip makeup strength; unlike the beauty setters, the value is passed unchanged.
        beautyFx.setParameter("makeup",
                new Object[]{
                        "makeup_set_strength",
                        new Object[]{
                                "makeup_type_lips",
                                new Object[]{
                                        saturation
                                }
                        }
                });
    }

    @Override
    public void setSharpness(float sharpness) {
        ensureBeautyEffect();
        // Sets blush strength with the value unchanged.
        beautyFx.setParameter("makeup",
                new Object[]{
                        "makeup_set_strength",
                        new Object[]{
                                "makeup_type_blush",
                                new Object[]{
                                        sharpness
                                }
                        }
                });
    }

    @Override
    public void setVignette(float vignette) {
        ensureBeautyEffect();
        // One value sets the strength of three makeup types: eyebrow, eyeliner and eyeshadow.
        beautyFx.setParameter("makeup",
                new Object[]{
                        "makeup_set_strength",
                        new Object[]{
                                "makeup_type_eyebrow",
                                new Object[]{
                                        vignette
                                }
                        }
                });
        beautyFx.setParameter("makeup",
                new Object[]{
                        "makeup_set_strength",
                        new Object[]{
                                "makeup_type_eyeliner",
                                new Object[]{
                                        vignette
                                }
                        }
                });
        beautyFx.setParameter("makeup",
                new Object[]{
                        "makeup_set_strength",
                        new Object[]{
                                "makeup_type_eyeshadow",
                                new Object[]{
                                        vignette
                                }
                        }
                });
    }

    @Override
    public void applyLutFilter(String lutPath, String lutFxPath, String state, float intensity) {
        if (lutStickerFx == null) {
            // Appended once as built-in effect type 1, with sticker ids recorded in slot 2 so
            // release can remove them. lutPath is not used.
            lutStickerFx = engine.getVideoRenderController().appendBuiltinCaptureVideoFx(1);
            lutStickerFx.setMeiSheStickerListener(new BBCaptureVideoFx.IMeiSheStickerListener() {
                @Override
                public void onAddSticker(int stickerId) {
                    stickerIds.get(2).add(stickerId);
                }

                @Override
                public void onRemoveSticker(int stickerId) {
                    stickerIds.get(2).remove((Integer) stickerId);
                }
            });
        }
        // state is passed as the second argument of addsticker, and the intensity is applied after
        // the sticker is added.
        lutStickerFx.setParameter("addsticker",
                new Object[]{lutFxPath, state});
        lutStickerFx.setParameter("stickerintensity",
                new Object[]{intensity});
    }

    @Override
    public void applyFilter(String filterPath, float intensity) {
        if (lutFx == null) {
            // Appended once as built-in effect type 2, with effect ids recorded in slot 2.
            lutFx = engine.getVideoRenderController().appendBuiltinCaptureVideoFx(2);
            lutFx.setMeiSheEffectListener(new BBCaptureVideoFx.IMeiSheFilterListener() {
                @Override
                public void onAddEffect(int effectId) {
                    filterEffectIds.get(2).add(effectId);
                }

                @Override
                public void onRemoveEffect(int effectId) {
                    filterEffectIds.get(2).remove((Integer) effectId);
                }
            });
        }
        // Same three-step sequence as the png branch of applyComposedItem, but with the caller's
        // path and intensity.
        lutFx.setParameter("meishefilter",
                new Object[]{
                        "meishe effeectid",
                        new Object[] {"Lut"}
                });
        lutFx.setParameter("meishefilter",
                new Object[]{
                        "effect filepath",
                        new Object[] {filterPath}
                });
        lutFx.setParameter("meishefilter",
                new Object[]{
                        "effect intensity",
                        new Object[] {intensity}
                });
    }

    @Override
    public void release() {
        if (lutStickerFx != null) {
            // Iterates over a copy, so listener callbacks that remove ids during the loop do not
            // change what is being walked. Ids are removed from last to first.
            List<Integer> lutStickerEffectIds = new ArrayList<>(stickerIds.get(2));
            for (int i = lutStickerEffectIds.size() - 1; i >= 0; i--) {
                lutStickerFx.setParameter("remvoesticer",
                        new Object[]{
                                lutStickerEffectIds.get(i)
                        });
            }
        }
        if (lutFx != null) {
            // Same copy-and-reverse removal for the LUT filter effect ids in slot 2.
            List<Integer> lutFilterEffectIds = new ArrayList<>(filterEffectIds.get(2));
            for (int i = lutFilterEffectIds.size() - 1; i >= 0; i--) {
                lutFx.setParameter("meishefilter",
                        new Object[]{
                                "remove meishe effeectid",
                                new Object[] {lutFilterEffectIds.get(i)}
                        });
            }
        }
    }

    @Override
    public void start() {
        if (stickerFx != null) {
            // Removes composed-item stickers tracked in slot 1, using a copy for the same reason
            // as release.
            List<Integer> componsedStickerEffectIds = new ArrayList<>(stickerIds.get(1));
            for (int i = componsedStickerEffectIds.size() - 1; i >= 0; i--) {
                stickerFx.setParameter("remvoesticer",
                        new Object[]{
                                componsedStickerEffectIds.get(i)
                        });
            }
        }
        if (filterFx != null) {
            List<Integer> componsedFilterEffectIds = new ArrayList<>(filterEffectIds.get(1));
            for (int i = componsedFilterEffectIds.size() - 1; i >= 0; i--) {
                filterFx.setParameter("meishefilter",
                        new Object[]{
                                "remove meishe effeectid",
                                new Object[] {componsedFilterEffectIds.get(i)}
                        });
            }
        }
        // Clears every sticker set on beautyFx. Beauty and makeup values are left as they are.
        if (beautyFx != null) {
            beautyFx.setParameter("sticker",
                    new Object[]{
                            "sticker_removeall",
                            new Object[] {
                                    null
                            }
                    });
        }
    }

    @Override
    public void setFrontCamera(boolean hasMic) {
        // true sets RECORDING_FLAG_ONLY_RECORD_VIDEO and false clears it; other bits are
        // untouched.
        if (hasMic) {
            recordingFlags |= BBMediaEngine.RECORDING_FLAG_ONLY_RECORD_VIDEO;
        } else {
            recordingFlags &= ~BBMediaEngine.RECORDING_FLAG_ONLY_RECORD_VIDEO;
        }
    }

    @Override
    public void setProblemDevice(boolean isVideo) {
        // true clears RECORDING_FLAG_ENABLE_HARDWARE_ENCODE and false sets it.
        if (isVideo) {
            recordingFlags &= ~BBMediaEngine.RECORDING_FLAG_ENABLE_HARDWARE_ENCODE;
        } else {
            recordingFlags |= BBMediaEngine.RECORDING_FLAG_ENABLE_HARDWARE_ENCODE;
        }
    }

    @Override
    public boolean startRecording(String path, PlayerStateListener listener) {
        // The listener and callback are set before recording starts, so the first status events
        // reach them. The flags are used as last set.
        this.listener = listener;
        engine.setCaptureRecordingStatusCallback(recordingCallback);
        return engine.startRecording(path, recordingFlags);
    }

    @Override
    public boolean stopRecording() {
        // Always reports true, whatever the engine does.
        engine.stopRecording();
        return true;
    }

    private class CameraCapabilitiesAdapter implements CameraCapabilities {
        @Override
        public boolean isAutoFocusSupported() {
            return engine.getCaptureDevice().getCaptureDeviceCapability().supportAutoFocus;
        }

        @Override
        public boolean isZoomSupported() {
            return engine.getCaptureDevice().getCaptureDeviceCapability().supportZoom;
        }

        @Override
        public int getMaxZoom() {
            // The maximum zoom is truncated to int.
            return (int) engine.getCaptureDevice().getCaptureDeviceCapability().maxZoom;
        }

        @Override
        public float[] getZoomRatios() {
            List<Integer> zoomList = engine.getCaptureDevice().getCaptureDeviceCapability().zoomRatios;
            if (zoomList == null || zoomList.isEmpty()) {
                return new float[0];
            }
            // Ratios are relative to the first entry: [100, 150, 200] gives [1.0, 1.5, 2.0]. A
            // null or empty list gives an empty array.
            int zeroValue = zoomList.get(0);
            float[] zoomRatios = new float[zoomList.size()];
            for  (int i = zoomRatios.length - 1; i >= 0; i--) {
                zoomRatios[i] = zoomList.get(i) / (float)zeroValue;
            }
            return zoomRatios;
        }

        @Override
        public boolean isFlashSupported() {
            return engine.getCaptureDevice().getCaptureDeviceCapability().supportFlash;
        }

        @Override
        public boolean isExposureCompensationSupported() {
            return engine.getCaptureDevice().getCaptureDeviceCapability().supportExposureCompensation;
        }

        @Override
        public int getMinExposureCompensation() {
            return engine.getCaptureDevice().getCaptureDeviceCapability().minExposureCompensation;
        }

        @Override
        public int getMaxExposureCompensation() {
            return engine.getCaptureDevice().getCaptureDeviceCapability().maxExposureCompensation;
        }
    }
}
