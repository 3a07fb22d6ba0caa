/*
 * View holder for a search result item; clicks on its root view, wired up by the matching
 * ViewBinding class, are forwarded to the inherited binder.
 */
package com.bilibili.bbq.search.binder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

import butterknife.OnClick;

public final class VresultViewHolder extends DataBindingViewHolder2 {
    VresultViewHolder(@NonNull View itemView, @Nullable ItemClickHandler listener) {
        super(itemView, listener);
    }

    @OnClick public void OnClick(View view){
        // Clicks are dropped while the inherited binder is still null.
        if(binder != null){
            binder.onClick(view);
        }
    }
}
