/*
 * Concrete binder for the recommended-uploader row. It inflates the upperlist layout and leaves
 * all binding to AbstractUpperListBinder.
 */
package com.bilibili.bbq.feed.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.UpperListStory;
import com.bilibili.qing.R;

public final class UpperListBinder extends AbstractUpperListBinder {
	
	/**
	 * Unlike the other concrete binders here, this constructor assigns no click handler.
	 */
	public UpperListBinder() {
		super();
	}

	public UpperListBinder(MultiTypeAdapter adapter) {
		super();
		setAdapter(adapter);
	}

	@Override
	public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<UpperListStory, ButterKnifeViewHolder> clickHandler) {
		// Inflates without attaching to the parent, because the RecyclerView adds the row view
		// itself.
		return new ButterKnifeViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.bbq_item_feed_binding_upperlist, parent, false), clickHandler);
	}

	@Override
	public int getItemViewType() {
		// The same layout id is used as the view type.
		return R.layout.bbq_item_feed_binding_upperlist;
	}

	public void bindUpperList(ButterKnifeViewHolder h) {
	}

	/**
	 * Recycling the holder forwards to bindUpperList, which does nothing here.
	 */
	@Override
	public void onRecycled(ButterKnifeViewHolder h) {
		bindUpperList(h);
	}
}
