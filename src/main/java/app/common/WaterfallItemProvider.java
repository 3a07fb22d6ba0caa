/*
 * Supplies the binders for a CardsContentVideoResult item. One WaterfallVideoBinder is created in
 * the constructor for the given adapter. getBinders returns that same binder in a new
 * single-element list for every item and position.
 */
package app.common;

import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WaterfallItemProvider extends FeedItemBase implements BinderProvider<CardsContentVideoResult, ItemBinder<CardsContentVideoResult, ? extends BaseViewHolder>> {

    private MultiTypeAdapter adapter;
    private WaterfallVideoBinder binder;

    public WaterfallItemProvider(MultiTypeAdapter adapter) {
        this.adapter = adapter;
        binder = new WaterfallVideoBinder(this.adapter);
    }

    @Override
    public List<? extends ItemBinder<CardsContentVideoResult, ? extends BaseViewHolder>> getBinders(CardsContentVideoResult item, int adapterPosition) {
        return new ArrayList<>(Arrays.asList(binder));
    }
}
