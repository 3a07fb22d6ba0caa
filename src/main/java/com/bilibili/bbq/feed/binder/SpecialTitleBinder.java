/*
 * Concrete binder for the special title row. It creates SpecialTitleViewHolder rows from the
 * specailtitle layout and copies the UpperListStory title into one data-binding variable, either
 * on a full bind or when the matching payload arrives.
 */
package com.bilibili.bbq.feed.binder;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.ButterKnifeViewHolder;
import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.UpperListStory;
import com.bilibili.qing.R;

import java.util.List;

/** 备注：SpecailtitleBindingModel对应的ItemBinder继承AbstractSpecialTitleBinder */

public final class SpecialTitleBinder extends AbstractSpecialTitleBinder {
	
	public SpecialTitleBinder() {
		super();
		this.clickHandler = createClickHandler();
	}

	public SpecialTitleBinder(MultiTypeAdapter adapter) {
		super();
		this.clickHandler = createClickHandler();
		setAdapter(adapter);
	}

	@Override
	public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
		return createHolder(parent, clickHandler);
	}

	public
	SpecialTitleViewHolder createHolder(ViewGroup parent, ItemClickHandler<UpperListStory, DataBindingViewHolder2> clickHandler) {
		return new SpecialTitleViewHolder(createBindingView(parent), clickHandler);
	}

	@Override
	public void bindData(UpperListStory item, ViewDataBinding binding) {
		SpecialTitleModel model = buildModel(binding.getRoot().getContext(), item);
		binding.setVariable(16, model.getTitle());
	}

	@Override
	public void bindData(UpperListStory item, ViewDataBinding binding, List<Object> payloads) {
		SpecialTitleModel model = buildModel(binding.getRoot().getContext(), item);
		for (Object payload : payloads) {
			if (payload instanceof String)
				switch (((String) payload)) {
					case "SpecailtitleBindingModel.specialTitle":
						binding.setVariable(16, model.getTitle());
						break;
				}
		}
	}

	/**
	 * The layout id doubles as this binder's view type.
	 */
	@Override
	public int getItemViewType() {
		return R.layout.bbq_item_feed_binding_specailtitle;
	}
}
