/*
 * Concrete title binder. It creates TitleViewHolder rows from the title layout and puts the
 * span-formatted title from AbstractTitleBinder.buildModel into one data-binding variable, either
 * on a full bind or on the "TitleBindingModel.title" payload.
 */
package com.bilibili.bbq.feed.binder;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.ButterKnifeViewHolder;
import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.qing.R;

import java.util.List;

/** 备注：TitleBindingModel对应的ItemBinder继承AbstractTitleBinder */

public final class TitleBinder extends AbstractTitleBinder {
	
	public TitleBinder() {
		super();
		this.clickHandler = createClickHandler();
	}

	public TitleBinder(MultiTypeAdapter adapter) {
		super();
		this.clickHandler = createClickHandler();
		setAdapter(adapter);
	}

	@Override
	public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
		return createHolder(parent, clickHandler);
	}

	public
	TitleViewHolder createHolder(ViewGroup parent, ItemClickHandler<VideoStory, DataBindingViewHolder2> clickHandler) {
		return new TitleViewHolder(createBindingView(parent), clickHandler);
	}

	@Override
	public void bindData(VideoStory item, ViewDataBinding binding) {
		TitleModel model = buildModel(binding.getRoot().getContext(), item);
		binding.setVariable(10, model.getText());
	}

	@Override
	public void bindData(VideoStory item, ViewDataBinding binding, List<Object> payloads) {
		TitleModel model = buildModel(binding.getRoot().getContext(), item);
		for (Object payload : payloads) {
			if (payload instanceof String)
				switch (((String) payload)) {
					case "TitleBindingModel.title":
						binding.setVariable(10, model.getText());
						break;
				}
		}
	}

	/**
	 * Returns the title layout id, which also serves as the view type.
	 */
	@Override
	public int getItemViewType() {
		return R.layout.bbq_item_feed_binding_title;
	}
}
