/*
 * Drives one editing preview session on the shared VideoEngine instance. initTimeline creates the
 * timeline, binds it to a LiveWindow and appends one video track and two audio tracks, music first
 * and recordings second. buildTimeline then replays an EditVideoInfo onto them, mostly through
 * EditUtil helpers, and the single-purpose setters change filter, music or volume afterwards.
 * Seeks clamp the requested time to the timeline, pass it to the engine with the stored seek flag
 * and report the time range to an optional listener. Most accessors dereference the tracks
 * directly, so initTimeline must succeed before they are used.
 */
package com.bilibili.bbq.editor.ms.nvsstreaming;

import android.content.Context;

import app.common.VideoEngine;

import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;
import com.bilibili.bbq.ms.picture.Transform2DFxInfo;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.bilibili.bbq.nvs.ui.LiveWindow;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.io.Serializable;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Wrapper class about the timeline object of Nvsdk.
 * EditNvsTimeline is timeline by itself, where NvsStreamingVideo is operating it
 */

public class NvsStreamingVideo implements Serializable {

    private VideoEngine mNvsStreamingContext;
    private Context mContext;
    private boolean mEditable;
    private int mSeekFlag;

    private EditNvsTimeline mEditNvsTimeline;
    private EditNvsVideoTrack mEditNvsVideoTrack;
    private EditNvsAudioTrack mEditMusicTrack;
    private EditNvsAudioTrack mEditRecordTrack;

    private TimeRangeListener mOnNvsSeekTimelineListener;

    /**
     * A hardware error from the engine turns editing off; only the constructor ever sets mEditable
     * to true.
     */
    private void onNvsError(int code, String description) {
        mEditable = false;
    }

    public EditNvsVideoTrack getEditNvsVideoTrack() {
        return mEditNvsVideoTrack;
    }

    public EditNvsTimeline getEditNvsTimeline() {
        return mEditNvsTimeline;
    }

    /**
     * Returns null until initTimeline has created the timeline.
     */
    public NvsTimeline getNvsTimeline() {
        return mEditNvsTimeline.getTimeline();
    }

    /**
     * Relies on initTimeline having created the music track; before that the field is null.
     */
    public NvsAudioTrack getMusicAudioTrack() {
        return mEditMusicTrack.getTrack();
    }

    public NvsStreamingVideo(Context context) {
        // Keeps the application context rather than the one passed in.
        mContext = context.getApplicationContext();
        mNvsStreamingContext = VideoEngine.getInstance();
        // Editing is available only when the engine singleton exists. Without it no error listener
        // is registered, and doSeek returns false.
        mEditable = (mNvsStreamingContext != null);

        if (mNvsStreamingContext != null) {
            mNvsStreamingContext.setHardwareErrorListener((code, description) -> onNvsError(code, description));
        }

        mEditNvsTimeline = new EditNvsTimeline();
        mSeekFlag = 0;
    }

    public NvsVideoTrack getVideoTrack() {
        return mEditNvsVideoTrack.getTrack();
    }

    /**
     * Stops the engine only; the timeline and tracks stay referenced.
     */
    public void release() {
        if (mNvsStreamingContext != null) {
            mNvsStreamingContext.stop();
        }
    }

    public void setSeekFlag(int seekFlag) {
        mSeekFlag = seekFlag;
    }

    public void setPaused(boolean paused) {

    }

    /**
     * Clears the engine callbacks.
     */
    public void releaseCallbacks() {
        if (mNvsStreamingContext == null) {
            return;
        }

        // Clears the hardware error, progress and capture listeners and leaves the engine muted.
        mNvsStreamingContext.setHardwareErrorListener(null);
        mNvsStreamingContext.setProgressCallback(null);
        mNvsStreamingContext.setCaptureListener(null);
        mNvsStreamingContext.setMuted(true);
    }

    public boolean initTimeline(LiveWindow liveWindow, EditNvsTimelineInfoBase editNvsTimelineInfoBase) {
        // Steps run in order and stop at the first failure, keeping whatever was created before
        // it. Only a failed create marks the session as not editable.
        if (!mEditNvsTimeline.create(mNvsStreamingContext, editNvsTimelineInfoBase)) {
            mEditable = false;
            return false;
        }

        if (!mEditNvsTimeline.attachWindow(mNvsStreamingContext, liveWindow)) {
            return false;
        }

        mEditNvsVideoTrack = mEditNvsTimeline.appendVideoTrack();
        if (mEditNvsVideoTrack == null) {
            return false;
        }

        // The music track is appended before the record track, so it is the timeline's first audio
        // track.
        mEditMusicTrack = mEditNvsTimeline.appendAudioTrack();
        if (mEditMusicTrack == null) {
            return false;
        }

        mEditRecordTrack = mEditNvsTimeline.appendAudioTrack();
        if (mEditRecordTrack == null) {
            return false;
        }

        return true;
    }

    public boolean seekIfNotPlaying() {
        // state 3 means the engine is playing back
        if (mNvsStreamingContext.getState() != 3) {
            return seekToCurrentPosition();
        }
        return false;
    }

