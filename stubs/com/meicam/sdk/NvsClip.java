// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsClip (vendor SDK, not served): a piece of a
// file (trimIn..trimOut, microseconds) placed on a track at inPoint..outPoint, at a speed.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsClip extends NvsObject {
    public static final int CLIP_TYPE_VIDEO = 0;
    public static final int CLIP_TYPE_AUDIO = 1;

    final NvsTrack track;
    final String filePath;
    final long fileDuration;
    long inPoint;
    long trimIn;
    long trimOut;
    double speed = 1;
    NvsVolume volume = new NvsVolume(1, 1);
    final List<NvsFx> fxList = new ArrayList<>();

    NvsClip(NvsTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        this.track = track;
        this.filePath = filePath;
        this.fileDuration = fileDuration;
        this.trimIn = Math.max(0, trimIn);
        this.trimOut = trimOut < 0 || trimOut > fileDuration ? fileDuration : trimOut;
    }

    public int getType() {
        return this instanceof NvsAudioClip ? CLIP_TYPE_AUDIO : CLIP_TYPE_VIDEO;
    }

    public int getIndex() {
        return track.clips.indexOf(this);
    }

    public String getFilePath() {
        return filePath;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + Math.round((trimOut - trimIn) / speed);
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public double getSpeed() {
        return speed;
    }

    public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimIn, trimOut - 1));
        track.relayout(affectSibling);
        return trimIn;
    }

    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        trimOut = Math.min(fileDuration, Math.max(newTrimOut, trimIn + 1));
        track.relayout(affectSibling);
        return trimOut;
    }

    public void changeSpeed(double newSpeed) {
        changeSpeed(newSpeed, true);
    }

    /**
     * This stub ignores keepAudioPitch: only the speed and the track layout change. In the SDK the
     * flag decides whether audio pitch is kept at the new speed.
     */
    public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
        if (newSpeed > 0) {
            speed = newSpeed;
            track.relayout(true);
        }
    }

    public void setVolumeGain(float left, float right) {
        volume = new NvsVolume(left, right);
    }

    public NvsVolume getVolumeGain() {
        return volume;
    }

    public int getFxCount() {
        return fxList.size();
    }

    public boolean removeFx(int index) {
        if (index < 0 || index >= fxList.size()) {
            return false;
        }
        fxList.remove(index);
        return true;
    }
}
