/*
 * Joins section adapters into one list model. addSection appends a section and subscribes to its
 * change notices, shifting their positions by the section's offset before forwarding them to the
 * single outer observer. Position lookups walk the sections in order, subtracting each section's
 * row count until the position falls inside one. Offsets are recomputed on every call from the
 * current counts, so sections may grow or shrink between calls.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made of sections laid end to end, in the order they were added. Positions and change
 * notices of each section are shifted by the rows of the sections before it, so one adapter can
 * show them all.
 */
public class BaseListModel<T> extends BaseViewModel2<T> {

    private final List<String> tags = new ArrayList<>();
    private final List<ListAdapterBase<T>> sections = new ArrayList<>();
    /**
     * The one outer observer; notices that sections send while it is null are dropped.
     */
    private ListAdapterBase.DataObserver observer;

    public BaseListModel(T manager) {
        super(manager);
    }

    public void addSection(String tag, final ListAdapterBase<T> section) {
        tags.add(tag);
        sections.add(section);
        section.setDataObserver(new ListAdapterBase.DataObserver() {
            @Override
            public void onChanged() {
                // A whole-list change needs no shift and is forwarded as is.
                if (observer != null) observer.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Example: if the first section has 3 rows and the second inserts 2 rows at its
                // position 1, the outer observer gets an insert of 2 at position 4.
                if (observer != null) observer.onItemRangeInserted(offsetOf(section) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (observer != null) observer.onItemRangeRemoved(offsetOf(section) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if (observer != null) observer.onItemRangeChanged(offsetOf(section) + positionStart, itemCount);
            }
        });
    }

    public void setDataObserver(ListAdapterBase.DataObserver observer) {
        this.observer = observer;
    }

    public void removeDataObserver(ListAdapterBase.DataObserver observer) {
        // Clears only when the given observer is the current one, so an older observer removing
        // itself cannot detach a newer one.
        if (this.observer == observer) {
            this.observer = null;
        }
    }

    /**
     * Offsets of the row at position, as its section lays them out; sections without offsets
     * leave outRect unchanged.
     */
    public void getItemOffsets(android.graphics.Rect outRect, int position) {
        for (ListAdapterBase<T> section : sections) {
            int count = section.getItemCount();
            // From here position is relative to the section being checked, after the rows of all
            // earlier sections were subtracted.
            if (position < count) {
                if (section instanceof OffsetListAdapter) {
                    ((OffsetListAdapter<T>) section).getItemOffsets(outRect, position);
                }
                return;
            }
            // Steps past this section, e.g. position 5 with a first section of 3 rows becomes
            // position 2 in the next section.
            position -= count;
        }
    }

    public int getItemCount() {
        int count = 0;
        for (ListAdapterBase<T> section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    public int getItemViewType(int position) {
        for (ListAdapterBase<T> section : sections) {
            int count = section.getItemCount();
            if (position < count) {
                return section.getItemViewType(position);
            }
            position -= count;
        }
        // -1 means the position is at or beyond the total row count.
        return -1;
    }

    public <VM extends ItemViewModel> VM getViewModel(Class<VM> type, int position) {
        for (ListAdapterBase<T> section : sections) {
            int count = section.getItemCount();
            if (position < count) {
                return section.getViewModel(type, position);
            }
            position -= count;
        }
        return null;
    }

    /**
     * Position in the whole list of the section's first row.
     */
    protected int offsetOf(ListAdapterBase<T> section) {
        // Sums the counts of the sections before this one; a section that was never added gets the
        // total of all rows.
        int offset = 0;
        for (ListAdapterBase<T> s : sections) {
            if (s == section) {
                break;
            }
            offset += s.getItemCount();
        }
        return offset;
    }
}
