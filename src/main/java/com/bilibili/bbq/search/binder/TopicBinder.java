/*
 * Concrete topic binder. It creates its click handler in each constructor, inflates rows with
 * createBindingView, and writes the topic name into the row's binding, either in full or only when
 * a payload asks for it.
 */
package com.bilibili.bbq.search.binder;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.search.bean.TopicResult;
import com.bilibili.qing.R;

import java.util.List;

public final class TopicBinder extends TopicBaseBinder {

    public TopicBinder(MultiTypeAdapter adapter) {
        super();
        // Both constructors assign clickHandler from createClickHandler, which routes clicks to
        // the base binder's handleClick.
        clickHandler = createClickHandler();
        setAdapter(adapter);
    }

    public TopicBinder() {
        super();
        clickHandler = createClickHandler();
    }

    @Override
    public TtresultViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        return new TtresultViewHolder(createBindingView(parent), clickHandler);
    }

    @Override
    public void bindData(TopicResult item, ViewDataBinding binding) {
        TopicNameModel bindingModel = createModel(binding.getRoot().getContext(),item);
        binding.setVariable(30, bindingModel.getTopicName());
    }

    @Override
    public void bindData(TopicResult item, ViewDataBinding binding, List<Object> payload) {
        TopicNameModel bindingModel = createModel(binding.getRoot().getContext(),item);
        // Only the string payload "TtresultBindingModel.topicName" rewrites the name; other
        // payloads are skipped, and an empty list changes nothing.
        for (Object s : payload) {
            if (s instanceof String) {
                switch ((String)s) {
                    case "TtresultBindingModel.topicName":
                        binding.setVariable(30, bindingModel.getTopicName());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        return R.layout.bbq_item_seach_bind_ttresult;
    }
}
