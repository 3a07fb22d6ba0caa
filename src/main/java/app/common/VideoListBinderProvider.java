/*
 * Provider that turns each VideoListStory into two rows, a ListHeaderBinder row followed by a
 * FeedContentListBinder row, using binders created once per provider.
 */
package app.common;

import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.bbq.feed.binder.FeedContentListBinder;
import com.bilibili.bbq.feed.binder.ListHeaderBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoListBinderProvider extends VideoListBinderBase implements BinderProvider<VideoListStory, ItemBinder<VideoListStory, ? extends BaseViewHolder>> {

    private ListHeaderBinder headerBinder;
    private FeedContentListBinder itemBinder;

    private MultiTypeAdapter adapter;

    public VideoListBinderProvider(MultiTypeAdapter adapter) {
        this.adapter = adapter;
        // Both binders serve every story this provider handles, so any state they keep is shared
        // across those stories.
        headerBinder = new ListHeaderBinder(this.adapter);
        itemBinder = new FeedContentListBinder(this.adapter);
    }

    @Override
    public List<? extends ItemBinder<VideoListStory, ? extends BaseViewHolder>> getBinders(VideoListStory videoListStory, int position) {
        // Neither the story nor the position is consulted. Order in this list sets row order
        // within the group, with the header first.
        return new ArrayList<ItemBinder<VideoListStory, ? extends BaseViewHolder>>(Arrays.<ItemBinder<VideoListStory, ? extends BaseViewHolder>>asList(headerBinder, itemBinder));
    }
}
