/*
 * Endless-scroll listener for a LinearLayoutManager list backed by a MultiTypeAdapter: the item
 * count comes from the adapter's item list, and the last visible layout position is passed through
 * the adapter's getItemGroup before the base class compares the two.
 */
package app.common;

import androidx.recyclerview.widget.LinearLayoutManager;

public abstract class AdapterEndlessScrollListener extends EndlessScrollListener {

    private MultiTypeAdapter adapter;

    public AdapterEndlessScrollListener(MultiTypeAdapter adapter, LinearLayoutManager layoutManager) {
        super(layoutManager);

        this.adapter = adapter;
    }

    @Override
    protected int getItemCount() {
        return adapter.getItems().size();
    }

    @Override
    protected int getLastVisiblePosition() {
        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        return adapter.getItemGroup(lastVisibleItemPosition);
    }
}
