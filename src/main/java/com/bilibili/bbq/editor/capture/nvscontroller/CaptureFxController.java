/*
 * Drives camera capture and live effects through the VideoEngine singleton for the capture screen.
 * initialize must run first: it sets up the engine and the face-effect models, maps camera facings
 * to device indices, and resets the flags, encoding options and effect references that the other
 * methods read. startRecording stores a listener and routes engine state and progress callbacks to
 * it, and stopRecording reports onEnd to the same listener. Face adjustments share one lazily
 * created faceFx. Filters from composed items collect in filterFxList until start() clears them,
 * and the latest LUT filter stays in filterFx until release() clears it.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import app.common.CameraCapabilities;
import app.common.StreamingControl;
import app.common.VideoEngine;

import com.bilibili.bbq.editor.material.bean.BaseFxInfoBean;
import com.bilibili.bbq.editor.material.bean.ComposedItemBean;
import com.bilibili.bbq.nvs.ui.LiveWindow;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsFaceEffect2Init;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 拍摄时的滤镜控制
 */
public class CaptureFxController extends PlayerController {
    /**
     * Engine device index used by startPreviewing, getEditorSession and setPlaybackState;
     * initialize picks the first device mapped to facing key 1, or 0 when no device has that key.
     */
    private int currentCameraIndex;
    /**
     * Bit flags handed to applyFx when recording starts; setFrontCamera toggles 0x10,
     * setProblemDevice toggles 4, and initialize clears them all.
     */
    private int captureFlags;
    /**
     * Receiver for ready, progress and end events; startRecording sets it, initialize clears it,
     * and every use checks it for null first.
     */
    private PlayerStateListener listener;

    /**
     * Maps a facing key (1 or 2) to the first engine device index found with that facing; a key
     * missing here makes setPlaybackState return without switching.
     */
    private SparseIntArray cameraIndexMap = new SparseIntArray();
    /**
     * Encoding options passed to applyFx; initialize clears and refills them on every call.
     */
    private Hashtable<String, Object> effectOptions = new Hashtable<>();
    /**
     * Filter created by applyFilter or applyLutFilter; only the latest is tracked, so a second
     * call replaces the reference and leaves the earlier fx in the engine.
     */
    private NvsCaptureVideoFx filterFx;
    /**
     * Single shared face-effect fx, created on first use by any face setter or by
     * applyComposedItem and reused after that.
     */
    private NvsCaptureVideoFx faceFx;
    /**
     * Filters added by applyComposedItem, kept so start() can find them among the engine's capture
     * fx and then forget them.
     */
    private List<NvsCaptureVideoFx> filterFxList;
    /**
     * Device count read in initialize, used as the upper bound of the camera scan.
     */
    private int cameraCount;
    /**
     * Forwards every engine state change to onReady, whatever the state value is.
     */
    private StreamingControl.StateListener captureEventListener = state -> {
        if (listener != null) {
            listener.onReady();
        }
    };
    /**
     * Forwards engine progress to onProgress; the state argument is ignored.
     */
    private StreamingControl.ProgressListener captureDataListener = (state, progress) -> {
        if (listener != null) {
            listener.onProgress(progress);
        }
    };

    @Override
    public boolean initialize(Context context) {
        // Engine failure returns before any model loading or state reset, so the fields keep their
        // previous values.
        boolean success = VideoEngine.initialize(context);
        if (!success) {
            return success;
        }
        String licenseFilename = "assets:/NvSenseAR_Effects_20210302.lic";
        // The license is read from the app assets before the main model is set up; the sub-models
        // below are then registered under numeric slots.
        NvsFaceEffect2Init.authentification(context, licenseFilename);
        //初始化算法数据model和所写子model数据
        NvsFaceEffect2Init.setupModeData("assets:/NvFace2Data.model", 11);
        String handDataPath = "assets:/M_SenseME_Hand_5.4.0.model";
        NvsFaceEffect2Init.setupSubModeData(handDataPath, 3);
        String eyeDataPath = "assets:/M_SenseME_Iris_2.0.0.model";
        NvsFaceEffect2Init.setupSubModeData(eyeDataPath, 7);
        String avatarCoreDataPath = "assets:/M_SenseME_Avatar_Core_2.0.0.model";
        NvsFaceEffect2Init.setupSubModeData(avatarCoreDataPath, 5);
        String avatarHelpDataPath = "assets:/M_SenseME_Avatar_Help_new.model";
        NvsFaceEffect2Init.setupSubModeData(avatarHelpDataPath, 9);
        String extraDataPath = "assets:/M_SenseME_Face_Extra_5.23.0.model";
        NvsFaceEffect2Init.setupSubModeData(extraDataPath, 1);

        // The count returned by getCaptureState bounds the device loop below.
        cameraCount = VideoEngine.getInstance().getCaptureState();
        cameraIndexMap.clear();
        int facing;
        // Open devices get facing key 1 and the others key 2, and only the first index per key is
        // kept. For example, open flags [false, true, false] give {2:0, 1:1}.
        for (int i = 0; i < cameraCount; i++) {
            if (VideoEngine.getInstance().isCaptureDeviceOpen(i)) {
                facing = 1;
            } else {
                facing = 2;
            }
            if (cameraIndexMap.get(facing, -1) == -1) {
                cameraIndexMap.put(facing, i);
            }
        }
        // Falls back to index 0 when no device was mapped to key 1.
        currentCameraIndex = cameraIndexMap.get(1, 0);
        // Resets all session state so that a repeated initialize starts from defaults;
        // filterFxList gets a new list rather than being cleared.
        captureFlags = 0;
        listener = null;
        effectOptions.clear();
        effectOptions.put("gopsize", 15);
        effectOptions.put("bitrate", 10000000);
        filterFx = null;
        faceFx = null;
        filterFxList = new ArrayList<>();
        return true;
    }

