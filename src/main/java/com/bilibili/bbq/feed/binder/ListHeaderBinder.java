/*
 * Concrete list-header binder. It installs the click handler from AbstractListHeaderBinder and
 * creates ListheaderViewHolder rows from the listheader layout. It copies the TrackParams values
 * into data-binding variables, either all at once or only the ones named by payload strings.
 */
package com.bilibili.bbq.feed.binder;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.ButterKnifeViewHolder;
import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.qing.R;

import java.util.List;

public final class ListHeaderBinder extends AbstractListHeaderBinder {
	
	public ListHeaderBinder() {
		super();
		this.clickHandler = createClickHandler();
	}

	/**
	 * The adapter set here is the one getAdapter returns when a follow result asks for this row to
	 * be rebound.
	 */
	public ListHeaderBinder(MultiTypeAdapter adapter) {
		super();
		this.clickHandler = createClickHandler();
		setAdapter(adapter);
	}

	@Override
	public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
		return createHolder(parent, clickHandler);
	}

	public
	ListheaderViewHolder createHolder(ViewGroup parent, ItemClickHandler<VideoListStory, DataBindingViewHolder2> clickHandler) {
		return new ListheaderViewHolder(createBindingView(parent), clickHandler);
	}

	@Override
	public void bindData(VideoListStory item, ViewDataBinding binding) {
		TrackParams model = buildHeaderModel(binding.getRoot().getContext(), item);
		binding.setVariable(7, model.getAction());
		binding.setVariable(27, model.getLevel());
		binding.setVariable(19, model.getAvatar());
		binding.setVariable(21, model.getName());
		binding.setVariable(24, model.getVip());
		binding.setVariable(4, model.getDefault());
	}

	@Override
	public void bindData(VideoListStory item, ViewDataBinding binding, List<Object> payloads) {
		TrackParams model = buildHeaderModel(binding.getRoot().getContext(), item);
		for (Object payload : payloads) {
			if (payload instanceof String)
				switch (((String) payload)) {
					case "ListheaderBindingModel.isRecommend":
						binding.setVariable(4, model.getDefault());
						break;
					case "ListheaderBindingModel.isFollow":
						binding.setVariable(24, model.getVip());
						break;
					case "ListheaderBindingModel.timeStamp":
						binding.setVariable(21, model.getName());
						break;
					case "ListheaderBindingModel.userName":
						binding.setVariable(19, model.getAvatar());
						break;
					case "ListheaderBindingModel.userAuthType":
						binding.setVariable(27, model.getLevel());
						break;
					case "ListheaderBindingModel.userAvatar":
						binding.setVariable(7, model.getAction());
						break;
				}
		}
	}

	/**
	 * The layout id doubles as this binder's view type.
	 */
	@Override
	public int getItemViewType() {
		return R.layout.bbq_item_feed_binding_listheader;
	}
}
