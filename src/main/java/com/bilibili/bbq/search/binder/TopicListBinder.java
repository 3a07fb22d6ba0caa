/*
 * Binds a topic row through data binding. The full bind and the partial bind both map the
 * TopicResult to a SearchKeywordModel and push its keyword into binding variable 30. The
 * horizontal video list, over-scroll and navigation come from TopicListBinderBase. Both
 * constructors install clickHandler from createClickHandler before the binder is used.
 */
package com.bilibili.bbq.search.binder;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.ButterKnifeViewHolder;
import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.TopicResult;
import com.bilibili.qing.R;

import java.util.List;

public final class TopicListBinder extends TopicListBinderBase {

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler itemClickHandler) {
        return createHolder(parent, itemClickHandler);
    }

    /**
     * The click handler is created here, not lazily, so it exists before any holder is created or
     * bound.
     */
    public TopicListBinder() {
        super();
        clickHandler = createClickHandler();
    }

    public TopicListBinder(MultiTypeAdapter adapter) {
        super();
        clickHandler = createClickHandler();
        setAdapter(adapter);
    }

    /**
     * The binding view comes from createBindingView(parent) in the base type and is wrapped
     * together with the given click handler.
     */
    public SearchViewHolder createHolder(ViewGroup parent, ItemClickHandler<TopicResult, DataBindingViewHolder2> itemClickHandler) {
        return new SearchViewHolder(createBindingView(parent), itemClickHandler);
    }

    @Override
    public void bindData(TopicResult item, ViewDataBinding binding) {
        SearchKeywordModel data = createItem(binding.getRoot().getContext(), item);
        binding.setVariable(30,
                        data.getKeyword()
                        );
    }

    @Override
    public void bindData(TopicResult item, ViewDataBinding binding, List<Object> dataBindingPayloadList) {
        SearchKeywordModel data = createItem(binding.getRoot().getContext(), item);
        for (Object payload : dataBindingPayloadList) {
            if (payload instanceof String) {
                switch (((String) payload)) {
                    case "TresultBindingModel.topicName":
                        binding.setVariable(30,
                                data.getKeyword()
                                );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        // The layout id is returned as the view type, tying this binder to that layout.
        return R.layout.bbq_item_seach_bind_tresult;
    }
}