    /**
     * Stops the engine preview and reports onEnd to the listener stored by startRecording; it
     * returns false in every case.
     */
    @Override
    public boolean stopRecording() {
        //拍摄结束
        VideoEngine.getInstance().stopPreview();
        if (listener != null) {
            listener.onEnd();
        }
        return false;
    }

    /**
     * Reports success without calling the engine.
     */
    @Override
    public boolean startPreview() {
        return true;
    }

    /**
     * Stops the engine through stop() and reports success in every case.
     */
    @Override
    public boolean stopPreview() {
        VideoEngine.getInstance().stop();
        return true;
    }

    /**
     * Calls stop and then startPreview on the engine, finishes the face-effect setup, and returns
     * true in every case.
     */
    @Override
    public boolean isPrepared() {
        VideoEngine.getInstance().stop();
        VideoEngine.getInstance().startPreview();
        NvsFaceEffect2Init.finish();
        return true;
    }

    @Override
    public boolean startPreviewing() {
        // Starts capture on the current index with the fixed capture mode and the shared aspect
        // ratio, and returns the engine's result.
        return VideoEngine.getInstance().startCapture(
                currentCameraIndex,
                2,
                getCaptureMode(),
                AspectRatioHolder.defaultAspectRatio);
    }

    /**
     * Constant mode used by both capture start paths, startPreviewing and setPlaybackState.
     */
    private int getCaptureMode() {
        return 36;
    }

    @Override
    public boolean attachView(View view) {
        // Only a LiveWindow can be attached; any other view, including null, returns false without
        // an engine call.
        if (view instanceof LiveWindow) {
            return VideoEngine.getInstance().attachLiveWindow((LiveWindow) view);
        }
        return false;
    }

    @Override
    public CameraCapabilities getEditorSession() {
        // Capabilities follow currentCameraIndex, so they change after setPlaybackState switches
        // cameras.
        return VideoEngine.getInstance().getCaptureCapabilities(currentCameraIndex);
    }

    @Override
    public void setPlaybackState(boolean front, boolean needUpdate) {
        int facing;
        // Front maps to facing key 2 and back to key 1. The method returns when that key is
        // unmapped or already current. Capture restarts on the new index only when needUpdate is
        // true; otherwise the index waits for the next startPreviewing.
        if (front) {
            facing = 2;
        } else {
            facing = 1;
        }
        if (cameraIndexMap.indexOfKey(facing) < 0) {
            return;
        }
        int index = cameraIndexMap.get(facing);
        if (index == currentCameraIndex) {
            return;
        }
        currentCameraIndex = index;
        if (needUpdate) {
            VideoEngine.getInstance().startCapture(
                    index,
                    2,
                    getCaptureMode(),
                    AspectRatioHolder.defaultAspectRatio);
        }
    }

    @Override
    public void setFrontCamera(boolean enabled) {
        // Changes only bit 0x10, and the change takes effect at the next startRecording.
        if (enabled) {
            captureFlags |= 0x10;
        } else {
            captureFlags &= ~0x10;
        }
    }

    @Override
    public void setMute(boolean mute) {
        // Passes the flag straight to setCaptureEnabled.
        VideoEngine.getInstance().setCaptureEnabled(mute);
    }

    @Override
    public void setProblemDevice(boolean enabled) {
        // Changes only bit 4, which is read at the next startRecording.
        if (enabled) {
            captureFlags |= 4;
        } else {
            captureFlags &= ~4;
        }
    }

    @Override
    public boolean startRecording(String path, PlayerStateListener listener) {
        // The listener and both engine callbacks are registered before applyFx, so events raised
        // once recording starts reach the caller; the result of applyFx is returned.
        this.listener = listener;
        VideoEngine.getInstance().setStateListener(captureEventListener);
        VideoEngine.getInstance().setStreamingProgressListener(captureDataListener);
        return VideoEngine.getInstance().applyFx(
                path,
                captureFlags,
                effectOptions);
    }

