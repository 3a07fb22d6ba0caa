/*
 * Supplies the discovery banner row: it inflates bbq_item_banner into a ButterKnifeViewHolder and
 * reports that layout id as its view type. The banner contents, click handling and auto-scroll
 * come from BaseBannerBinder.
 */
package com.bilibili.bbq.search.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.ButterKnifeViewHolder;
import app.common.BaseViewHolder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.DiscoveryBannerResult;
import com.bilibili.qing.R;

public final class BannerItemBinder extends BaseBannerBinder {

    /**
     * Recycling a holder hands it to bindItem, whose body here is empty, so a recycled row keeps
     * its views as they are.
     */
    @Override
    public void onRecycled(ButterKnifeViewHolder vh) {
        bindItem(vh);
    }

    public BannerItemBinder() {
    }

    /**
     * Calls setAdapter after the base constructor has run, so the adapter is set before any bind.
     */
    public BannerItemBinder(MultiTypeAdapter adapter) {
        super();
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<DiscoveryBannerResult, ButterKnifeViewHolder> itemClickHandler) {
        // With attachToRoot false, parent only supplies context and layout params, and the list
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_banner, parent, false);
        return new ButterKnifeViewHolder(view, itemClickHandler);
    }

    public void bindItem(ButterKnifeViewHolder holder) {
    }

    /**
     * Returning the layout resource id as the view type keeps the type unique to this layout.
     */
    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_banner;
    }
}
