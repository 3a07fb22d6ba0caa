/*
 * Concrete comment binder that creates CommentViewHolder rows and pushes CommentModel values into
 * the data binding. A full bind sets all three variables; a partial bind sets only those named by
 * String payloads, whose names match the ones BaseCommentBinder posts after a favour tap.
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

public final class FeedCommentBinder extends BaseCommentBinder {
    {
        // Runs before either constructor body, so every instance has its click handler.
        clickHandler = createClickHandler();
    }

    public FeedCommentBinder() {
    }

    public FeedCommentBinder(MultiTypeAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
        return createCommentViewHolder(parent, clickHandler);
    }

    public CommentViewHolder createCommentViewHolder(
            ViewGroup parent, ItemClickHandler<VideoStory, DataBindingViewHolder2> clickHandler) {
        return new CommentViewHolder(createBindingView(parent), clickHandler);
    }

    @Override
    public void bindData(VideoStory item, ViewDataBinding binding) {
        CommentModel model = createModel(binding.getRoot().getContext(), item);
        // Variable 23 receives the like-count text, 13 the liked flag and 11 the
        // author-and-message spannable.
        binding.setVariable(23, model.getCommentText());
        binding.setVariable(13, model.isFavour());
        binding.setVariable(11, model.getCommentSpannable());
    }

    @Override
    public void bindData(VideoStory item, ViewDataBinding binding, List<Object> payloads) {
        // "isFavour" and "favourNum" match the two notifications from the favour tap;
        // "commentText" rebinds the spannable; any other payload is ignored.
        CommentModel model = createModel(binding.getRoot().getContext(), item);
        for (Object payload : payloads) {
            if (payload instanceof String) {
                switch ((String) payload) {
                    case "CommentBindingModel.commentText":
                        binding.setVariable(11, model.getCommentSpannable());
                        break;

                    case "CommentBindingModel.isFavour":
                        binding.setVariable(13, model.isFavour());
                        break;

                    case "CommentBindingModel.favourNum":
                        binding.setVariable(23, model.getCommentText());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        // The comment layout id doubles as this binder's view type.
        return R.layout.bbq_item_feed_binding_comment;
    }
}
