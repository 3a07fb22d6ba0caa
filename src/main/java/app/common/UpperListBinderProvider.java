/*
 * Provider that turns each UpperListStory into two rows, a SpecialTitleBinder row followed by an
 * UpperListBinder row, using binders created once per provider.
 */
package app.common;

import com.bilibili.bbq.feed.bean.story.UpperListStory;
import com.bilibili.bbq.feed.binder.SpecialTitleBinder;
import com.bilibili.bbq.feed.binder.UpperListBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UpperListBinderProvider extends UpperListBinderBase implements BinderProvider<UpperListStory, ItemBinder<UpperListStory, ? extends BaseViewHolder>> {

    private SpecialTitleBinder headerBinder;
    private UpperListBinder itemBinder;

    private MultiTypeAdapter adapter;

    public UpperListBinderProvider(MultiTypeAdapter adapter) {
        // Both binders serve every story this provider handles, so any state they keep is shared
        // across those stories.
        this.adapter = adapter;
        headerBinder = new SpecialTitleBinder(this.adapter);
        itemBinder = new UpperListBinder(this.adapter);
    }

    @Override
    public List<? extends ItemBinder<UpperListStory, ? extends BaseViewHolder>> getBinders(UpperListStory videoListStory, int position) {
        // Neither the story nor the position is consulted. Order in this list sets row order
        // within the group, with the title first.
        return new ArrayList<ItemBinder<UpperListStory, ? extends BaseViewHolder>>(Arrays.<ItemBinder<UpperListStory, ? extends BaseViewHolder>>asList(headerBinder, itemBinder));
    }
}
