/*
 * Abstract card adapter that registers the waterfall layout with a WaterfallVideoBinder and routes
 * CardsContentVideoResult items to a WaterfallItemProvider.
 */
package app.common;

import com.bilibili.bbq.searchv2.bean.CardsContentResult;
import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult;
import com.bilibili.qing.R;

public abstract class WaterfallSectionAdapter extends MultiTypeAdapter<CardsContentResult> {

    public WaterfallSectionAdapter() {
        registerBinder(R.layout.bbq_item_discovery_bind_waterfall, new WaterfallVideoBinder(this));
        registerProvider(CardsContentVideoResult.class, new WaterfallItemProvider(this));
    }
}
