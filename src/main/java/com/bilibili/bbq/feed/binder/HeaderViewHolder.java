/*
 * Forwards clicks from the header views to the ItemClickHandler given at construction; when the
 * handler is null, clicks are ignored.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

import butterknife.OnClick;

public final class HeaderViewHolder extends DataBindingViewHolder2 {

    HeaderViewHolder(View itemView, ItemClickHandler binder) {
        super(itemView, binder);

    }

    @OnClick
    public void OnClick(View element) {
        if (binder != null) {
            binder.onClick(element);
        }
    }

}
