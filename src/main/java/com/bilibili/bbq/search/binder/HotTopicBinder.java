/*
 * Supplies the hot-search row. It inflates bbq_item_search_hresult and reports that layout id as
 * its view type. Binding of the tags comes from HotTopicBinderBase.
 */
package com.bilibili.bbq.search.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.HotTopicResult;
import com.bilibili.qing.R;

public final class HotTopicBinder extends HotTopicBinderBase {

    /**
     * A recycled holder goes to bindItem, whose body is empty, so recycling changes no view state.
     */
    @Override
    public void onRecycled(ButterKnifeViewHolder vh) {
        bindItem(vh);
    }

    public HotTopicBinder() {
    }

    /**
     * The adapter is set after the base constructor runs, so it is in place before any bind.
     */
    public HotTopicBinder(MultiTypeAdapter adapter) {
        super();
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<HotTopicResult, ButterKnifeViewHolder> itemClickHandler) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_search_hresult, parent, false);
        return new ButterKnifeViewHolder(view, itemClickHandler);
    }

    public void bindItem(ButterKnifeViewHolder holder) {
    }

    /**
     * The layout id serves as the view type, which keeps it unique to this row layout.
     */
    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_search_hresult;
    }
}
