/*
 * Concrete waterfall binder that creates WaterfallViewHolder cells for the waterfall item layout
 * and copies the model from createBindingModel into data-binding variables. A full bind sets all
 * five variables. A partial bind rebuilds the whole model but sets only the variables whose names
 * arrive as string payloads.
 */
package com.bilibili.bbq.search.binder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.ButterKnifeViewHolder;
import app.common.WaterfallBindingModel;
import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.VideoResult;
import com.bilibili.qing.R;

import java.util.Iterator;
import java.util.List;

public final class WaterfallBinder extends SearchResultBinder {
    public ButterKnifeViewHolder createBinderViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        return createViewHolder(parent, clickHandler);
    }

    /**
     * Sets clickHandler so that cover taps reach onCoverClick in the parent binder.
     */
    public WaterfallBinder() {
        this.clickHandler = createClickHandler();
    }

    /**
     * Without an adapter, the click and tracking paths, which all read getAdapter, have no
     * SearchSection to cast.
     */
    public WaterfallBinder(MultiTypeAdapter adapter) {
        this();
        this.setAdapter(adapter);
    }

    public WaterfallViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        return new WaterfallViewHolder(this.createBindingView(parent), clickHandler);
    }

    @Override
    public void bindData(VideoResult item, ViewDataBinding binding) {
        Context context = binding.getRoot().getContext();
        WaterfallBindingModel bindingModel = this.createBindingModel(context, item);
        // The numeric ids are data-binding variable ids and must match those used for the same
        // fields in the payload overload below.
        binding.setVariable(22, bindingModel.getCoverUrl());
        binding.setVariable(3, bindingModel.getResultText());
        binding.setVariable(14, bindingModel.getFavouriteText());
        binding.setVariable(25, bindingModel.getFace());
        binding.setVariable(18, bindingModel.getUname());
    }

    @Override
    public void bindData(VideoResult item, ViewDataBinding binding, List<Object> payloads) {
        Context context = binding.getRoot().getContext();
        WaterfallBindingModel bindingModel = this.createBindingModel(context, item);
        Iterator<Object> iterator = payloads.iterator();

        // each payload names the single model field that changed
        while (iterator.hasNext()) {
            Object payload = iterator.next();
            if (payload instanceof String) {
                String key = (String) payload;
                switch (key) {
                    case "WaterfallBindingModel.coverUrl":
                        binding.setVariable(22, bindingModel.getCoverUrl());
                        break;
                    case "WaterfallBindingModel.resultText":
                        binding.setVariable(3, bindingModel.getResultText());
                        break;
                    case "WaterfallBindingModel.favouriteText":
                        binding.setVariable(14, bindingModel.getFavouriteText());
                        break;
                    case "WaterfallBindingModel.face":
                        binding.setVariable(25, bindingModel.getFace());
                        break;
                    case "WaterfallBindingModel.uname":
                        binding.setVariable(18, bindingModel.getUname());
                }
            }
        }

    }

    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_discovery_bind_waterfall;
    }
}
