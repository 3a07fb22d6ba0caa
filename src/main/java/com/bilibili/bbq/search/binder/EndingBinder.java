/*
 * Supplies the end-of-list row for BlankResult items. It inflates bbq_item_ending, uses that
 * layout id as its view type, and leaves binding to the base class.
 */
package com.bilibili.bbq.search.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemBinder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.BlankResult;
import com.bilibili.qing.R;

import java.util.List;

public final class EndingBinder extends EndingBinderBase {

    /**
     * A recycled holder goes to bindItem, whose body is empty, so recycling leaves the row's views
     * untouched.
     */
    @Override
    public void onRecycled(ButterKnifeViewHolder vh) {
        bindItem(vh);
    }

    public EndingBinder() {
    }

    /**
     * The adapter is set after the base constructor, so it is available before the first bind.
     */
    public EndingBinder(MultiTypeAdapter adapter) {
        super();
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<BlankResult, ButterKnifeViewHolder> itemClickHandler) {
        // attachToRoot is false, so parent supplies only layout params and the list attaches the
        // row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_ending, parent, false);
        return new ButterKnifeViewHolder(view, itemClickHandler);
    }

    /**
     * Adds nothing to the base bind. The row has no item-specific data to show.
     */
    @Override
    public void bind(BlankResult item, ButterKnifeViewHolder holder, List<ItemBinder<? super BlankResult, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(item, holder, binders, position, payloads);
    }

    public void bindItem(ButterKnifeViewHolder holder) {
    }

    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_ending;
    }
}
