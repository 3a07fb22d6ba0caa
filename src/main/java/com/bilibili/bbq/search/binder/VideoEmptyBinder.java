/*
 * Binds the empty-video-result row. It inflates the empty layout into the full-span holder from
 * the base binder, leaves binding to the superclass, and uses the layout id as its view type.
 */
package com.bilibili.bbq.search.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ItemBinder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.VideoEmptyResult;
import com.bilibili.qing.R;

import java.util.List;

public final class VideoEmptyBinder extends VideoEmptyBaseBinder {

    public VideoEmptyBinder(MultiTypeAdapter adapter) {
        super();
        setAdapter(adapter);
    }

    public VideoEmptyBinder() {
        super();
    }

    @Override
    public VideoEmptyViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<VideoEmptyResult, VideoEmptyViewHolder> clickHandler) {
        // Inflating against the parent without attaching gives the view the parent's layout
        // params, which the holder constructor casts.
        return new VideoEmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_video_empty, parent, false), clickHandler);
    }

    @Override
    public void bind(VideoEmptyResult entity, VideoEmptyViewHolder holder,
                                  List<ItemBinder<? super VideoEmptyResult, ? extends BaseViewHolder>> binders, int flag, List<Object> payloads) {
        super.bind(entity, holder, binders, flag, payloads);
    }

    @Override
    public void onRecycled(VideoEmptyViewHolder holder) {
        // Recycling calls the onHolderBound hook, which is empty in this class.
        onHolderBound(holder);
    }

    public void onHolderBound(VideoEmptyViewHolder holder) {
    }

    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_video_empty;
    }
}
