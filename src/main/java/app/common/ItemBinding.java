/*
 * Result of a row lookup: the item, its group index, the item's binder list, and which binder in
 * that list serves the row.
 */
package app.common;

import java.util.List;

public class ItemBinding<T> {
    public final T item;
    private final int groupIndex;
    public final List<ItemBinder<? super T, ? extends BaseViewHolder>> binders;
    public final int binderIndex;

    public ItemBinding(T item, int groupIndex, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int binderIndex) {
        this.item = item;
        this.groupIndex = groupIndex;
        this.binders = binders;
        this.binderIndex = binderIndex;
    }

    public ItemBinder<? super T, ? extends BaseViewHolder> getBinder() {
        // Returns null for a missing list or an index outside it, instead of throwing.
        return binders != null && binderIndex >= 0 && binderIndex < binders.size() ? binders.get(binderIndex) : null;
    }

}
