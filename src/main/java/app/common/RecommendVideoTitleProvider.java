/*
 * Supplies the binder list for each title result. Whatever the item or position, it is the same
 * single binder, so every such result takes one row of one layout.
 */
package app.common;

import com.bilibili.bbq.search.bean.RecommendVideoTitleResult;
import com.bilibili.bbq.search.binder.RecommendVideoTitleBinder;

import java.util.Collections;
import java.util.List;

/**
 * Draws each RecommendVideoTitleResult of the search and discovery lists as one RecommendVideoTitleBinder row.
 */
public final class RecommendVideoTitleProvider extends BaseBinderProvider<RecommendVideoTitleResult, ItemBinder<RecommendVideoTitleResult, ? extends BaseViewHolder>> {
    /**
     * Made once per provider, with the adapter it serves, and shared by every item.
     */
    private final RecommendVideoTitleBinder binder;

    public RecommendVideoTitleProvider(MultiTypeAdapter adapter) {
        super(adapter);
        binder = new RecommendVideoTitleBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<RecommendVideoTitleResult, ? extends BaseViewHolder>> getBinders(RecommendVideoTitleResult item, int position) {
        return Collections.singletonList(binder);
    }
}
