/*
 * Defines a countable list section that reports row changes to a single listener. Subclasses
 * supply the count, view type and item lookup by position, and call the notify methods after
 * changing rows; each notify does nothing while no listener is set. Setting a listener replaces
 * the previous one, and removeListener clears it only when given the current one.
 */
package app.common;

public abstract class ObservableSection extends BaseViewModel {
    private ChangeListener listener;

    public ObservableSection(Object object) {
        super(object);
    }

    public ObservableSection(BaseViewModel object) {
        super(object);
    }

    public abstract int getCount();

    public abstract int getItemViewType(int position);

    public abstract <VM extends CommentItem> VM getItemAt(Class<VM> type, int position);

    /**
     * Positions and counts are relative to the reporting section's own rows.
     */
    public interface ChangeListener {
        void onDataChanged();

        void onItemInserted(int position, int count);

        void onItemRemoved(int position, int count);

        void onItemChanged(int position, int count);
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void removeListener(ChangeListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    protected void notifyItemInserted(int position, int count) {
        ChangeListener listener = this.listener;
        if (listener != null) {
            listener.onItemInserted(position, count);
        }
    }

    protected void notifyItemRemoved(int position, int count) {
        ChangeListener listener = this.listener;
        if (listener != null) {
            listener.onItemRemoved(position, count);
        }
    }

    protected void notifyItemChanged(int position, int count) {
        ChangeListener listener = this.listener;
        if (listener != null) {
            listener.onItemChanged(position, count);
        }
    }

    protected void notifyDataSetChanged() {
        ChangeListener listener = this.listener;
        if (listener != null) {
            listener.onDataChanged();
        }
    }
}
