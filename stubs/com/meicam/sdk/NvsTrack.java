// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsTrack (vendor SDK, not served): an ordered
// list of clips with a volume.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack extends NvsObject {
    final NvsTimeline timeline;
    final List<NvsClip> clips = new ArrayList<>();
    private NvsVolume volume = new NvsVolume(1, 1);

    NvsTrack(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    /** A video track keeps its clips end to end; an audio track keeps each clip where it was put. */
    void relayout(boolean affectSibling) {
        if (!(this instanceof NvsVideoTrack) || !affectSibling) {
            return;
        }
        long t = 0;
        for (NvsClip c : clips) {
            c.inPoint = t;
            t = c.getOutPoint();
        }
    }

    public int getClipCount() {
        return clips.size();
    }

    public long getDuration() {
        long d = 0;
        for (NvsClip c : clips) {
            d = Math.max(d, c.getOutPoint());
        }
        return d;
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    public boolean removeClip(int index, boolean keepSpace) {
        if (index < 0 || index >= clips.size()) {
            return false;
        }
        clips.remove(index);
        relayout(!keepSpace);
        return true;
    }

    public void setVolumeGain(float left, float right) {
        volume = new NvsVolume(left, right);
    }

    public NvsVolume getVolumeGain() {
        return volume;
    }

    public int getIndex() {
        return this instanceof NvsVideoTrack ? timeline.videoTracks.indexOf(this) : timeline.audioTracks.indexOf(this);
    }
}
