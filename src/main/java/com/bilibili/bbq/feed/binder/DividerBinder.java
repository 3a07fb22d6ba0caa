/*
 * Shows a plain divider row from the bbq_item_feed_divider layout. Because it extends
 * VideoStoryBinder, each bound divider's itemView is tagged with its story. Recycling a divider
 * also runs the inherited show tracking.
 */
package com.bilibili.bbq.feed.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.qing.R;

public final class DividerBinder extends VideoStoryBinder {

    public DividerBinder() {
    }

    public DividerBinder(MultiTypeAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<VideoStory, ButterKnifeViewHolder> itemClickHandler) {
        // Inflated without attaching to the parent, and the given click handler is passed to the
        // holder.
        final ButterKnifeViewHolder holder = new ButterKnifeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bbq_item_feed_divider, parent, false), itemClickHandler)
                ;
        return holder;
    }


    @Override
    public int getItemViewType() {
        // The layout id is used as the view type.
        return R.layout.bbq_item_feed_divider;
    }


    public void bindViewHolder(BaseViewHolder holder) {
        // The cast throws ClassCastException for any other holder type, and bindHolder has nothing
        // to bind.
        bindHolder((ButterKnifeViewHolder) holder);
    }

    public void bindHolder(final ButterKnifeViewHolder holder) {

    }


}
