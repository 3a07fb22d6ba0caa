/*
 * Shows the bbq_item_margin_ending layout for an EmptyStory item. Binding defers to the base
 * binder, and the view type is the layout id.
 */
package com.bilibili.bbq.feed.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemBinder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.EmptyStory;
import com.bilibili.qing.R;

import java.util.List;

public final class MarginEndingBinder extends BaseStoryBinder {


    public MarginEndingBinder() {
    }

    public MarginEndingBinder(MultiTypeAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<EmptyStory, ButterKnifeViewHolder> itemClickHandler) {
        // Inflated without attaching to the parent, and the given click handler is passed to the
        // holder.
        ButterKnifeViewHolder holder = new ButterKnifeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bbq_item_margin_ending, parent, false), itemClickHandler);
        return holder;
    }


    @Override
    public void bind(EmptyStory item, ButterKnifeViewHolder vh, List<ItemBinder<? super EmptyStory, ? extends BaseViewHolder>> allBinders, int position, List<Object> payloads) {
        // Adds nothing beyond the base bind.
        super.bind(item, vh, allBinders, position, payloads);
    }


    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_margin_ending;
    }

    @Override
    public void onRecycled(ButterKnifeViewHolder holder) {
        // Recycling runs bindHolder instead of the base onRecycled, and bindHolder has an empty
        // body.
        bindHolder(holder);
    }

    public void bindHolder(final ButterKnifeViewHolder holder) {

    }
}
