/*
 * Concrete cover binder that creates ContentViewHolder rows for the content layout and pushes
 * CoverModel values into the data binding. A full bind sets both the cover URL and the default
 * cover resource; a partial bind sets only those named by String payloads.
 */
package com.bilibili.bbq.feed.binder;

import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.common.ButterKnifeViewHolder;
import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;

import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.qing.R;

import java.util.List;

public final class CoverBinder extends BaseCoverBinder {

    {
        // The instance initializer runs before either constructor body, so both constructors get
        // the click handler.
        clickHandler = createClickHandler();
    }

    public CoverBinder() {
    }

    public CoverBinder(MultiTypeAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        return createContentViewHolder(parent, clickHandler);
    }

    public ContentViewHolder createContentViewHolder(ViewGroup parent,
                                                     ItemClickHandler<VideoStory, DataBindingViewHolder2> clickHandler) {
        return new ContentViewHolder(createBindingView(parent), clickHandler);
    }

    @Override
    public void bindData(VideoStory item, ViewDataBinding binding) {
        CoverModel model = createModel(binding.getRoot().getContext(), item);

        // Variable ids 28 and 26 must match the ids generated for the content layout's binding.
        binding.setVariable(28, model.getCoverUrl());
        binding.setVariable(26, model.getDefaultCoverRes());
    }

    @Override
    public void bindData(VideoStory item, ViewDataBinding binding, List<Object> payloads) {
        // The model is rebuilt, but only variables named by recognised String payloads are set;
        // other payloads are ignored.
        CoverModel model = createModel(binding.getRoot().getContext(), item);

        for (Object payload : payloads) {
            if (payload instanceof String) {
                switch ((String) payload) {
                    case "ContentBindingModel.videoCover":
                        binding.setVariable(28, model.getCoverUrl());
                        break;

                    case "ContentBindingModel.videoDefaultCover":
                        binding.setVariable(26, model.getDefaultCoverRes());
                        break;

                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        // The layout id also serves as the adapter's view type for this binder.
        return R.layout.bbq_item_feed_binding_content;
    }
}
