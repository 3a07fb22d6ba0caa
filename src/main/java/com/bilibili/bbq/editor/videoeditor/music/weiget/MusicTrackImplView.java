/*
 * Binds one piece of music to the scroll track and forwards its scroll events through a listener
 * interface of its own. bindMusic takes the first music entry and makes one screen equal to the
 * video length. It then either fixes the track to the video length with repeating points and
 * scrolling off, or lets the full music length scroll. Finally it starts playback through the
 * controller.
 */
package com.bilibili.bbq.editor.videoeditor.music.weiget;

import android.content.Context;
import android.util.AttributeSet;

import app.common.EditTaskManager;
import app.common.MusicConverter;
import app.common.MusicTrackController;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;

import tv.danmaku.android.log.BLog;

public class MusicTrackImplView extends CutMusicScrollView {

    private MusicTrackController videoSource;
    private BMusic bMusic;
    private EditorMusicInfo musicInfo;
    public interface TrackScrollListener {
        void onScrollStart();
        void onScroll(long timeStamp, boolean isUser);
        void onScrollEnd();
    }


    public void bindMusic(EditorMusicInfo preInfo, MusicTrackController videoSource) {
        this.videoSource = videoSource;
        this.musicInfo = preInfo;
        // Expects a non-empty music list; only the first entry is used.
        bMusic = musicInfo.bMusicList.get(0);
        long duration = EditTaskManager.getInstance().getCurrentVideoInfo().getEditVideoClip().getVideoDuration();

        long musicDuration = bMusic.totalTime;
        long selectedCode = MusicConverter.Converter.selectCode(musicDuration, duration);
        BLog.e("MusicTrackImplView", "videoDuration=" + duration + ",musicDurition=" + musicDuration);
        // Both branches call setScreenDuration before setDuration, so the width is computed with
        // the video-length scale. They differ in whether scrolling is on, which duration sizes the
        // track, and whether track points are added.
        if (selectedCode == 272L) {
            this.setEnableScroll(false);
            this.setScreenDuration((int) ((duration * 1.0f / 1000 / 1000)));
            this.setInPoint(bMusic.trimIn);
            this.setDuration(duration);
            this.addTrackPoints(musicDuration, duration);
        } else {
            this.setEnableScroll(true);
            this.setScreenDuration((int) ((duration * 1.0f / 1000 / 1000)));
            this.setInPoint(bMusic.trimIn);
            this.setDuration(bMusic.totalTime);
        }
        // Playback starts once the track is configured, while the in-point scroll is still pending
        // for 20 ms.
        videoSource.onMusicPlay();
    }


    /**
     * Replaces any listener set through setHorizontalScrollListener; a null argument yields an
     * adapter that drops every event.
     */
    public void setTrackHorizontalScrollListener(final TrackScrollListener scrollListener) {
        setHorizontalScrollListener(new HorizontalScrollListener() {

            @Override
            public void onScrollStarted() {
                if (scrollListener != null) {
                    scrollListener.onScrollStart();
                }
            }

            @Override
            public void onScrolled(long timeStamp, boolean isUser) {
                if (scrollListener != null) {
                    scrollListener.onScroll(timeStamp, isUser);
                }
            }

            @Override
            public void onScrollEnded() {
                if (scrollListener != null) {
                    scrollListener.onScrollEnd();
                }
            }
        });
    }

    public MusicTrackImplView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
