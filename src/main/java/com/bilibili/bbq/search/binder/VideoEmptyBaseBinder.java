/*
 * Defines the base binder type for the empty-video-result row and its view holder, which makes the
 * row span every column of a staggered grid.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.BaseItemBinder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemClickHandler;

import com.bilibili.bbq.search.bean.VideoEmptyResult;

public abstract class VideoEmptyBaseBinder extends BaseItemBinder<VideoEmptyResult, VideoEmptyBaseBinder.VideoEmptyViewHolder> {

    public static final class VideoEmptyViewHolder extends ButterKnifeViewHolder {
        public VideoEmptyViewHolder(View itemView, ItemClickHandler cH) {
            super(itemView, cH);
            // Throws ClassCastException unless the item view carries StaggeredGridLayoutManager
            // layout params.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }
}
