/*
 * Declares the operations the capture controllers expect from a camera and recording player, with
 * no behaviour of its own. Among the controllers here, FilterController uses release, applyFilter
 * and applyLutFilter. RegionController uses getEditorSession and setCropRegion, and
 * ToggleController uses getEditorSession and setMute. The concrete instance comes from
 * CaptureManager's getPlayerController.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import app.common.CameraCapabilities;

import com.bilibili.bbq.editor.material.bean.ComposedItemBean;

public abstract class PlayerController {
    /**
     * Callbacks handed to startRecording.
     */
    public interface PlayerStateListener {
        void onProgress(long pts);
        void onReady();
        void onEnd();
    }

    public abstract boolean initialize(Context context);
    public abstract boolean attachView(View preview);

    public abstract boolean startRecording(String resPath, PlayerStateListener stateListener);

    public abstract void setSpeed(float speed);
    public abstract void seekToFrame(int pos);

    public abstract void start();

    public abstract void setPlaybackState(boolean isPlaying, boolean isLooping);
    public abstract void setFrontCamera(boolean looping);

    public abstract boolean startPreviewing();
    public abstract boolean startPreview();

    public abstract void applyFilter(String filterName, float intensity);
    /**
     * FilterController passes the filter's id, resource path, license and intensity in that order.
     */
    public abstract void applyLutFilter(String filter_id, String filterName, String filter_lic, float intensity);

    public abstract void applyComposedItem(ComposedItemBean composedItem, String param);
    public abstract void setCropRegion(RectF regionF);
    public abstract void setIntensity(float intensity);

    public abstract void setContrast(float progress);
    public abstract void setSaturation(float progress);
    public abstract void setVignette(float progress);
    public abstract void setBrightness(float progress);
    public abstract void setSharpness(float progress);

    public abstract void release();

    public abstract boolean isPrepared();
    public abstract boolean stopRecording();

    public abstract void setProblemDevice(boolean on);
    public abstract boolean stopPreview();
    public abstract CameraCapabilities getEditorSession();

    public abstract void setPosition(int position);

    public abstract void setMute(boolean muteAudio);
}
