/*
 * Topic row holder: taps on the more wrapper, the title and the icon all go to the bound binder's
 * onClick. Taps arriving while no binder is set are dropped.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

import butterknife.OnClick;

import com.bilibili.qing.R;

public final class TtresultViewHolder extends DataBindingViewHolder2 {
    TtresultViewHolder(View itemView, ItemClickHandler itemClickHandler) {
        super(itemView, itemClickHandler);
    }

    @OnClick({R.id.topic_more_wrapper, R.id.topic_title, R.id.topic_icon})
    public void OnClick(View v) {
        if (binder != null) {
            binder.onClick(v);
        }
    }
}
