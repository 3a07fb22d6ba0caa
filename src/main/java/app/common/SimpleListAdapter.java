/*
 * Base adapter that shows items through subclass hooks, or one header cell when items is null or
 * empty and headerView is set. Type 0 is the header and type 1 an item. onBindViewHolder passes
 * only items to bindItemViewHolder, so the header view is never bound.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SimpleListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    View headerView;
    final RecyclerView recyclerView;
    public List<T> items;

    public SimpleListAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        if ((items == null || items.size() == 0) && headerView != null) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Empty list: 1 cell with a header, 0 without. Otherwise one cell per item, with no header
        // cell added.
        if (items == null || items.size() == 0) {
            return headerView == null ? 0 : 1;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(headerView);
        }
        return createItemViewHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast to VH relies on createItemViewHolder having made every type-1 holder.
        if (getItemViewType(position) == 1) {
            bindItemViewHolder((VH) holder, position);
        }
    }

    //==FOR OVERRIDE
    public abstract VH createItemViewHolder(final ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(final VH holder, int position);
    //==FOR OVERRIDE END

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
