/*
 * Wraps another RecyclerView adapter and places fixed header views before its items and footer
 * views after them. Positions split on the headers count: lower positions are headers, then come
 * the wrapped items shifted by that count, then footers. Header and footer types lie above the
 * bases 268435456 and 536870912, so onCreateViewHolder can turn a type back into a stored
 * FixedViewHolder instead of asking the wrapped adapter. Observers are wrapped so the wrapped
 * adapter's change notifications arrive shifted past the headers, and binding, recycling and
 * attach callbacks reach the wrapped adapter only for its own holders.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One holder per added view, and the same holder instance is returned each time its view type
     * is created.
     */
    private final ArrayList<FixedViewHolder> headers = new ArrayList<>();
    private final ArrayList<FixedViewHolder> footers = new ArrayList<>();
    /**
     * Maps each observer registered on this adapter to the wrapper registered on the wrapped
     * adapter.
     */
    private Map<RecyclerView.AdapterDataObserver, RecyclerView.AdapterDataObserver> observerMap = new HashMap<>();
    protected final RecyclerView.Adapter wrappedAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
        // Calls super directly because the override below would also push the flag back into the
        // wrapped adapter.
        if (this.wrappedAdapter.hasStableIds()) {
            super.setHasStableIds(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type at or above the header base counts as a fixed view, so the wrapped adapter's
        // own view types must stay below 268435456.
        if (viewType >= 268435456) {
            return findFixedViewHolder(viewType);
        }
        return this.wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    private FixedViewHolder findFixedViewHolder(int viewType) {
        if (viewType >= 536870912) {
            // Footer type 536870912 + (2 << 24): subtracting the base, shifting right 24 and
            // masking with 255 gives index 2.
            return this.footers.get(((viewType - 536870912) >> 24) & 255);
        } else if (viewType >= 268435456) {
            return this.headers.get(((viewType - 268435456) >> 24) & 255);
        } else {
            throw new IndexOutOfBoundsException("wtf! viewtype=" + Integer.toHexString(viewType));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixedViewHolder)) {
            // Fixed holders arrive with their view already built and need no binding; other
            // holders get the position minus the headers count, so position 3 with 2 headers binds
            // wrapped item 1.
            this.wrappedAdapter.onBindViewHolder(holder, position - getHeadersCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!(holder instanceof FixedViewHolder)) {
            this.wrappedAdapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        // Keeps both adapters' stable-id flags equal, since getItemId passes through the wrapped
        // adapter's ids.
        this.wrappedAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Fixed holders never came from the wrapped adapter, so it sees callbacks only for holders
        // it created.
        if (!(holder instanceof FixedViewHolder)) {
            this.wrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            this.wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            this.wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The outer observer stays on this adapter while a shifting wrapper goes on the wrapped
        // adapter, so inner changes are reported at outer positions.
        super.registerAdapterDataObserver(observer);
        this.wrappedAdapter.registerAdapterDataObserver(wrapObserver(observer));
    }

    // Forwards the wrapped adapter's notifications shifted past the headers.
    private RecyclerView.AdapterDataObserver wrapObserver(final RecyclerView.AdapterDataObserver observer) {
        // One wrapper is cached per observer. Registering the same observer twice then reuses it,
        // and unregisterAdapterDataObserver can find it again to unregister.
        RecyclerView.AdapterDataObserver wrapped = this.observerMap.get(observer);
        if (wrapped == null) {
            RecyclerView.AdapterDataObserver created = new RecyclerView.AdapterDataObserver() {
                final RecyclerView.AdapterDataObserver target = observer;

                @Override
                public void onChanged() {
                    this.target.onChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // Offsets use the headers count at the moment of notification; with 2 headers,
                    // a wrapped change at 0 is reported at 2.
                    this.target.onItemRangeChanged(HeaderFooterAdapter.this.getHeadersCount() + positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    this.target.onItemRangeInserted(HeaderFooterAdapter.this.getHeadersCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    this.target.onItemRangeRemoved(HeaderFooterAdapter.this.getHeadersCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    int headersCount = HeaderFooterAdapter.this.getHeadersCount();
                    this.target.onItemRangeMoved(headersCount + fromPosition, headersCount + toPosition, itemCount);
                }
            };
            this.observerMap.put(observer, created);
            return created;
        }
        return wrapped;
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // Removing the mapping means a later registration of the same observer builds a fresh
        // wrapper.
        RecyclerView.AdapterDataObserver wrapped = this.observerMap.remove(observer);
        if (wrapped != null) {
            this.wrappedAdapter.unregisterAdapterDataObserver(wrapped);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    // Header and footer view types carry their index in the top byte above their base value.
    @Override
    public int getItemViewType(int position) {
        int headersCount = getHeadersCount();
        int adapterPosition = position - headersCount;
        // Positions inside the wrapped range are checked first; positions before it are headers,
        // and positions after it are footers numbered from 0.
        if (adapterPosition >= 0 && adapterPosition < this.wrappedAdapter.getItemCount()) {
            return this.wrappedAdapter.getItemViewType(adapterPosition);
        }
        if (position < headersCount) {
            // Header 1 gives 268435456 + (1 << 24) = 285212672.
            return 268435456 + (position << 24);
        }
        // With 2 headers and 5 items, position 8 is footer 1: 536870912 + (1 << 24) = 553648128.
        return 536870912 + ((position - headersCount) - this.wrappedAdapter.getItemCount() << 24);
    }

    @Override
    public long getItemId(int position) {
        int headersCount = getHeadersCount();
        int adapterPosition = position - headersCount;
        if (adapterPosition >= 0 && adapterPosition < this.wrappedAdapter.getItemCount()) {
            return this.wrappedAdapter.getItemId(adapterPosition);
        }
        // Header and footer ids reuse the view-type encoding. When wrappedAdapter.hasStableIds() is false
        // they are -1.
        if (this.wrappedAdapter.hasStableIds()) {
            return position < headersCount ? 268435456 + (position << 24) : 536870912 + ((position - headersCount) - this.wrappedAdapter.getItemCount() << 24);
        }
        return -1L;
    }

    @Override
    public int getItemCount() {
        // Headers plus wrapped items plus footers, so 2 + 5 + 1 = 8.
        return getFootersCount() + getHeadersCount() + this.wrappedAdapter.getItemCount();
    }

    public int getHeadersCount() {
        return this.headers.size();
    }

    public int getFootersCount() {
        return this.footers.size();
    }

    public void addFooterView(View view) {
        addFooterView(view, null);
    }

    public void addFooterView(View view, Object data) {
        if (this.headers.size() > 255) {
            throw new IllegalArgumentException("Footers count cannot be larger than 255");
        }
        // No type is stored with the footer; getItemViewType derives it from the list index, and
        // this method sends no change notification.
        this.footers.add(new FixedViewHolder(view, data));
    }

    /**
     * Holds a header or footer view plus an optional caller object; nothing in this adapter reads
     * data.
     */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        Object data;

        public FixedViewHolder(View view, Object data) {
            super(view);
            this.data = data;
        }
    }
}
