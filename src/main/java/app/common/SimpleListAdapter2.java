/*
 * Base adapter over a plain list that pairs each change with the matching fine-grained
 * RecyclerView notification.
 */
package app.common;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter2<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private List<T> items;

    public SimpleListAdapter2(List<T> items) {
        // A null list becomes an empty one. A non-null list is kept as given, so later edits here
        // also change the caller's list.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int index) {
        if (index < 0 || index > items.size() - 1) {
            return null;
        }
        return items.get(index);
    }

    public void setItems(List<T> items) {
        // Null is ignored. Otherwise the new list replaces the old one and every row is redrawn.
        if (items == null) return;
        this.items = items;
        notifyDataSetChanged();
    }

    public void insertItem(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void addItem(T item) {
        items.add(item);
        // getItemCount is read after the add, so it names the new last row.
        notifyItemInserted(getItemCount() - 1);
    }

    public void addAll(List<T> items) {
        if (items != null && !items.isEmpty()) {
            int positionStart = this.items.size();
            int itemCount = items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position > items.size() - 1) return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clearItems() {
        // The size is saved before clearing so the removed range covers all the old rows.
        int itemCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, itemCount);
    }
}
