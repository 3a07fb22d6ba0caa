// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsTimeline (vendor SDK, not served): tracks,
// captions, stickers, timeline effects and the theme kept as data; its duration is the longest
// track's. Nothing is rendered.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the theme id and watermark path are kept, and applyTheme and addWatermark report success
 * without checking that the theme package or the image file exists, whereas the SDK can return
 * false.
 */
public class NvsTimeline extends NvsObject {
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    private final List<NvsTimelineCaption> captions = new ArrayList<>();
    private final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    private final List<NvsTimelineVideoFx> videoFxs = new ArrayList<>();
    private final NvsVideoResolution videoRes;
    private final NvsRational videoFps;
    private final NvsAudioResolution audioRes;
    private String themeId;
    private NvsVolume themeMusicVolume = new NvsVolume(1, 1);
    private String watermarkPath;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.videoFps = videoFps;
        this.audioRes = audioRes;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsRational getVideoFps() {
        return videoFps;
    }

    public NvsAudioResolution getAudioRes() {
        return audioRes;
    }

    public long getDuration() {
        long d = 0;
        for (NvsTrack t : videoTracks) {
            d = Math.max(d, t.getDuration());
        }
        for (NvsTrack t : audioTracks) {
            d = Math.max(d, t.getDuration());
        }
        return d;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack t = new NvsVideoTrack(this);
        videoTracks.add(t);
        return t;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack t = new NvsAudioTrack(this);
        audioTracks.add(t);
        return t;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public int audioTrackCount() {
        return audioTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public NvsAudioTrack getAudioTrackByIndex(int index) {
        return index >= 0 && index < audioTracks.size() ? audioTracks.get(index) : null;
    }

    // Captions, in the order of their in-points.

    public NvsTimelineCaption addCaption(String text, long inPoint, long duration, String captionStylePackageId) {
        NvsTimelineCaption c = new NvsTimelineCaption(this, text, inPoint, duration, captionStylePackageId);
        int i = 0;
        while (i < captions.size() && captions.get(i).inPoint <= inPoint) {
            i++;
        }
        captions.add(i, c);
        return c;
    }

    public NvsTimelineCaption getFirstCaption() {
        return captions.isEmpty() ? null : captions.get(0);
    }

    public NvsTimelineCaption getLastCaption() {
        return captions.isEmpty() ? null : captions.get(captions.size() - 1);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption c) {
        return neighbour(captions, c, 1);
    }

    public NvsTimelineCaption getPrevCaption(NvsTimelineCaption c) {
        return neighbour(captions, c, -1);
    }

    /** Removes the caption and returns the one after it. */
    public NvsTimelineCaption removeCaption(NvsTimelineCaption c) {
        NvsTimelineCaption next = getNextCaption(c);
        captions.remove(c);
        return next;
    }

    public List<NvsTimelineCaption> getCaptionsByTimelinePosition(long position) {
        List<NvsTimelineCaption> list = new ArrayList<>();
        for (NvsTimelineCaption c : captions) {
            if (position >= c.inPoint && position < c.outPoint) {
                list.add(c);
            }
        }
        return list;
    }

    // Animated stickers, in the order of their in-points.

    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String packageId) {
        NvsTimelineAnimatedSticker s = new NvsTimelineAnimatedSticker(this, packageId, inPoint, duration);
        int i = 0;
        while (i < stickers.size() && stickers.get(i).inPoint <= inPoint) {
            i++;
        }
        stickers.add(i, s);
        return s;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return stickers.isEmpty() ? null : stickers.get(0);
    }

    public NvsTimelineAnimatedSticker getLastAnimatedSticker() {
        return stickers.isEmpty() ? null : stickers.get(stickers.size() - 1);
    }

    public NvsTimelineAnimatedSticker getNextAnimatedSticker(NvsTimelineAnimatedSticker s) {
        return neighbour(stickers, s, 1);
    }

    public NvsTimelineAnimatedSticker getPrevAnimatedSticker(NvsTimelineAnimatedSticker s) {
        return neighbour(stickers, s, -1);
    }

    public List<NvsTimelineAnimatedSticker> getAnimatedStickersByTimelinePosition(long position) {
        List<NvsTimelineAnimatedSticker> list = new ArrayList<>();
        for (NvsTimelineAnimatedSticker s : stickers) {
            if (position >= s.inPoint && position < s.outPoint) {
                list.add(s);
            }
        }
        return list;
    }

    /** Removes the sticker and returns the one after it. */
    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker s) {
        NvsTimelineAnimatedSticker next = getNextAnimatedSticker(s);
        stickers.remove(s);
        return next;
    }

    // Timeline video effects.

    public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String name) {
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(NvsVideoFx.VIDEOFX_TYPE_BUILTIN, name, inPoint, duration);
        videoFxs.add(fx);
        return fx;
    }

    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(NvsVideoFx.VIDEOFX_TYPE_PACKAGE, packageId, inPoint, duration);
        videoFxs.add(fx);
        return fx;
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return videoFxs.isEmpty() ? null : videoFxs.get(0);
    }

    public NvsTimelineVideoFx getNextTimelineVideoFx(NvsTimelineVideoFx fx) {
        return neighbour(videoFxs, fx, 1);
    }

    /** Removes the effect and returns the one after it. */
    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        NvsTimelineVideoFx next = getNextTimelineVideoFx(fx);
        videoFxs.remove(fx);
        return next;
    }

    // Theme and watermark.

    public boolean applyTheme(String themeId) {
        // Any id, including null or one never installed, is stored and reported as applied,
        // whereas the SDK returns false when it cannot apply the theme.
        this.themeId = themeId;
        return true;
    }

    public String getCurrentThemeId() {
        return themeId;
    }

    public void removeCurrentTheme() {
        themeId = null;
    }

    public void setThemeMusicVolumeGain(float left, float right) {
        themeMusicVolume = new NvsVolume(left, right);
    }

    public NvsVolume getThemeMusicVolumeGain() {
        return themeMusicVolume;
    }

    public boolean addWatermark(String path, int displayWidth, int displayHeight, float opacity, int position, int marginX, int marginY) {
        // Only the path is kept: size, opacity, position and margins are ignored and the file is
        // never read, whereas the SDK uses these arguments to place the watermark.
        watermarkPath = path;
        return path != null;
    }

    public String getWatermarkPath() {
        return watermarkPath;
    }

    private static <T> T neighbour(List<T> list, T item, int step) {
        int i = list.indexOf(item);
        if (i < 0) {
            return null;
        }
        i += step;
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }
}
