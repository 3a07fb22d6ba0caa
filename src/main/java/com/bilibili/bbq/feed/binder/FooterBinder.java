/*
 * Concrete footer binder: it creates FooterViewHolder rows and copies a freshly built
 * FooterBindingModel into the binding. A full bind sets all four variables. A partial bind sets
 * only those named by the string payloads that FooterActionBinder sends with notifyItemChanged.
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

public final class FooterBinder extends FooterActionBinder {
  public FooterBinder() {
    super();
    // The click handler is built in the constructor, so it exists before any holder is created.
    clickHandler = createClickHandler();
  }

  public FooterBinder(MultiTypeAdapter adapter) {
    super();
    clickHandler = createClickHandler();
    setAdapter(adapter);
  }

  public FooterViewHolder createFooterHolder(ViewGroup parent, ItemClickHandler<VideoStory, DataBindingViewHolder2> itemClickHandler) {
    return new FooterViewHolder(createBindingView(parent), itemClickHandler);
  }

  @Override
  public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
    // The raw ItemClickHandler is passed unchecked to the typed footer holder factory.
    return createFooterHolder(parent, clickHandler);
  }

  @Override
  public void bindData(VideoStory item, ViewDataBinding vh) {
    // The model is rebuilt from the story on every bind, so the story's fields are the only source
    // of the shown values.
    FooterBindingModel model = buildFooterModel(vh.getRoot().getContext(), item);
    vh.setVariable(29, model.getFavourCount());
    vh.setVariable(12, model.getShareCount());
    vh.setVariable(20, model.getCommentCount());
    vh.setVariable(13, model.isFavour());
  }

  @Override
  public void bindData(VideoStory item, ViewDataBinding vh, List<Object> payloads) {
    // The whole model is built even when a payload needs only one field.
    FooterBindingModel model = buildFooterModel(vh.getRoot().getContext(), item);
    for (Object payload : payloads) {
      // Non-String payloads and unknown keys update nothing.
      if (payload instanceof String) {
        String key = (String) payload;
        // Each key sets the same variable id that the full bind uses for that field.
        switch (key) {
          case "FooterBindingModel.favourCount":
            vh.setVariable(29, model.getFavourCount());
            break;
          case "FooterBindingModel.shareCount":
            vh.setVariable(12, model.getShareCount());
            break;
          case "FooterBindingModel.commentCount":
            vh.setVariable(20, model.getCommentCount());
            break;
          case "FooterBindingModel.isFavour":
            vh.setVariable(13, model.isFavour());
            break;
        }
      }
    }
  }

  @Override
  public int getItemViewType() {
    return R.layout.bbq_item_feed_binding_footer;
  }
}
