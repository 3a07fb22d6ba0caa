/*
 * Clip list with an RvObClipView overlay for dragging along the video. initView reads the clip
 * size attributes, sets the list height, creates an editable adapter and binds it to the overlay.
 * setData later supplies the clips and the control listener. Once the list is ready, setData
 * either scrolls the overlay by the initial time's position less half a screen or seeks the
 * listener to zero.
 */
package com.bilibili.bbq.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v7.widget.bh;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import common.ClipAdapter;
import common.OnReadyListener;
import com.bilibili.qing.R;
import common.VideoControlListener;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.ui.widget.RvObClipView;
import com.bilibili.bbq.util.RecyclerUtils;
import com.bilibili.bbq.util.UiUtils;

import java.util.List;

public class DragRvClipView extends FrameLayout {

    private RecyclerView recyclerView;
    private RvObClipView clipView;
    ClipAdapter clipAdapter;                        //recycleview 的片段的adapter

    public static final int DEFAULT_CLIP_WIDTH = UiUtils.dp2px(50);                           //条目的默认宽度
    /**
     * Replaced by the clip_width attribute when present, otherwise 50 dp.
     */
    public int clipWidth = DEFAULT_CLIP_WIDTH;
    /**
     * Replaced by clip_height when present; with no attribute, the list height is set to 0.
     */
    public int clipHeight = 0;

    public DragRvClipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public DragRvClipView(Context context) {
        this(context, null);
    }

    public DragRvClipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragRvClipView);
        // getDimension returns pixels as a float and the cast truncates, so 50.7 becomes 50.
        clipWidth = (int) typedArray.getDimension(R.styleable.DragRvClipView_clip_width, clipWidth);
        clipHeight = (int) typedArray.getDimension(R.styleable.DragRvClipView_clip_height, clipHeight);
        typedArray.recycle();
        View view = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_ob_clip_filter, null, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        clipView = (RvObClipView) view.findViewById(R.id.ob_clip_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps the params the RecyclerView got from the inflated layout and changes only the
        // height.
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = clipHeight;
        recyclerView.setLayoutParams(params);
        disableItemAnimations(recyclerView);

        clipAdapter = new ClipAdapter(recyclerView, null);
        clipAdapter.setEditable(true);

        clipView.setShowWhiteBorder(true);
        // Bound while the adapter is still empty and unattached; setData fills and attaches it.
        clipView.bindRecyclerView(recyclerView, clipAdapter);
        clipView.setVisibility(VISIBLE);
        addView(view);
    }

    public void setData(List<BClip> clips, final VideoControlListener listener, long initTime) {
        clipAdapter.setClips(clips);
        // The adapter is attached only here, so the list shows nothing until setData runs.
        recyclerView.setAdapter(clipAdapter);
        clipView.setOnVideoControlListener(listener);
        RecyclerUtils.runWhenReady(recyclerView, new OnReadyListener() {
            @Override
            public void onReady() {
                // An initTime of zero or below seeks the listener to the start instead of
                // scrolling.
                if (initTime > 0) {
                    int initPosition = clipView.timeToPosition(initTime);
                    // For example, a time at 1500 px on a 1080 px screen gives 1500 − 540 = 960 px
                    // of offset.
                    int offset = initPosition - UiUtils.getScreenWidth(getContext()) / 2;
                    clipView.scrollToOffset(offset);
                } else {
                    listener.onSeekTo(0L);
                }
            }
        });
    }

    /**
     * As in the track edit view, the animator must be a bh instance or the cast throws.
     */
    private void disableItemAnimations(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().b(0L);
        recyclerView.getItemAnimator().d(0L);
        recyclerView.getItemAnimator().a(0L);
        recyclerView.getItemAnimator().c(0L);
        ((bh) recyclerView.getItemAnimator())
                .a(false);
    }

    public RvObClipView getRvObClipView() {
        return clipView;
    }

    public RecyclerView getRvClip() {
        return recyclerView;
    }

}