    public boolean seekToCurrentPosition() {
        return seekToTimestamp(getCurrentPosition());
    }

    /**
     * seek to the timestamp
     */
    public boolean seekToTimestamp(long timestamp) {
        // A delta of 0 maps any time at or past the end to the duration itself.
        return seekTimeline(timestamp, mSeekFlag, 0);
    }

    public boolean seekToTimestampNear(long timestamp) {
        // Past-the-end times land 100 µs before the end: duration 10,000,000 and a request of
        // 12,000,000 give 9,999,900.
        return seekTimeline(timestamp, mSeekFlag, 100);
    }

    /**
     * Seek to Timeline at the timestamp
     *
     * @param deltaTime microsecond time
     */
    public boolean seekTimeline(long timestamp, int seekFlag, long deltaTime) {
        return doSeek(mNvsStreamingContext, mEditNvsTimeline.getTimeline(), clampTimestamp(mEditNvsTimeline.getTimeline(), timestamp, deltaTime), seekFlag);
    }

    private long clampTimestamp(NvsTimeline timeline, long timestamp, long deltaTime) {
        // Negative times become 0 even without a timeline. With no timeline, non-negative times
        // pass through unchanged and doSeek then returns false.
        if (timestamp < 0) {
            return 0;
        } else if (timeline != null && timestamp >= timeline.getDuration()) {
            timestamp = timeline.getDuration() - deltaTime;
        }
        return timestamp;
    }

    private boolean doSeek(VideoEngine nvsStreamingContext, NvsTimeline timeline, long timestamp, int seekFlag) {
        if (nvsStreamingContext == null || timeline == null) {
            return false;
        }

        // The engine call receives the clamped time, the fixed value 1 and the seek flag. The
        // listener is told the time and duration whether or not the call succeeded.
        boolean result = nvsStreamingContext.addClip(timeline, timestamp, 1, seekFlag);
        notifySeekTimeline(timestamp, timeline.getDuration());
        BLog.d("NvsStreamingVideo", "seek timeline result: " + result + " params timestamp: " + timestamp + " flags: " + seekFlag);
        return result;
    }

    public boolean buildTimeline(EditVideoInfo editVideoInfo, boolean isAddClip) {
        if (editVideoInfo == null) {
            return false;
        }
        // The current theme is removed on every build, whether or not clips are re-added.
        mEditNvsTimeline.removeCurrentTheme();
        // With isAddClip false, the existing video clips are kept and only the later steps are
        // reapplied.
        if (isAddClip) {
            if (editVideoInfo == null) {
                return false;
            }
            // An empty clip list or a failed clip rebuild returns before any other step runs.
            List<BClip> list = editVideoInfo.getEditVideoClip().getBClipListExcludeRoleTheme();
            if (VideoEditUtils.isListEmpty(list)) {
                return false;
            }
            BLog.e("NvsStreamingVideo", "buildTimeline mEditNvsVideoTrack " + mEditNvsVideoTrack);
            if (mEditNvsVideoTrack == null || !mEditNvsVideoTrack.applyClips(list)) {
                return false;
            }
        }
        // Every step runs even after an earlier one fails, because each result is stored before
        // they are combined. The overall result is false whenever there is no filter or no
        // sticker, since those steps report false for empty input.
        boolean applyTransform2DFxSuccess = applyTheme(editVideoInfo);
        boolean applyTransitionSuccess = applyTransitions(editVideoInfo);
        boolean setAudioTrackSuccess = applyAudio(editVideoInfo);
        boolean addRecordClipSuccess = applyRecords(editVideoInfo);
        boolean setCaptionsSuccess = applyCaptions(editVideoInfo);
        boolean setFilterSuccess = applyFilter(editVideoInfo);
        boolean setFxStickerSuccess = applyFxStickers(editVideoInfo);
        boolean setEffectSuccess = applyEffectClips(editVideoInfo);
        return applyTransform2DFxSuccess && applyTransitionSuccess && addRecordClipSuccess && setAudioTrackSuccess && setCaptionsSuccess && setFilterSuccess && setFxStickerSuccess && setEffectSuccess;
    }

    private boolean applyEffectClips(EditVideoInfo editVideoInfo) {
        if (mEditNvsTimeline == null) {
            return false;
        }

        // Existing timeline video effects are removed before EditUtil adds the ones from the edit
        // data, so effects are replaced rather than stacked.
        mEditNvsTimeline.removeAllTimelineVideoFx();
        return EditUtil.setEffectToTimeline(getNvsTimeline(), editVideoInfo.getEffectClipList(), editVideoInfo.getBClipList());
    }

    private boolean applyTransitions(EditVideoInfo editVideoInfo) {
        return EditUtil.setTransitionsToTrack(getVideoTrack(), editVideoInfo.getTransitionInfoList(), editVideoInfo.getBClipList());
    }

