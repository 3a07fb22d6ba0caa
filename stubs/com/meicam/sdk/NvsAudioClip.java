// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsAudioClip (vendor SDK, not served).
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    long fadeInDuration;
    long fadeOutDuration;

    NvsAudioClip(NvsTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        super(track, filePath, fileDuration, trimIn, trimOut);
    }

    public NvsFx appendFx(String fxName) {
        NvsFx fx = new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName);
        fxList.add(fx);
        return fx;
    }

    public void setFadeInDuration(long duration) {
        fadeInDuration = duration;
    }

    public void setFadeOutDuration(long duration) {
        fadeOutDuration = duration;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }
}
