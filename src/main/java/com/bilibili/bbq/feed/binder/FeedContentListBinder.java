/*
 * Concrete list binder that inflates the content-list row into a plain ButterKnifeViewHolder,
 * leaving all inner-list setup and payload handling to BaseListBinder.
 */
package com.bilibili.bbq.feed.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.common.ButterKnifeViewHolder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.qing.R;

public final class FeedContentListBinder extends BaseListBinder {

    public FeedContentListBinder() {
    }

    public FeedContentListBinder(MultiTypeAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // No data binding is used here; BaseListBinder casts holders to ButterKnifeViewHolder, so
        // this type must match.
        return new ButterKnifeViewHolder(inflater.inflate(R.layout.bbq_item_feed_binding_contentlist,
                parent, false), clickHandler);
    }

    @Override
    public int getItemViewType() {
        // The same layout id used for inflation serves as the view type.
        return R.layout.bbq_item_feed_binding_contentlist;
    }
}
