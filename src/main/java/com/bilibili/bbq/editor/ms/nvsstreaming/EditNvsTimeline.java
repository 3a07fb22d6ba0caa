/*
 * Owns the engine timeline for one edit session. create builds it from the resolution, frame rate
 * and audio format in an EditNvsTimelineInfoBase, and attachWindow binds it to a preview window.
 * The append methods wrap each new track in an EditNvsVideoTrack or EditNvsAudioTrack. The
 * remaining methods walk or edit the timeline's chains of animated stickers, captions and timeline
 * video effects. create must run first: only getAnimatedStickerAt and removeCurrentTheme check for
 * a missing timeline, and every other method dereferences it directly.
 */
package com.bilibili.bbq.editor.ms.nvsstreaming;

import app.common.VideoEngine;

import com.bilibili.bbq.nvs.ui.LiveWindow;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import tv.danmaku.android.log.BLog;

/**
 * NVS Timeline
 */
public class EditNvsTimeline {


    /**
     * Volatile, so a timeline assigned inside the synchronized create is seen by threads reading
     * it through the unsynchronized methods.
     */
    private volatile NvsTimeline timeline;

    public NvsTimeline getTimeline() {
        return timeline;
    }

    public long getDuration() {
        return timeline.getDuration();
    }

    /**
     * Replaces any earlier timeline reference. Returns false when the engine could not create one,
     * which leaves the field null.
     */
    public synchronized boolean create(VideoEngine nvsStreamingContext, EditNvsTimelineInfoBase base) {
        timeline = createNvsTimeline(nvsStreamingContext, base);
        return timeline != null;
    }

    public synchronized boolean attachWindow(VideoEngine nvsStreamingContext, LiveWindow liveWindow) {
        return nvsStreamingContext.attachWindow(timeline, liveWindow);
    }

    public EditNvsVideoTrack appendVideoTrack() {
        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        if (videoTrack != null) {
            return new EditNvsVideoTrack(videoTrack);
        }
        return null;
    }

    /**
     * Each call adds another audio track. A null from the engine comes back as null rather than as
     * a wrapper around nothing.
     */
    public EditNvsAudioTrack appendAudioTrack() {
        NvsAudioTrack audioTrack = timeline.appendAudioTrack();
        if (audioTrack != null) {
            return new EditNvsAudioTrack(audioTrack);
        }
        return null;
    }

    /**
     * Create timeline
     */
    private NvsTimeline createNvsTimeline(VideoEngine nvsStreamingContext, EditNvsTimelineInfoBase base) {
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = base.getVideoSize().getWidth();
        videoEditRes.imageHeight = base.getVideoSize().getHeight();
        // Pixels are square (1:1), and the frame rate is the whole-number fps over 1, so 30 gives
        // 30/1.
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(base.getFps(), 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = base.getSampleRate();
        audioEditRes.channelCount = base.getAudioChannelCount();

        BLog.e("createTimeline  w:" + videoEditRes.imageWidth + " h:" + videoEditRes.imageHeight);
        return nvsStreamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
    }

    /**
     * Walks forward index steps from the first sticker, so index 0 returns the first. An index at
     * or past the sticker count returns null: with two stickers, index 2 moves from first to
     * second and then to null.
     */
    public NvsTimelineAnimatedSticker getAnimatedStickerAt(int index) {
        if (index < 0) {
            return null;
        }

        if (timeline == null) {
            return null;
        }
        NvsTimelineAnimatedSticker animatedSticker = timeline.getFirstAnimatedSticker();
        for (int i = 0; i < index; i++) {
            if (animatedSticker == null) {
                break;
            }

            animatedSticker = timeline.getNextAnimatedSticker(animatedSticker);
        }

        return animatedSticker;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return timeline.getFirstAnimatedSticker();
    }

    public NvsTimelineCaption getFirstCaption() {
        return timeline.getFirstCaption();
    }

    public NvsTimelineAnimatedSticker getLastAnimatedSticker() {
        return timeline.getLastAnimatedSticker();
    }

    public NvsTimelineAnimatedSticker getPrevAnimatedSticker(NvsTimelineAnimatedSticker animatedSticker) {
        return timeline.getPrevAnimatedSticker(animatedSticker);
    }

    public NvsTimelineAnimatedSticker getNextAnimatedSticker(NvsTimelineAnimatedSticker animatedSticker) {
        return timeline.getNextAnimatedSticker(animatedSticker);
    }

    public NvsTimelineCaption getLastCaption() {
        return timeline.getLastCaption();
    }

    public NvsTimelineCaption getPrevCaption(NvsTimelineCaption timelineCaption) {
        return timeline.getPrevCaption(timelineCaption);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption timelineCaption) {
        return timeline.getNextCaption(timelineCaption);
    }

    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPointUs, long outPointUs, String nvsARSceneFxDescStr) {
        return timeline.addAnimatedSticker(inPointUs, outPointUs, nvsARSceneFxDescStr);
    }

    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker animatedSticker) {
        return timeline.removeAnimatedSticker(animatedSticker);
    }

    public void removeAllAnimatedStickers() {
        NvsTimelineAnimatedSticker animatedSticker = timeline.getFirstAnimatedSticker();
        // Each removal returns the sticker that followed the removed one, and the loop keeps
        // removing from there until none is left.
        while (animatedSticker != null) {
            animatedSticker = timeline.removeAnimatedSticker(animatedSticker);
        }
    }

    public boolean removeCurrentTheme() {
        if (timeline == null) {  //timeline not created yet
            return false;
        }

        timeline.removeCurrentTheme();
        return true;
    }

    public void removeAllTimelineVideoFx() {
        // Uses the same walk as sticker removal: each call returns the next effect to remove.
        NvsTimelineVideoFx fx = timeline.getFirstTimelineVideoFx();
        while (fx != null) {
            fx = timeline.removeTimelineVideoFx(fx);
        }
    }

}
