// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsAudioTrack (vendor SDK, not served): audio
// clips each at its own place on the timeline.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack(NvsTimeline timeline) {
        super(timeline);
    }

    public NvsAudioClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        return addClip(filePath, getDuration(), trimIn, trimOut);
    }

    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_UNKNOWN || info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE) {
            return null;
        }
        NvsAudioClip clip = new NvsAudioClip(this, filePath, info.getDuration(), trimIn, trimOut);
        clip.inPoint = Math.max(0, inPoint);
        int i = 0;
        while (i < clips.size() && clips.get(i).inPoint <= clip.inPoint) {
            i++;
        }
        clips.add(i, clip);
        return clip;
    }

    public NvsAudioClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? (NvsAudioClip) clips.get(index) : null;
    }
}
