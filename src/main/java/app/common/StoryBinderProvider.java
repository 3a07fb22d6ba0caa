/*
 * Provider that maps every EmptyStory to a single row drawn by one MarginEndingBinder, created
 * once with the adapter.
 */
package app.common;

import com.bilibili.bbq.feed.bean.story.EmptyStory;
import com.bilibili.bbq.feed.binder.MarginEndingBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StoryBinderProvider extends StoryBinderBase implements BinderProvider<EmptyStory, ItemBinder<EmptyStory, ? extends BaseViewHolder>> {

    private MultiTypeAdapter adapter;
    private MarginEndingBinder binder;

    public StoryBinderProvider(MultiTypeAdapter adapter) {
        this.adapter = adapter;
        binder = new MarginEndingBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<EmptyStory, ? extends BaseViewHolder>> getBinders(EmptyStory story, int position) {
        // Each call returns a new list, but that list always holds the same binder instance, so
        // any state it keeps is shared across stories.
        return new ArrayList<ItemBinder<EmptyStory, ? extends BaseViewHolder>>(Arrays.asList(binder));
    }

}
