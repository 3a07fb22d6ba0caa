/*
 * Click listener that forwards a click on any view to an ItemClickHandler, with the item, holder,
 * binder list and index last set, and ignores repeat clicks on the same view within one second.
 */
package app.common;

import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点击事件的防抖化
 */
public class DebouncedClickListener<T, VH extends BaseViewHolder> implements View.OnClickListener {

    private T item;
    private VH holder;
    private List<ItemBinder<? super T, ? extends BaseViewHolder>> binders;
    private int position;

    public void setData(T item, VH holder, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int position) {
        this.item = item;
        this.holder = holder;
        this.binders = binders;
        this.position = position;
        // Binding new data forgets earlier clicks, so the first click after setData is never
        // dropped.
        lastClickTimes.clear();
    }

    private ItemClickHandler<T, VH> handler;
    /**
     * Keyed by the clicked view, so one listener shared by several views debounces each one
     * separately.
     */
    private Map<View, Long> lastClickTimes = new HashMap<>();

    @Override
    public void onClick(View v) {
        if (handler != null) {
            if (lastClickTimes.containsKey(v)) {
                Long lastTime = lastClickTimes.get(v);
                if (lastTime != null) {
                    long delta = System.currentTimeMillis() - lastTime;
                    // A click 800 ms after the last handled one returns here; one at 1000 ms or
                    // later passes.
                    if (delta < 1000) return;
                }
            }

            handler.act(v, item, holder, binders, position);
            // The time is recorded after the handler runs, and only for clicks that reached it.
            lastClickTimes.put(v, System.currentTimeMillis());
        }
    }

    public void setHandler(ItemClickHandler<T, VH> handler) {
        this.handler = handler;
    }
}
