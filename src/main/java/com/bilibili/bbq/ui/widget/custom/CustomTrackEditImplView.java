/*
 * Hosts a horizontal clip strip and a TrackEditView that draws clip and music tracks over it, and
 * wires both to the editor's player. bind must run first. It builds the adapter and hands the
 * RecyclerView to the TrackEditView. It adds one music track per entry of the given music info,
 * then resets the indicator and the player to zero before applying any initial time. After bind,
 * the TrackEditView's play, pause and seek events drive the presenter, and refreshMusic appends
 * tracks from the stored music info.
 */
package com.bilibili.bbq.ui.widget.custom;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v7.widget.bh;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.common.CollectionUtils;
import common.EditorPresenter;
import com.bilibili.qing.R;
import common.TrackClipAdapter;
import app.common.ValueHolder;
import common.VideoControlListener;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.bean.BMusic;
import com.bilibili.bbq.bean.Bgm;
import com.bilibili.bbq.editdata.EditVideoInfo;
import com.bilibili.bbq.ms.music.EditorMusicInfo;
import com.bilibili.bbq.ui.widget.TrackEditView;

import java.util.ArrayList;
import java.util.List;

public class CustomTrackEditImplView extends FrameLayout {
    private RecyclerView trackRecyclerView;         //裁切滚动片段
    private TrackEditView trackEditView;                  //裁切滚动轴以及音乐轴
    private TrackClipAdapter clipAdapter;
    private EditorPresenter presenter;
    /**
     * Music info passed to bind as singingBgmMusic; refreshMusic reads its entries and hands the
     * whole object to the player.
     */
    private EditorMusicInfo musicInfo;
    /**
     * Indicator time applied after bind; -1 leaves the indicator at zero.
     */
    private long initialTime;
   
    public CustomTrackEditImplView(Context context) {
        this(context, null);
    }

