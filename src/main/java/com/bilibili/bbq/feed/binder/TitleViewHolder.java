/*
 * Row holder for the title, built by TitleBinder.createHolder with the click handler.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

public final class TitleViewHolder extends DataBindingViewHolder2 {
	TitleViewHolder(View view, ItemClickHandler clickHandler) {
		super(view, clickHandler);
	}
}
