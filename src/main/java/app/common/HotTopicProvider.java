/*
 * Gives every hot-topic item, at any position, the same HotTopicBinder, made once for each
 * provider with the adapter.
 */
package app.common;

import com.bilibili.bbq.search.bean.HotTopicResult;
import com.bilibili.bbq.search.binder.HotTopicBinder;

import java.util.Collections;
import java.util.List;

/**
 * Draws each HotTopicResult of the search and discovery lists as one HotTopicBinder row.
 */
public final class HotTopicProvider extends BaseBinderProvider<HotTopicResult, ItemBinder<HotTopicResult, ? extends BaseViewHolder>> {
    private final HotTopicBinder binder;

    public HotTopicProvider(MultiTypeAdapter adapter) {
        super(adapter);
        binder = new HotTopicBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<HotTopicResult, ? extends BaseViewHolder>> getBinders(HotTopicResult item, int position) {
        // A one-element list: each row is drawn by this single binder.
        return Collections.singletonList(binder);
    }
}
