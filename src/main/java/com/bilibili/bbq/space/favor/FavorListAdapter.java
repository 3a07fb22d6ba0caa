/*
 * Connects a FavorListViewModel to a RecyclerView. The view model supplies the item count, view
 * type, data and spacing for each position. The adapter registers as its data observer and turns
 * range callbacks into the matching notify calls. View type 1 builds cover cards, 2 builds a
 * loading footer, and anything else gets an empty placeholder. Binding holders attach and detach
 * their view model as they enter and leave the window, and each cover card that appears sends a
 * show event.
 */
package com.bilibili.bbq.space.favor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.BindingViewHolder2;
import app.common.FavorGridCoverViewHolder;
import app.common.FavorItemViewModel;
import app.common.FavorListViewModel;
import app.common.FavorLoadingViewHolder;
import app.common.ListAdapterBase;
import app.common.PlainViewHolder;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.DensityUtils;

public class FavorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListAdapterBase.DataObserver {

    /**
     * Null until setDataController runs. getItemCount treats null as an empty list, but
     * getItemViewType, binding and the spacing decoration assume it is set.
     */
    private FavorListViewModel dataController;
    private ItemSpacingDecoration itemDecoration;

    /**
     * Unregisters from any previous controller before switching, so the old one stops pushing
     * updates here. It then redraws everything from the new one.
     */
    public void setDataController(FavorListViewModel dataController) {
        if (this.dataController != null) {
            this.dataController.removeDataObserver(this);
        }
        this.dataController = dataController;
        this.dataController.setDataObserver(this);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from dataController.getItemViewType. Any value other than 1 or 2 falls back
        // to a PlainViewHolder built with no view.
        if (viewType == 1) {
            return FavorGridCoverViewHolder.create(parent);
        } else if (viewType == 2) {
            return FavorLoadingViewHolder.create(parent);
        }
        return new PlainViewHolder(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only cover cards receive data; loading and placeholder holders are left unbound.
        if (holder instanceof FavorGridCoverViewHolder) {
            ((FavorGridCoverViewHolder) holder).setViewModel(dataController.getViewModel(FavorItemViewModel.class, position));
        }
    }

    @Override
    public int getItemCount() {
        return dataController == null ? 0 : dataController.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return dataController.getItemViewType(position);
    }

    /**
     * Forwarding ranges instead of calling notifyDataSetChanged lets RecyclerView animate and
     * rebind only the affected items.
     */
    @Override
    public void onItemRangeInserted(int start, int count) {
        notifyItemRangeInserted(start, count);
    }

    @Override
    public void onItemRangeRemoved(int start, int count) {
        notifyItemRangeRemoved(start, count);
    }

    @Override
    public void onItemRangeChanged(int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    @Override
    public void onChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The view model is attached here and detached in onViewDetachedFromWindow. Each cover
        // attached also sends a show event with its adapter position as argument 2.
        if (holder instanceof BindingViewHolder2) {
            ((BindingViewHolder2) holder).attachViewModel();
        }
        if (holder instanceof FavorGridCoverViewHolder) {
            new TrackEvent.Builder(). setEventId("bbq.favorite.list.card.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArgs(2, String.valueOf(holder.getAdapterPosition()))
                    .build()
                    .send();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BindingViewHolder2) {
            ((BindingViewHolder2) holder).detachViewModel();
        }
    }

    /**
     * Created on first request and then reused, so each adapter hands out a single decoration
     * instance.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            itemDecoration = new ItemSpacingDecoration();
        }
        return itemDecoration;
    }

    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // For a view that is being removed, getChildAdapterPosition returns
            // RecyclerView.NO_POSITION (-1), and that value is passed to the controller unchanged.
            int pos = parent.getChildAdapterPosition(view);
            dataController.getItemOffsets(outRect, pos);
            Context context = view.getContext();
            outRect.top = DensityUtils.dpToPx(context, outRect.top);
            outRect.left = DensityUtils.dpToPx(context, outRect.left);
            outRect.bottom = DensityUtils.dpToPx(context, outRect.bottom);
            outRect.right = DensityUtils.dpToPx(context, outRect.right);
        }
    }
}