    @Override
    public void setPosition(int position) {
        // Forwards the value to setCaptureDevice.
        VideoEngine.getInstance().setCaptureDevice(position);
    }

    @Override
    public void setCropRegion(RectF cropRegion) {
        // Forwards the rectangle to setPreviewRect.
        VideoEngine.getInstance().setPreviewRect(cropRegion);
    }

    @Override
    public void seekToFrame(int time) {
        // Forwards the value to setRecordQuality.
        VideoEngine.getInstance().setRecordQuality(time);
    }

    @Override
    public void applyComposedItem(ComposedItemBean composedItemBean, String path) {
        // faceFx is created even when the inputs below are rejected, so later face setters reuse
        // it.
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        if (TextUtils.isEmpty(path) || composedItemBean == null) {
            return;
        }
        File parent = new File(path);
        NvsAssetPackageManager assetPackageManager;
        // A missing path or a path that is not a directory returns before any prop or filter is
        // applied.
        if (!parent.exists() || !parent.isDirectory()) {
            return;
        }
        ComposedItemBean.EffectListBean propBean = composedItemBean.propsInfo;
        ComposedItemBean.EffectListBean filterBean = composedItemBean.filterInfo;
        // Only the first prop entry is used, and a missing prop file is skipped without an error.
        if (propBean != null && propBean.mEffectList != null && propBean.mEffectList.size() > 0) {
            BaseFxInfoBean propsInfo = propBean.mEffectList.get(0);
            File propFile = new File(parent, propsInfo.filename);
            if (propFile.exists()) {
                faceFx.setStringVal("Sticker Mode", propFile.getAbsolutePath());
            }
        }
        if (filterBean != null && filterBean.mEffectList != null && filterBean.mEffectList.size() > 0) {
            // Filter entries are walked from last to first. An entry with no filename or no file
            // on disk is skipped, and its optional licence file is looked up in the same
            // directory.
            for (int i = filterBean.mEffectList.size() - 1; i >= 0; i--) {
                BaseFxInfoBean fxInfo = filterBean.mEffectList.get(i);
                File file = TextUtils.isEmpty(fxInfo.filename) ? null : new File(parent, fxInfo.filename);
                File licfile = TextUtils.isEmpty(fxInfo.licname) ? null : new File(parent, fxInfo.licname);
                if (file == null || !file.exists()) {
                    continue;
                }
                // .videofx files go through the asset package manager and .png files become Lut
                // fx; files with any other extension are ignored.
                if (file.getName().toLowerCase().endsWith(".videofx")) {
                    String assetPackageId = null;
                    assetPackageManager = VideoEngine.getInstance().getAssetPackageManager();
                    String packagedId = assetPackageManager.getAssetPackageIdFromAssetPackageFilePath(file.getAbsolutePath());
                    // When the manager yields no id for the file, assetPackageId stays empty and
                    // no fx is created.
                    if (TextUtils.isEmpty(packagedId)) {
                        assetPackageId = packagedId;
                    } else {
                        // Status 0 installs the package and uses the installer's output text as
                        // the id when the install returns 0. Status 2 reuses the existing id, and
                        // any other status leaves the id null.
                        int steatus = assetPackageManager.getAssetPackageStatus(packagedId, 0);
                        if (steatus == 0) {
                            StringBuilder packagePathInfoBuilder = new StringBuilder();
                            int result = VideoEngine.getInstance().getAssetPackageManager().installAssetPackage(file.getAbsolutePath(),
                                    licfile == null ? null : licfile.getAbsolutePath(),
                                    0, true, packagePathInfoBuilder);
                            if (result == 0) {
                                String packageInfo = packagePathInfoBuilder.toString();
                                assetPackageId = packageInfo;
                            }
                        } else if (steatus == 2) {
                            assetPackageId = packagedId;
                        }
                    }
                    if (!TextUtils.isEmpty(assetPackageId)) {
                        // Creates the fx at position 1 and records it so start() can find it
                        // later.
                        NvsCaptureVideoFx captureVideoFx = VideoEngine.getInstance().createVideoFx(assetPackageId, 1);
                        if (captureVideoFx != null) {
                            filterFxList.add(captureVideoFx);
                        }
                    }
                } else if (file.getName().toLowerCase().endsWith(".png")) {
                    // Points the engine's Lut fx at the image path and records it so start() can
                    // find it.
                    NvsCaptureVideoFx captureVideoFx = VideoEngine.getInstance().getFxByName("Lut");
                    if (captureVideoFx != null) {
                        captureVideoFx.setStringVal("Data File Path", file.getAbsolutePath());
                        filterFxList.add(captureVideoFx);
                    }

                }
            }
        }

    }


