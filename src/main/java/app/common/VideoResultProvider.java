/*
 * Gives the adapter the binder for video results: a single WaterfallBinder, made once from the
 * adapter, draws every video row.
 */
package app.common;

import com.bilibili.bbq.search.bean.VideoResult;
import com.bilibili.bbq.search.binder.WaterfallBinder;

import java.util.Collections;
import java.util.List;

/**
 * Draws each VideoResult of the search and discovery lists as one WaterfallBinder row.
 */
public final class VideoResultProvider extends BaseBinderProvider<VideoResult, ItemBinder<VideoResult, ? extends BaseViewHolder>> {
    private final WaterfallBinder binder;

    public VideoResultProvider(MultiTypeAdapter adapter) {
        super(adapter);
        binder = new WaterfallBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<VideoResult, ? extends BaseViewHolder>> getBinders(VideoResult item, int position) {
        // The list holds that one binder whatever the item or position, and as a singleton list it
        // cannot be modified.
        return Collections.singletonList(binder);
    }
}
