/*
 * Waterfall cell holder: a tap on the cover goes to the bound binder's onClick. When no binder is
 * set, the tap is ignored.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

import butterknife.OnClick;

import com.bilibili.qing.R;

public final class WaterfallViewHolder extends DataBindingViewHolder2 {
    WaterfallViewHolder(View itemView, ItemClickHandler itemClickHandler) {
        super(itemView, itemClickHandler);
    }

    @OnClick(R.id.rr_cover)
    public void OnClick(View v) {
        if (binder != null) {
            binder.onClick(v);
        }
    }
}
