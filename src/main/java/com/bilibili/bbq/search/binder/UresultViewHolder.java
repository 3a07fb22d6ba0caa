/*
 * User row holder: taps on the follow button and on the user wrapper both go to the bound binder's
 * onClick. Nothing happens while no binder is set.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

import butterknife.OnClick;

import com.bilibili.qing.R;

public final class UresultViewHolder extends DataBindingViewHolder2 {
    UresultViewHolder(View itemView, ItemClickHandler itemClickHandler) {
        super(itemView, itemClickHandler);
    }

    @OnClick({R.id.user_follow_button, R.id.user_wrapper})
    public void OnClick(View v) {
        if (binder != null) {
            binder.onClick(v);
        }
    }
}
