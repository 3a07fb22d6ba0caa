/*
 * A data-binding view holder that only passes its view and click handler up to
 * DataBindingViewHolder2.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

public final class SearchViewHolder extends DataBindingViewHolder2 {
    SearchViewHolder(View v, ItemClickHandler cH) {
        super(v, cH);
    }
}
