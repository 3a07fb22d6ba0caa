/*
 * Defines the base binder type for recommended-video title rows and the view holder they use,
 * whose constructor makes each row span every column of a staggered grid.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.BaseItemBinder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemClickHandler;

import com.bilibili.bbq.search.bean.RecommendVideoTitleResult;

public abstract class RecommendVideoTitleBaseBinder extends BaseItemBinder<RecommendVideoTitleResult, RecommendVideoTitleBaseBinder.RecommendVideoTitleViewHolder> {

    public static final class RecommendVideoTitleViewHolder extends ButterKnifeViewHolder {
        public RecommendVideoTitleViewHolder(View itemView, ItemClickHandler cH) {
            super(itemView, cH);
            // The cast needs StaggeredGridLayoutManager layout params on the item view; any other
            // params type throws ClassCastException here.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }
}
