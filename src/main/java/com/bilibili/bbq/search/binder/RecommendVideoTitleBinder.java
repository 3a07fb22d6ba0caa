/*
 * Binds recommended-video title rows. It inflates the title layout into the full-span holder from
 * the base binder and leaves binding to the superclass. It reports the layout id as its view type,
 * so one id selects both the row type and its layout.
 */
package com.bilibili.bbq.search.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ItemBinder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.RecommendVideoTitleResult;
import com.bilibili.qing.R;

import java.util.List;

public final class RecommendVideoTitleBinder extends RecommendVideoTitleBaseBinder {

    /**
     * This form attaches the binder to an adapter at construction; the no-argument form leaves
     * setAdapter to the caller.
     */
    public RecommendVideoTitleBinder(MultiTypeAdapter adapter) {
        super();
        setAdapter(adapter);
    }

    public RecommendVideoTitleBinder() {
        super();
    }

    @Override
    public RecommendVideoTitleViewHolder createViewHolder(ViewGroup parent, ItemClickHandler<RecommendVideoTitleResult, RecommendVideoTitleViewHolder> clickHandler) {
        // Passing the parent with attachToRoot false gives the view the parent's layout params,
        // which the holder constructor casts, without adding the view yet.
        return new RecommendVideoTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_recommend_video_title, parent, false), clickHandler);
    }

    @Override
    public void bind(RecommendVideoTitleResult entity, RecommendVideoTitleViewHolder holder,
                                  List<ItemBinder<? super RecommendVideoTitleResult, ? extends BaseViewHolder>> binders, int flag, List<Object> payloads) {
        super.bind(entity, holder, binders, flag, payloads);
    }

    @Override
    public void onRecycled(RecommendVideoTitleViewHolder holder) {
        // Recycling goes to the onHolderBound hook, which does nothing in this class.
        onHolderBound(holder);
    }

    public void onHolderBound(RecommendVideoTitleViewHolder holder) {
    }

    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_recommend_video_title;
    }
}