    private boolean applyAudio(EditVideoInfo editVideoInfo) {
        EditorMusicInfo editorMusicInfo = editVideoInfo.getEditorMusicInfo();
        // Music goes through EditUtil here, whereas setMusic uses EditNvsAudioTrack.applyMusic.
        return EditUtil.setMusicToTimeline(mNvsStreamingContext,getVideoTrack(),getMusicAudioTrack(), editorMusicInfo, editVideoInfo.getBClipList(),editVideoInfo.getNativeVolume());
    }

    private boolean applyCaptions(EditVideoInfo editVideoInfo) {
        return EditUtil.setCaptionsToTimeline(editVideoInfo.getCaptionInfoList(), getNvsTimeline());
    }

    private boolean applyFilter(EditVideoInfo editVideoInfo) {
        FilterInfo filterInfo = editVideoInfo.getFilterInfo();
        // Without filter info, the clips' current effects are left untouched and the step reports
        // false.
        if (filterInfo != null) {
            return mEditNvsVideoTrack.applyFilter(filterInfo);
        }
        return false;
    }

    private boolean applyRecords(EditVideoInfo editVideoInfo) {
        // Recordings are first filtered against the clip list by EditUtil and then replace
        // everything on the record track.
        List<RecordInfo> recordInfoList = EditUtil.filterRecordInfos(editVideoInfo.getRecordInfoList(), editVideoInfo.getBClipList());
        if (mEditRecordTrack != null) {
            return mEditRecordTrack.applyRecordAudio(recordInfoList);
        }
        return false;
    }

    private boolean applyFxStickers(EditVideoInfo editVideoInfo) {
        List<EditFxStickerClip> fxStickerClipList = editVideoInfo.getEditFxStickerClipList();

        List<EditFxStickerClip> fxStickerClips = EditUtil.adjustFxStickerClips(fxStickerClipList, editVideoInfo.getBClipList());
        // An empty adjusted list removes every animated sticker and reports false.
        if (!VideoEditUtils.isListEmpty(fxStickerClips)) {
            return EditUtil.setFxStickerToTimeline(getNvsTimeline(), fxStickerClips, editVideoInfo.getBClipList());
        } else {
            mEditNvsTimeline.removeAllAnimatedStickers();
            return false;
        }
    }

    private boolean applyTheme(EditVideoInfo editVideoInfo) {
        List<Transform2DFxInfo> fxInfoList = editVideoInfo.getTransform2DFxInfoList();
        // A null list fails, while an empty list still goes to EditUtil and reports success.
        if (fxInfoList == null) {
            BLog.e("NvsStreamingVideo", "buildTheme failed no Transform2DFxInfo");
            return false;
        }
        EditUtil.applyTransform2DFxInfos(getVideoTrack(), fxInfoList);
        return true;
    }

    public boolean setFilter(FilterInfo filterInfo) {
        if (mEditNvsVideoTrack != null) {
            return mEditNvsVideoTrack.applyFilter(filterInfo);
        }
        return false;
    }

    public void setFilterIntensity(float filterIntensity) {
        if (mEditNvsVideoTrack != null) {
            mEditNvsVideoTrack.setFilterIntensity(filterIntensity);
        }
    }

    public boolean setMusic(EditVideoInfo editVideoInfo, EditorMusicInfo editorMusicInfo) {
        // Requires initTimeline to have created the music and video tracks.
        return mEditMusicTrack.applyMusic(mNvsStreamingContext, editVideoInfo, editorMusicInfo, mEditNvsVideoTrack);
    }

    public void setVolume(float soundRatio) {
        mEditNvsVideoTrack.setVolume(soundRatio);
    }

    public long getCurrentPosition() {
        if (getNvsTimeline() != null && mNvsStreamingContext != null) {
            // Returns what the engine's getTimelineDuration gives for this timeline, or 0 before
            // the timeline exists or without an engine.
            return mNvsStreamingContext.getTimelineDuration(getNvsTimeline());
        }
        return 0L;
    }

    public NvsVideoClip getCurrentVideoClip() {
        // Looks up the clip whose inclusive range contains the value from getCurrentPosition.
        return mEditNvsVideoTrack.getClipAtTime(getCurrentPosition());
    }

    public int getEngineState() {
        return mNvsStreamingContext.getState();
    }

    public void removeCaption(NvsTimelineCaption captionItem) {
        getNvsTimeline().removeCaption(captionItem);
    }

    public boolean isEditable() {
        return mEditable;
    }

    public boolean isPlaying() {
        // Uses the same playing state as seekIfNotPlaying.
        return getEngineState() == 3;
    }

    private void notifySeekTimeline(long timestamp, long totalDutation) {
        // The listener is optional; without one the seek still happens.
        if (mOnNvsSeekTimelineListener != null) {
            mOnNvsSeekTimelineListener.onTimeRangeChanged(timestamp, totalDutation);
        }
    }

    public void setOnNvsSeekTimelineListener(TimeRangeListener onNvsSeekTimelineListener) {
        mOnNvsSeekTimelineListener = onNvsSeekTimelineListener;
    }

    public long getVideoTrackDuration() {
        return mEditNvsVideoTrack.getDuration();
    }

}
