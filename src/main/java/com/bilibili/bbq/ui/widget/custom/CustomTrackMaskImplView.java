/*
 * Shows a horizontal clip list under an EditTrackMaskView and turns playback and seek calls into
 * mask updates. setData builds an editable adapter and gives the mask a mask colour, the caller's
 * control listener and the list. After the next layout, setData scrolls the list by the initial
 * time's position less half a screen, then reports through the callback. Most public methods
 * forward one call to the mask view, and the callback must be set before that layout runs.
 */
package com.bilibili.bbq.ui.widget.custom;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import common.ClipAdapter;
import com.bilibili.qing.R;
import app.common.TrackClipPresenter;
import common.TrackViewConfig;
import common.VideoControlListener;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.ui.widget.EditTrackMaskView;
import com.bilibili.bbq.util.DimenUtils;
import com.bilibili.bbq.util.RecyclerUtils;
import com.bilibili.bbq.util.UiUtils;

import java.util.List;

public class CustomTrackMaskImplView extends FrameLayout {

    private static final String TAG = "CustomTrackMaskImplView";
    /**
     * Half the screen width in pixels, read once when the view is created.
     */
    private int halfScreenWidth;
    public static final int defaultWidth = UiUtils.dp2px(50);
    private EditTrackMaskView maskView;
    private RecyclerView trackRecyclerView;
    private ClipAdapter clipAdapter;
    /**
     * Read inside the post-layout task, so setTrackMaskCallBack has to be called before that task
     * runs.
     */
    private TrackMaskCallback callback;

    public CustomTrackMaskImplView(Context context) {
        this(context, null);
    }

    public CustomTrackMaskImplView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTrackMaskImplView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {

        View view = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_ob_clip_sticker, null, false);
        trackRecyclerView = (RecyclerView) view.findViewById(R.id.rv_track);
        maskView = (EditTrackMaskView) view.findViewById(R.id.ob_clip_view);
        halfScreenWidth = UiUtils.getScreenWidth(context)/2;
        addView(view);
    }

    public void setData(List<BClip> clips, VideoControlListener listener,long initTime) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        trackRecyclerView.setLayoutManager(layoutManager);
        clipAdapter = new ClipAdapter(trackRecyclerView, null);
        clipAdapter.setEditable(true);
        clipAdapter.setClips(clips);
        trackRecyclerView.setAdapter(clipAdapter);
        RecyclerUtils.disableItemAnimations(trackRecyclerView);
        maskView.setViewConfig(getTrackViewConfig());
        maskView.setVideoControllerListener(listener);
        maskView.setRecyclerView(trackRecyclerView);
        // Deferred until after layout so the scroll acts on a laid-out list. For example, an
        // initTime that maps to 900 px on a 1080 px screen gives 900 − 540 = 360 px of scroll.
        DimenUtils.runAfterLayout(trackRecyclerView, () -> {
            int offset = clipAdapter.getTimeline().time2position(initTime)-halfScreenWidth;
            trackRecyclerView.smoothScrollBy(offset,0);
            // smoothScrollBy only starts an animated scroll, so the callback can fire while the
            // list is still moving.
            callback.onScrollFinished();
        });
    }

    private TrackViewConfig getTrackViewConfig() {
        TrackViewConfig trackViewConfig = new TrackViewConfig(getContext());
        trackViewConfig.setMaskColor(UiUtils.getColor(getContext(), R.color.uper_edit_track_mask_color));
        return trackViewConfig;
    }

    public void setTrackTime(long time) {
        maskView.onSeekTo(time);
    }

    /**
     * Same mask call as start(); both report play start.
     */
    public void reset() {
        maskView.onPlayStart();
    }

    /**
     * Uses onSeekMove, while setTrackTime uses onSeekTo for the same kind of time value.
     */
    public void setPlayTime(long time) {
        maskView.onSeekMove(time);
    }

    public void stop() {
        maskView.onPlayPause();
    }

    public void start() {
        maskView.onPlayStart();
    }

    public void setMaskOffset(long offsetTime) {
        maskView.scrollToTime(offsetTime);
    }

    public void setMaskPosition(int position) {
        maskView.onTrackStateChanged(position);
    }

    /**
     * Only recomputes the mask's handle positions; nothing is freed.
     */
    public void release() {
        maskView.updateHandlesPosition();
    }

    /**
     * Redraws the mask at its current time rather than removing it.
     */
    public void clearMask() {
        maskView.refreshAtCurrentTime();
    }

    public void setTrackClipPresenter(TrackClipPresenter trackClipPresenter) {
        maskView.setTrackClipPresenter(trackClipPresenter);
    }

    public void setTrackMaskCallBack(TrackMaskCallback trackCallBack){
        this.callback = trackCallBack;
    }
    
    /**
     * Null until setData has run.
     */
    public ClipAdapter getRvClipAdapter() {
        return clipAdapter;
    }

    public interface TrackMaskCallback{
       void onScrollFinished();
    }
}
