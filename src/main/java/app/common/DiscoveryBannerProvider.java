/*
 * Supplies the same BannerItemBinder, created once from the adapter in the constructor, for every
 * banner item at every position.
 */
package app.common;

import com.bilibili.bbq.search.bean.DiscoveryBannerResult;
import com.bilibili.bbq.search.binder.BannerItemBinder;

import java.util.Collections;
import java.util.List;

/**
 * Draws each DiscoveryBannerResult of the search and discovery lists as one BannerItemBinder row.
 */
public final class DiscoveryBannerProvider extends BaseBinderProvider<DiscoveryBannerResult, ItemBinder<DiscoveryBannerResult, ? extends BaseViewHolder>> {
    private final BannerItemBinder binder;

    public DiscoveryBannerProvider(MultiTypeAdapter adapter) {
        super(adapter);
        binder = new BannerItemBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<DiscoveryBannerResult, ? extends BaseViewHolder>> getBinders(DiscoveryBannerResult item, int position) {
        // The item and position are ignored; every call returns a one-element list holding the
        // same shared binder.
        return Collections.singletonList(binder);
    }
}
