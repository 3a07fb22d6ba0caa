package com.bilibili.bbq.search.binder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import app.common.BaseViewHolder;
import b.ItemClickListener;

import butterknife.OnClick;

public final class VresultViewHolder extends BaseViewHolder {
    VresultViewHolder(@NonNull View itemView, @Nullable ItemClickListener listener) {
        super(itemView, listener);
    }

    /**
     * The view binding calls this for clicks on R.id.root. The click is dropped when no listener
     * was given.
     */
    @OnClick public void OnClick(View view){
        if(itemClickListener != null){
            itemClickListener.onClick(view);
        }
    }
}
