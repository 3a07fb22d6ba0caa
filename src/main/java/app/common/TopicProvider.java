package app.common;

import com.bilibili.bbq.search.bean.TopicResult;
import com.bilibili.bbq.search.binder.TopicBinder;
import com.bilibili.bbq.search.binder.TopicListBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws a topic as its title row followed by the row of its videos; a topic without videos gets
 * the title row only.
 */
public final class TopicProvider extends BaseBinderProvider<TopicResult, ItemBinder<TopicResult, ? extends BaseViewHolder>> {
    private final TopicBinder titleBinder;
    private final TopicListBinder listBinder;

    public TopicProvider(MultiTypeAdapter adapter) {
        super(adapter);
        titleBinder = new TopicBinder(adapter);
        listBinder = new TopicListBinder(adapter);
    }

    @Override
    public List<? extends ItemBinder<TopicResult, ? extends BaseViewHolder>> getBinders(TopicResult item, int position) {
        if (item.list == null || item.list.isEmpty()) {
            return Collections.singletonList(titleBinder);
        }
        List<ItemBinder<TopicResult, ? extends BaseViewHolder>> binders = new ArrayList<>();
        binders.add(titleBinder);
        binders.add(listBinder);
        return binders;
    }
}