    /**
     * Writes the value to the face fx's Whitening parameter, creating the fx on first use, like
     * each face setter below.
     */
    @Override
    public void setIntensity(float intensity) {
        //美肌
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        faceFx.setFloatVal("Whitening", intensity);
    }

    @Override
    public void setSpeed(float speed) {
        // Writes the value to the face fx's Strength parameter.
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        faceFx.setFloatVal("Strength", speed);
    }

    @Override
    public void setBrightness(float brightness) {
        // Writes the value to the face fx's Shrink Face parameter.
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        faceFx.setFloatVal("Shrink Face", brightness);
    }

    @Override
    public void setContrast(float contrast) {
        // Writes the value to the face fx's Eye Enlarging parameter.
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        faceFx.setFloatVal("Eye Enlarging", contrast);
    }

    @Override
    public void setSaturation(float saturation) {
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        // The bundled lip resource is set again on every call, before its strength is written.
        faceFx.setStringVal("Makeup Lip Resource", "assets:/makeup/lipsa.zip");
        faceFx.setFloatVal("Makeup Lip Strength", saturation);
    }

    @Override
    public void setSharpness(float sharpness) {
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        // The bundled face makeup resource is set again on every call, before its strength is
        // written.
        faceFx.setStringVal("Makeup Face Resource", "assets:/makeup/blusha.zip");
        faceFx.setFloatVal("Makeup Face Strength", sharpness);
    }

    @Override
    public void setVignette(float vigette) {
        if (faceFx == null) {
            faceFx = VideoEngine.getInstance().createAudioFx("Face Effect2", 0);
        }
        // One value drives all three eye makeup layers, and each layer's bundled resource is set
        // again on every call.
        faceFx.setStringVal("Makeup Eye Resource", "assets:/makeup/eyeshadowa.zip");
        faceFx.setStringVal("Makeup Eyelash Resource", "assets:/makeup/eyelashb.zip");
        faceFx.setStringVal("Makeup Eyeliner Resource", "assets:/makeup/eyelinera.zip");
        faceFx.setFloatVal("Makeup Eye Strength", vigette);
        faceFx.setFloatVal("Makeup Eyelash Strength", vigette);
        faceFx.setFloatVal("Makeup Eyeliner Strength", vigette);
    }

    @Override
    public void applyLutFilter(String fitlerPackageId, String lookupImageFile, String acceptedPackageIds, float intensity) {
        // The new package fx goes at index fxCount, the end of the chain, and its intensity is
        // set. lookupImageFile and acceptedPackageIds are not read. The new fx replaces filterFx.
        int fxCount = VideoEngine.getInstance().getFxCount();
        filterFx = VideoEngine.getInstance().createVideoFx(fitlerPackageId, fxCount);
        if (filterFx != null) {
            filterFx.setFilterIntensity(intensity);
        }
    }

    @Override
    public void applyFilter(String lutFileName, float intensity) {
        // Appends a Lut fx at the end of the chain with the image path and intensity; like
        // applyLutFilter, it replaces filterFx.
        int fxCount = VideoEngine.getInstance().getFxCount();
        filterFx = VideoEngine.getInstance().createAudioFx("Lut", fxCount);
        if (filterFx != null) {
            filterFx.setStringVal("Data File Path", lutFileName);
            filterFx.setFilterIntensity(intensity);
        }
    }

    @Override
    public void release() {
        // Returns at once when no filter is tracked. Otherwise it looks for the identical fx
        // instance among the engine's fx, passes its index to isCaptureDeviceActive, and then
        // forgets the reference even when no match was found.
        if (filterFx == null) {
            return;
        }
        int count = VideoEngine.getInstance().getFxCount();
        for (int i = 0; i < count; i++) {
            NvsCaptureVideoFx fx = VideoEngine.getInstance().getCaptureVideoFx(i);
            if (fx == filterFx) {
                VideoEngine.getInstance().isCaptureDeviceActive(i);
                break;
            }
        }
        filterFx = null;
    }

    @Override
    public void start() {
        if (filterFxList != null && !filterFxList.isEmpty()) {
            int count = VideoEngine.getInstance().getFxCount();
            // Scans engine fx from the highest index down and passes each index found in
            // filterFxList to isCaptureDeviceActive; the list is cleared afterwards.
            for (int i = count - 1; i >= 0; i--) {
                NvsCaptureVideoFx fx = VideoEngine.getInstance().getCaptureVideoFx(i);
                if (filterFxList.contains(fx)) {
                    VideoEngine.getInstance().isCaptureDeviceActive(i);
                }
            }
            filterFxList.clear();
        }
        if (faceFx != null) {
            // Resets the sticker value written by applyComposedItem.
            faceFx.setStringVal("Sticker Mode", "");
        }
    }
}
