// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsVideoClip (vendor SDK, not served): keeps
// the clip's effects and display settings.
package com.meicam.sdk;

public class NvsVideoClip extends NvsClip {
    public static final int VIDEO_CLIP_TYPE_AV = 0;
    public static final int VIDEO_CLIP_TYPE_IMAGE = 1;
    public static final int ClIP_BACKGROUNDMODE_COLOR_SOLID = 0;
    public static final int ClIP_BACKGROUNDMODE_BLUR = 1;
    public static final int CLIP_MOTIONMODE_LETTERBOX_ZOOMIN = 0;

    private final int videoType;
    int extraRotation;
    int backgroundMode;
    int imageMotionMode;
    boolean imageMotionAnimationEnabled = true;

    NvsVideoClip(NvsTrack track, String filePath, NvsAVFileInfo info, long trimIn, long trimOut) {
        // a picture has no end of its own: it lasts as long as it is trimmed (untrimmed, the info's length)
        super(track, filePath, info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE ? Long.MAX_VALUE : info.getDuration(),
                trimIn, trimOut < 0 ? info.getDuration() : trimOut);
        videoType = info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE ? VIDEO_CLIP_TYPE_IMAGE : VIDEO_CLIP_TYPE_AV;
    }

    public int getVideoType() {
        return videoType;
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        NvsVideoFx fx = new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, fxName);
        fxList.add(fx);
        return fx;
    }

    public NvsVideoFx appendPackagedFx(String packageId) {
        NvsVideoFx fx = new NvsVideoFx(NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId);
        fxList.add(fx);
        return fx;
    }

    public NvsVideoFx getFxByIndex(int index) {
        return index >= 0 && index < fxList.size() ? (NvsVideoFx) fxList.get(index) : null;
    }

    /** Themes are not applied by the stand-in, so no clip has a theme role (0: general). */
    public int getRoleInTheme() {
        return 0;
    }

    public void setExtraVideoRotation(int rotation) {
        extraRotation = rotation;
    }

    public int getExtraVideoRotation() {
        return extraRotation;
    }

    public void setSourceBackgroundMode(int mode) {
        backgroundMode = mode;
    }

    public void setImageMotionMode(int mode) {
        imageMotionMode = mode;
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        imageMotionAnimationEnabled = enabled;
    }
}
