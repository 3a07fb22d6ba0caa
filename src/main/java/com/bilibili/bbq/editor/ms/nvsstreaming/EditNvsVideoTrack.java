/*
 * Wraps the timeline's video track and turns edit data into engine clips. applyClips rebuilds the
 * track from a BClip list, tags each engine clip with its BClip id and then strips transitions.
 * applyFilter strips every clip effect except the builtin Transform 2D and adds one filter effect
 * per clip, tagged so that setFilterIntensity can find it later. The other methods set the track's
 * volume and look clips up by index or by timeline time. The clip, filter and transition mutators
 * are synchronized on the wrapper, so a rebuild and a filter change cannot interleave.
 */
package com.bilibili.bbq.editor.ms.nvsstreaming;

import android.text.TextUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditNvsVideoTrack {
    private NvsVideoTrack track;
    /**
     * Last gain set through setVolumeGain, starting from the track's gain at construction.
     */
    private float leftVolume;
    private float rightVolume;

    public EditNvsVideoTrack(NvsVideoTrack track) {
        this.track = track;
        rightVolume = track.getVolumeGain().rightVolume;
        leftVolume = track.getVolumeGain().leftVolume;
    }

    public NvsVideoTrack getTrack() {
        return track;
    }

    /**
     * Add videoclips
     */
    public synchronized boolean applyClips(List<BClip> list) {
        //Remove all the previous videoclips
        track.removeAllClips();
        // A failed append returns false at once, keeping the clips appended so far and skipping
        // the transition clearing.
        for (BClip clip : list) {
            //Skip clips whose start and end timestamps are both `0`
            if (clip.startTime == 0 && clip.endTime == 0) {
                continue;
            }
            NvsVideoClip c = track.appendClip(clip.videoPath);
            if (c == null) {
                BLog.e("", "append BClip failed: " + clip.videoPath);
                return false;
            }
            // Records which BClip produced this engine clip.
            c.setAttachment("bclip_id", clip.id);
            // Trim-in is set before trim-out, from the BClip's start and end times.
            c.changeTrimInPoint(clip.startTime, true);
            c.changeTrimOutPoint(clip.endTime, true);
            // Speed is only changed when it differs from 1.0, so normal-speed clips keep the
            // engine default.
            if (clip.playRate != 1.0f) {
                c.changeSpeed(clip.playRate, true);
            }

            if (clip.isMute) {
                c.setVolumeGain(0, 0);
            }

            if (clip.clipMediaType == 0) {
                c.setImageMotionAnimationEnabled(false);
                c.setImageMotionMode(0);
            }

            c.setSourceBackgroundMode(1);
            //rotation of videoclip
            c.setExtraVideoRotation(clip.getRotation());

        }
        //clear transitions from the track
        clearTransitions();
        return true;
    }

    public synchronized boolean applyFilter(FilterInfo filterInfo) {
        String newFilterName;
        if (filterInfo != null) {
            newFilterName = filterInfo.filter_id;
        } else {
            newFilterName = "None";
        }

        for (int i = 0; i < track.getClipCount(); i++) {
            NvsVideoClip clip = track.getClipByIndex(i);
            if (clip != null) {
                //Remove every fx except the builtin Transform 2D
                for (int k = clip.getFxCount() - 1; k >= 0; k--) {
                    NvsVideoFx fx = clip.getFxByIndex(k);
                    if (fx.getVideoFxType() != 0 || !fx.getBuiltinVideoFxName().equals("Transform 2D")) {
                        clip.removeFx(k);
                    }
                }

                // A type 1 filter is a builtin effect fed by a data file. Returning false here
                // stops the loop, so later clips keep only their Transform 2D effect.
                if (filterInfo != null && filterInfo.filter_type == 1) {

                    NvsVideoFx customFx = clip.appendBuiltinFx(newFilterName);
                    if (customFx != null) {
                        // This FX_TYPE tag is what setFilterIntensity matches on.
                        customFx.setAttachment("FX_TYPE", "FX_TYPE_FILTER");
                    }

                    if (customFx == null || TextUtils.isEmpty(filterInfo.filter_path)) {
                        return false;
                    }
                    customFx.setStringVal("Data File Path", filterInfo.filter_path);
                    customFx.setFilterIntensity(filterInfo.filter_intensity);
                    continue;
                }

                //packaged filter
                if (filterInfo != null && !TextUtils.isEmpty(newFilterName) && !"None".equals(newFilterName)) {
                    // Other filters are loaded as packaged effects by id. A null effect is skipped
                    // and the method still returns true.
                    NvsVideoFx common = clip.appendPackagedFx(filterInfo.filter_id);
                    if (common != null) {
                        common.setAttachment("FX_TYPE", "FX_TYPE_FILTER");
                        common.setFilterIntensity(filterInfo.filter_intensity);
                    }
                }
            }
        }
        return true;
    }


    public synchronized void setFilterIntensity(float intensity) {
        for (int i = 0; i < track.getClipCount(); i++) {
            NvsVideoClip clip = track.getClipByIndex(i);
            // Only effects tagged FX_TYPE_FILTER by applyFilter change; Transform 2D and any
            // untagged effect keep their settings.
            for (int k = 0; k < clip.getFxCount(); k++) {
                NvsVideoFx fx = clip.getFxByIndex(k);
                String type = (String) fx.getAttachment("FX_TYPE");
                if (TextUtils.equals(type, "FX_TYPE_FILTER")) {
                    fx.setFilterIntensity(intensity);
                }
            }
        }
    }

    /**
     * clear transitions from the track
     */
    public synchronized void clearTransitions() {
        // A track with n clips has n-1 transition slots, indices 0 to n-2, so 3 clips clear slots
        // 0 and 1. With no clips the bound is -1 and nothing runs.
        for (int i = 0; i < track.getClipCount() - 1; i++) {
            track.setBuiltinTransition(i, null);
        }
    }

    public void setVolume(float volume) {
        setVolumeGain(volume, volume);
    }

    public void setVolumeGain(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        track.setVolumeGain(leftVolume, rightVolume);
    }

    public long getDuration() {
        return track.getDuration();
    }

    public NvsVideoClip getClipAt(int index) {
        // Out-of-range indices return null instead of reaching the engine.
        if (index >= 0 && index < track.getClipCount()) {
            return track.getClipByIndex(index);
        }
        return null;
    }

    /**
     * @return clip at time
     */
    public NvsVideoClip getClipAtTime(long time) {
        for (int i = 0; i < track.getClipCount(); i++) {
            NvsVideoClip clip = track.getClipByIndex(i);
            // Both ends are inclusive, so at a shared boundary the earlier clip wins: with clips
            // at 0-5 s and 5-10 s, time 5 s returns the first.
            if (clip != null &&
                    clip.getOutPoint() >= time &&
                    clip.getInPoint() <= time) {
                return clip;
            }
        }
        return null;
    }
}
