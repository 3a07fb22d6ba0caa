/*
 * Fills one audio track of the timeline in one of two ways. It can hold a single music clip that
 * is trimmed, sped up and optionally looped to cover the video track's length. It can instead hold
 * a list of recorded clips, each with its own volume and audio effect. Both apply methods clear
 * the track first, so each call replaces what the previous call put there. applyMusic reads the
 * video track's duration before changing anything and finishes by resetting the video track's own
 * volume to the native volume from the edit data.
 */
package com.bilibili.bbq.editor.ms.nvsstreaming;

import android.text.TextUtils;

import app.common.CollectionUtils;
import app.common.VideoEngine;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * As one of the tracks of timeline, it supports operations to modify audio
 */

public class EditNvsAudioTrack {
    private NvsAudioTrack track;
    private float leftVolume;
    private float rightVolume;

    /**
     * Reads the track's gain right away, so a null track makes construction throw a
     * NullPointerException.
     */
    public EditNvsAudioTrack(NvsAudioTrack track) {
        this.track = track;
        leftVolume = track.getVolumeGain().leftVolume;
        rightVolume = track.getVolumeGain().rightVolume;
    }

    public NvsAudioTrack getTrack() {
        return track;
    }

    /**
     * SetMusic
     */
    public boolean applyMusic(VideoEngine nvsStreamingContext, EditVideoInfo videoInfo, EditorMusicInfo editorMusicInfo, EditNvsVideoTrack editNvsVideoTrack) {
        if (track == null) {
            return false;
        }

        // The video duration is read before any music change; it bounds the looping below and the
        // final trim of the last music clip.
        long videoTimelineDuration = editNvsVideoTrack.getDuration();

        // Clearing happens before every early return below, so a failed call leaves the track
        // silent rather than still holding the previous music.
        track.removeAllClips();
        if (CollectionUtils.isEmpty(editorMusicInfo.bMusicList)) {
            return false;
        }

        // Only the first entry of the music list is used.
        BMusic bMusic = editorMusicInfo.bMusicList.get(0);
        if (TextUtils.isEmpty(bMusic.localPath)) {
            return false;
        }

        //check that the music file can be read
        if (nvsStreamingContext.getMediaFileInfo(bMusic.localPath) == null) {
            return false;
        }

        long inPoint = bMusic.trimIn;
        long trimDuration = bMusic.trimOut;
        long totalDuration = bMusic.totalTime;

        //keep at least one second of music after the trim-in point
        if (inPoint + 1000 * 1000 > totalDuration) {
            // Example in microseconds: totalTime 5,000,000 and trimIn 4,500,000 give 4,000,000. A
            // file shorter than one second drives the value negative, which the next check turns
            // into 0.
            inPoint = totalDuration - 1000 * 1000;
        }
        if (inPoint < 0) {
            inPoint = 0;
        }
        long trimOut = bMusic.inPoint;

        BLog.e("EditNvsAudioTrack", "bMusic.localPath=" + bMusic.localPath + ",inPoint=" + trimOut + ",trimIn=" + inPoint + ",total" + totalDuration + ",trimOut=" + trimDuration);
        // The clip is placed at bMusic.inPoint on the timeline and plays the file from the clamped
        // trimIn value up to bMusic.trimOut.
        NvsAudioClip audioClip = track.addClip(bMusic.localPath, trimOut, inPoint, trimDuration);
        if (audioClip == null) {
            BLog.e("===> setMusic2AudioTrack audioClip==null");
            return false;
        }

        audioClip.changeSpeed(bMusic.playRate);
        audioClip.setVolumeGain(bMusic.ratioMusic, bMusic.ratioMusic);

        long dataDuration = track.getDuration();
        //loop the music beat
        if (editorMusicInfo.currentMode == 16) {
            // Appends whole copies, from the clamped trim-in point to the file end, until the
            // track reaches within two seconds of the video length. For example, a 30 s video
            // stops the loop once there is at least 28 s of music. A failed append returns false
            // and keeps the clips added so far.
            while (dataDuration < videoTimelineDuration - 2000 * 1000) {
                NvsAudioClip loopClip = track.appendClip(bMusic.localPath, inPoint, totalDuration);
                if (loopClip == null) {
                    return false;
                }
                dataDuration = track.getDuration();
                loopClip.setVolumeGain(bMusic.ratioMusic, bMusic.ratioMusic);
            }

        }
        if (!bMusic.isPreset && track.getClipCount() > 0) {
            NvsAudioClip lastAudioClip = track.getClipByIndex(track.getClipCount() - 1);
            // Example: a last clip ending at 32 s on a 30 s video gives 2 s, which is cut from its
            // trim-out so the music stops with the video. Preset music keeps its full length and
            // gets no fade.
            long cuttedDuration = lastAudioClip.getOutPoint() - videoTimelineDuration;

            if (cuttedDuration > 0) {
                lastAudioClip.changeTrimOutPoint(lastAudioClip.getTrimOut() - cuttedDuration, false);
            }

            lastAudioClip.setFadeOutDuration(2000 * 1000);
        }

        NvsVideoTrack vt = editNvsVideoTrack.getTrack();
        if (vt != null && videoInfo != null)
            vt.setVolumeGain(videoInfo.getNativeVolume(),videoInfo.getNativeVolume());

        return true;
    }

    public synchronized boolean applyRecordAudio(List<RecordInfo> recordInfoList) {
        // The track is emptied first, so a null or empty list leaves no recordings and returns
        // false. A list whose entries are all skipped still returns true.
        track.removeAllClips();
        if (VideoEditUtils.isListEmpty(recordInfoList)) {
            return false;
        }
        for (int i = 0; i < recordInfoList.size(); i++) {
            RecordInfo recordInfo = recordInfoList.get(i);
            if (recordInfo == null) {
                continue;
            }
            String path = recordInfo.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            // A clip the engine refuses is skipped without changing the result.
            NvsAudioClip audioClip = track.addClip(path, recordInfo.getInPoint(), recordInfo.getTrimIn(), recordInfo.getTrimOut());
            if (audioClip != null) {
                audioClip.setVolumeGain(recordInfo.getVolumn(), recordInfo.getVolumn());
                String fxName = recordInfo.getFxName();
                // An empty name or the literal None means no effect is attached.
                if (!TextUtils.isEmpty(fxName) && !"None".equals(fxName)) {
                    audioClip.appendFx(fxName);
                }
            }
        }
        return true;
    }

}
