/*
 * Gives the adapter the binder for empty video results: one VideoEmptyBinder is made from the
 * adapter when the provider is built, and every such item shares it.
 */
package app.common;

import com.bilibili.bbq.search.bean.VideoEmptyResult;
import com.bilibili.bbq.search.binder.VideoEmptyBinder;

import java.util.Collections;
import java.util.List;

/**
 * Draws each VideoEmptyResult of the search and discovery lists as one VideoEmptyBinder row.
 */
public final class VideoEmptyProvider extends BaseBinderProvider<VideoEmptyResult, ItemBinder<VideoEmptyResult, ? extends BaseViewHolder>> {
    private final VideoEmptyBinder binder;

    public VideoEmptyProvider(MultiTypeAdapter adapter) {
        super(adapter);
        binder = new VideoEmptyBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<VideoEmptyResult, ? extends BaseViewHolder>> getBinders(VideoEmptyResult item, int position) {
        // The item and position are ignored, so every empty-result row gets the same binder, in a
        // singleton list that cannot be modified.
        return Collections.singletonList(binder);
    }
}
