/*
 * Base for list sections that report changes to a single DataObserver. Each notify method forwards
 * to that observer and does nothing when none is set. Subclasses supply the item count, the view
 * type and typed view models by index.
 */
package app.common;

public abstract class ListAdapterBase<T> extends BaseViewModel2<T> {

    private DataObserver dataObserver;

    public ListAdapterBase(T manager) {
        super(manager);
    }

    public ListAdapterBase(BaseViewModel2<T> parent) {
        super(parent);
    }

    /**
     * @param dataObserver Observer to register.
     */
    public void setDataObserver(DataObserver dataObserver) {
        // Only one observer is held, so setting another replaces the first.
        this.dataObserver = dataObserver;
    }

    /**
     * @param dataObserver Observer to unregister.
     */
    public void removeDataObserver(DataObserver dataObserver) {
        // The observer is cleared only when it is the same instance, so a caller holding an older
        // observer cannot drop a newer one.
        if (this.dataObserver == dataObserver) {
            this.dataObserver = null;
        }
    }

    protected void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (dataObserver != null) {
            dataObserver.onItemRangeInserted(positionStart, itemCount);
        }
    }

    protected void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (dataObserver != null) {
            dataObserver.onItemRangeRemoved(positionStart, itemCount);
        }
    }

    protected void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (dataObserver != null) {
            dataObserver.onItemRangeChanged(positionStart, itemCount);
        }
    }

    protected void notifyDataSetChanged() {
        if (dataObserver != null) {
            dataObserver.onChanged();
        }
    }

    public abstract int getItemCount();

    public abstract int getItemViewType(int position);

    public abstract <VM extends ItemViewModel> VM getViewModel(Class<VM> type, int index);

    public interface DataObserver {
        void onChanged();

        void onItemRangeInserted(int positionStart, int itemCount);

        void onItemRangeRemoved(int positionStart, int itemCount);

        void onItemRangeChanged(int positionStart, int itemCount);
    }
}
