/*
 * Common base type for binders of EmptyStory items shown in ButterKnifeViewHolder rows.
 */
package com.bilibili.bbq.feed.binder;

import app.common.BaseItemBinder;
import app.common.ButterKnifeViewHolder;

import com.bilibili.bbq.feed.bean.story.EmptyStory;

public abstract class BaseStoryBinder extends BaseItemBinder<EmptyStory, ButterKnifeViewHolder> {
}