    public CustomTrackEditImplView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTrackEditImplView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){

        View view = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_track_rv, null, false);
        trackRecyclerView = (RecyclerView) view.findViewById(R.id.item_recycler_view_track);
        trackEditView = (TrackEditView) view.findViewById(R.id.item_track_edit_view);
        addView(view);
    }

    /**
     * 初始化
     */
    public void bind(List<BClip> clips, EditVideoInfo editVideoInfo, EditorMusicInfo singingBgmMusic, EditorPresenter presenter, long initialTime) {
        this.presenter = presenter;
        this.initialTime = initialTime;
        this.musicInfo = singingBgmMusic;
        LinearLayoutManager editLayoutManager = new LinearLayoutManager(trackRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        trackRecyclerView.setLayoutManager(editLayoutManager);
        disableItemAnimations(trackRecyclerView);
        clipAdapter = new TrackClipAdapter(trackRecyclerView, null);
        clipAdapter.setClips(clips);
        trackRecyclerView.setAdapter(clipAdapter);
        //将RecyclerView绑定给TrackEditView
        trackEditView.bindRecyclerView(trackRecyclerView, clipAdapter);
        trackEditView.initClipTrack();
        trackEditView.initMusicTrack();
        // A null music info or an empty list adds no music track, but the clip track is still set
        // up and refreshed.
        if (singingBgmMusic != null) {
            ArrayList<BMusic> bMusicList = singingBgmMusic.bMusicList;
            if (CollectionUtils.isNotEmpty(bMusicList)) {
                for (BMusic bMusic : bMusicList) {
                    // Each entry becomes its own track, placed at inPoint and cut by trimIn and
                    // trimOut out of totalTime, so two entries give two music tracks.
                    trackEditView.addMusicTrack(bMusic.inPoint, bMusic.trimIn, bMusic.trimOut
                            , bMusic.totalTime, createBgmLabel(bMusic.bgm), false);
                }
            }
        }

        // Indicator and player both start at zero here, and applyInitialTime may move the
        // indicator afterwards.
        trackEditView.refreshTrack();
        trackEditView.setIndicatorTime(0L);
        // The player gets the edit info's music, not the singingBgmMusic kept in musicInfo.
        presenter.getPlayer().setMusic(editVideoInfo.getEditorMusicInfo());
        presenter.getPlayer().seekTo(0L);
        // Runs after the zero reset, so a posted initial time replaces that zero.
        applyInitialTime();
        bindControlListener();
    }
    
    public void scrollToPosition(int position) {
        trackEditView.scrollToPosition(position);
    }
    
    /**
     * Appends a track for the entry at musicIndex, then reloads the player with the whole stored
     * music info. An out-of-range index skips the track but still reloads the player.
     */
    public void refreshMusic(int musicIndex) {
        // 获取音乐参数
        BMusic bMusic = getMusicAt(musicInfo, musicIndex);
        if (bMusic != null) {
            trackEditView.addMusicTrack(bMusic.inPoint, bMusic.trimIn, bMusic.trimOut
                    , bMusic.totalTime, createBgmLabel(bMusic.bgm), false);
        }
        presenter.getPlayer().setMusic(musicInfo);
    }
    
    @Nullable
    private BMusic getMusicAt(EditorMusicInfo musicInfo, int index) {
        if (musicInfo != null && CollectionUtils.isNotEmpty(musicInfo.bMusicList) &&
                index >= 0 && index < musicInfo.bMusicList.size()) {
            return musicInfo.bMusicList.get(index);
        }
        return null;
    }

    /**
     * 初始化设置时间
     */
    private void applyInitialTime() {
        // 延后到RecyclerView处理完当前消息后再设置
        if (initialTime != -1) {
            // The post makes this run after the setIndicatorTime(0L) in bind, so the indicator
            // ends at initialTime.
            trackRecyclerView.post(() -> trackEditView.setIndicatorTime(initialTime));
        }
    }
    
    public ValueHolder<String> createBgmLabel(Bgm bgm) {
        ValueHolder<String> ret = new ValueHolder<>();
        return ret;
    }

    /**
     * Maps the TrackEditView's control events onto the presenter; bind already calls this.
     */
    public void bindControlListener() {
        trackEditView.setOnVideoControlListener(new VideoControlListener() {
            @Override
            public void onPlay() {
                // Plays without checking state, unlike pause and seek, which check whether the
                // player is playing.
                presenter.play();
            }

            @Override
            public void onPause() {
                // 正在播放时才暂停
                if (presenter.getPlayer().isPlaying()) {
                    presenter.pause();
                }
            }

            @Override
            public void onSeekTo(long position) {
                // 未在播放时才跟随定位
                if (!presenter.getPlayer().isPlaying()) {
                    presenter.getPlayer().seekTo(position);
                }
            }
        });
    }

    /**
     * @param listener trackeditview 的回调
     */
    public void setOnTrackEditViewListener(TrackEditView.OnTrackEditViewListener listener) {
        trackEditView.setOnTrackEditViewListener(listener);
    }

    /**
     * Called in bind after the layout manager is set and before the adapter is attached.
     * getItemAnimator must return a bh instance, or the cast throws ClassCastException.
     */
    private void disableItemAnimations(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().b(0L);
        recyclerView.getItemAnimator().d(0L);
        recyclerView.getItemAnimator().a(0L);
        recyclerView.getItemAnimator().c(0L);
        ((bh) recyclerView.getItemAnimator())
                .a(false);
    }


    /**
     * Reports INVISIBLE when the view was not found in the inflated layout.
     */
    public int getTrackEditViewVisibility() {
        if (trackEditView != null) {
            return trackEditView.getVisibility();
        }
        return View.INVISIBLE;
    }

    /**
     * Same fallback as getTrackEditViewVisibility, applied to the clip list.
     */
    public int getRvTrackVisibility(){
        if (trackRecyclerView != null) {
            return trackRecyclerView.getVisibility();
        }
        return View.INVISIBLE;
    }

    /**
     * Only asks the TrackEditView to redraw its tracks; no track is removed here.
     */
    public void resetTrack() {
        trackEditView.refreshTrack();
    }

    public void setIndicatorTime(long time) {
        trackEditView.setIndicatorTime(time);
    }

    public void setIndicatorOffset(long i) {
        trackEditView.setIndicatorOffset(i);
    }

    public long getIndicatorTime() {
        return trackEditView.getIndicatorTime();
    }

    public boolean isTrackEditing() {
        return trackEditView.isTrackEditing();
    }
}
