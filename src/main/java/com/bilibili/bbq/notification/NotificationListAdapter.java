/*
 * Adapts a BaseListModel to a RecyclerView. setDataSource registers an observer that turns each
 * model change into the matching RecyclerView notification, view types come from the model, and
 * each holder's view model is set on bind, then attached or detached with its view. The system
 * flag, fixed at construction, picks which card holder the notice rows use.
 */
package com.bilibili.bbq.notification;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseListModel;
import app.common.BindingViewHolder2;
import app.common.ItemViewModel;
import app.common.ListAdapterBase;
import app.common.NotificationCommonHolder;
import app.common.NotificationLoadingHolder;
import app.common.NotificationSystemHolder;

/**
 * Shows a notification list model: view type 1 is a notice row (the system card in the system
 * list, the user card elsewhere), 2 the loading row at the end.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<BindingViewHolder2> {

    private final boolean system;
    private BaseListModel<?> dataSource;

    public NotificationListAdapter(boolean system) {
        this.system = system;
    }

    public void setDataSource(BaseListModel<?> dataSource) {
        this.dataSource = dataSource;
        // The observer forwards ranges unchanged, so model positions and adapter positions must be
        // the same.
        dataSource.setDataObserver(new ListAdapterBase.DataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        });
        // A full refresh, since the rows of any earlier data source are no longer valid.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BindingViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return NotificationLoadingHolder.create(parent);
        }
        return system ? NotificationSystemHolder.create(parent) : NotificationCommonHolder.create(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BindingViewHolder2 holder, int position) {
        // Every row, the loading row included, is bound to the ItemViewModel the model holds at
        // the same position.
        holder.setViewModel(dataSource.getViewModel(ItemViewModel.class, position));
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Zero until a data source is set, so getItemViewType and onBindViewHolder are only asked
        // for positions once one exists.
        return dataSource == null ? 0 : dataSource.getItemCount();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BindingViewHolder2 holder) {
        // The holder's view model follows the window: attached when the row's view is attached,
        // detached in onViewDetachedFromWindow.
        holder.attachViewModel();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BindingViewHolder2 holder) {
        holder.detachViewModel();
    }
}
