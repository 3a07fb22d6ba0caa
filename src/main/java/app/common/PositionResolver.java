package app.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of item view models built from data rows. Each row knows its own position through
 * this section, and rows can be found by their id.
 */
public abstract class PositionResolver<T, R> extends ListAdapterBase<T> {

    private final BaseListModel<T> owner;
    private final List<ItemViewModel> items = new ArrayList<>();

    public PositionResolver(BaseListModel<T> owner) {
        super(owner);
        this.owner = owner;
    }

    protected abstract ItemViewModel createItem(R input);

    protected long getItemId(ItemViewModel item) {
        return -1;
    }

    public void addAll(List<R> input) {
        int start = items.size();
        for (R data : input) {
            ItemViewModel item = createItem(data);
            if (item instanceof PositionedViewModel) {
                ((PositionedViewModel) item).resolver = this;
            }
            items.add(item);
        }
        notifyItemRangeInserted(start, items.size() - start);
    }

    public void clear() {
        int count = items.size();
        items.clear();
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
    }

    /**
     * Removes the row with this id and returns its position in the section, or -1 if none has it.
     */
    public int findPosition(long itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (getItemId(items.get(i)) == itemId) {
                items.remove(i);
                notifyItemRangeRemoved(i, 1);
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the row in the whole list, or -1 once it has been removed.
     */
    public int positionOf(ItemViewModel item) {
        int index = items.indexOf(item);
        return index < 0 ? -1 : owner.offsetOf(this) + index;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public <VM extends ItemViewModel> VM getViewModel(Class<VM> type, int index) {
        ItemViewModel item = items.get(index);
        return type.isInstance(item) ? type.cast(item) : null;
    }
}
