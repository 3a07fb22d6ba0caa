// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsVideoTrack (vendor SDK, not served): video
// clips end to end, with the transition set after each clip.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoTrack extends NvsTrack {
    private final Map<NvsClip, NvsVideoTransition> transitions = new HashMap<>();

    NvsVideoTrack(NvsTimeline timeline) {
        super(timeline);
    }

    public NvsVideoClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        return insertClip(filePath, trimIn, trimOut, clips.size());
    }

    public NvsVideoClip insertClip(String filePath, long trimIn, long trimOut, int index) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_UNKNOWN || index < 0 || index > clips.size()) {
            return null;
        }
        NvsVideoClip clip = new NvsVideoClip(this, filePath, info, trimIn, trimOut);
        clips.add(index, clip);
        relayout(true);
        return clip;
    }

    public NvsVideoClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? (NvsVideoClip) clips.get(index) : null;
    }

    public NvsVideoClip getClipByTimelinePosition(long position) {
        for (NvsClip c : clips) {
            if (position >= c.getInPoint() && position < c.getOutPoint()) {
                return (NvsVideoClip) c;
            }
        }
        return null;
    }

    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String name) {
        return setTransition(srcClipIndex, NvsVideoFx.VIDEOFX_TYPE_BUILTIN, name);
    }

    public NvsVideoTransition setPackagedTransition(int srcClipIndex, String packageId) {
        return setTransition(srcClipIndex, NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId);
    }

    private NvsVideoTransition setTransition(int srcClipIndex, int type, String name) {
        if (srcClipIndex < 0 || srcClipIndex >= clips.size() - 1) {
            return null;
        }
        NvsClip clip = clips.get(srcClipIndex);
        if (name == null || name.isEmpty()) {
            transitions.remove(clip);
            return null;
        }
        NvsVideoTransition t = new NvsVideoTransition(type, name);
        transitions.put(clip, t);
        return t;
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int srcClipIndex) {
        return srcClipIndex >= 0 && srcClipIndex < clips.size() ? transitions.get(clips.get(srcClipIndex)) : null;
    }
}
