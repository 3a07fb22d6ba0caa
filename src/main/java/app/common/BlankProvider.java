/*
 * Maps every BlankResult item to the same single binder: the constructor builds one EndingBinder
 * on the adapter, and getBinders returns it in a one-element list whatever the item or position.
 */
package app.common;

import com.bilibili.bbq.search.bean.BlankResult;
import com.bilibili.bbq.search.binder.EndingBinder;

import java.util.Collections;
import java.util.List;

/**
 * Draws each BlankResult of the search and discovery lists as one EndingBinder row.
 */
public final class BlankProvider extends BaseBinderProvider<BlankResult, ItemBinder<BlankResult, ? extends BaseViewHolder>> {
    private final EndingBinder binder;

    public BlankProvider(MultiTypeAdapter adapter) {
        super(adapter);
        binder = new EndingBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<BlankResult, ? extends BaseViewHolder>> getBinders(BlankResult item, int position) {
        return Collections.singletonList(binder);
    }
}
