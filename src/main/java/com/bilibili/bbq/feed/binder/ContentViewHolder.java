/*
 * Data-binding holder for cover rows, with a package-private constructor so only binders in this
 * package, such as CoverBinder, create it.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

public final class ContentViewHolder extends DataBindingViewHolder2 {
    ContentViewHolder(View itemView, ItemClickHandler clickHandler) {
        super(itemView, clickHandler);
    }
}
