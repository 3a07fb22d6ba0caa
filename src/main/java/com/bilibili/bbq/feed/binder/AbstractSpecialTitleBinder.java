/*
 * Base binder for a special title row of an UpperListStory. buildModel copies the story's title
 * into a SpecialTitleModel for SpecialTitleBinder to bind.
 */
package com.bilibili.bbq.feed.binder;

import android.content.Context;

import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;

import com.bilibili.bbq.feed.bean.story.UpperListStory;

public abstract class AbstractSpecialTitleBinder extends DataBindingItemBinder<UpperListStory, DataBindingViewHolder2, SpecialTitleModel> {

/** 备注：SpecailtitleBindingModel对应的ItemBinder继承此类 */

	protected SpecialTitleModel buildModel(Context context, UpperListStory item) {
		SpecialTitleModel model = new SpecialTitleModel();
		model.setTitle(item.getTitle());
		return model;
}
}
