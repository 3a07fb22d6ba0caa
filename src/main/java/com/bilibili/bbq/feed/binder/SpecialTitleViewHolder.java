/*
 * Row holder for the special title, built by SpecialTitleBinder.createHolder with the binding view
 * and click handler.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

public final class SpecialTitleViewHolder extends DataBindingViewHolder2 {
	SpecialTitleViewHolder(View view, ItemClickHandler clickHandler) {
		super(view, clickHandler);
	}
}
