/*
 * Concrete header binder: it creates HeaderViewHolder rows and binds the ExtraParams built by
 * BaseHeaderBinder. The full bind sets the avatar URL, user name, relative time and follow flag. A
 * partial bind sets only the fields named by "HeaderBindingModel.*" string payloads, such as the
 * isFollow payload sent after a follow succeeds.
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

public final class HeaderBinder extends BaseHeaderBinder {
  public HeaderBinder() {
    super();
    // Built here so the follow and space-opening clicks are in place before any row is created.
    clickHandler = createClickHandler();
  }

  public HeaderBinder(MultiTypeAdapter adapter) {
    super();
    clickHandler = createClickHandler();
    setAdapter(adapter);
  }

  public HeaderViewHolder createHeaderHolder(ViewGroup parent, ItemClickHandler<VideoStory, DataBindingViewHolder2> itemClickHandler) {
    return new HeaderViewHolder(createBindingView(parent), itemClickHandler);
  }

  @Override
  public ButterKnifeViewHolder createViewHolder(ViewGroup parent, ItemClickHandler clickHandler) {
    return createHeaderHolder(parent, clickHandler);
  }

  @Override
  public void bindData(VideoStory item, ViewDataBinding vh) {
    ExtraParams model = buildHeaderModel(vh.getRoot().getContext(), item);
    // spmId carries the avatar URL, sessionId the user name and title the relative time, as set in
    // buildHeaderModel.
    vh.setVariable(7, model.getSpmId());
    vh.setVariable(19, model.getSessionId());
    vh.setVariable(21, model.getTitle());
    vh.setVariable(24, model.getFollowed());
  }

  @Override
  public void bindData(VideoStory item, ViewDataBinding vh, List<Object> payloads) {
    // The whole model is rebuilt, including the relative time from the current clock, even when
    // one payload needs one field.
    ExtraParams model = buildHeaderModel(vh.getRoot().getContext(), item);
    for (Object payload : payloads) {
      if (payload instanceof String) {
        String key = (String) payload;
        // Unknown keys and non-String payloads change nothing, and each key sets the same variable
        // id as the full bind.
        switch (key) {
          case "HeaderBindingModel.userAvatar":
            vh.setVariable(7, model.getSpmId());
            break;
          case "HeaderBindingModel.userName":
            vh.setVariable(19, model.getSessionId());
            break;
          case "HeaderBindingModel.timeStamp":
            vh.setVariable(21, model.getTitle());
            break;
          case "HeaderBindingModel.isFollow":
            vh.setVariable(24, model.getFollowed());
            break;
        }
      }
    }
  }

  @Override
  public int getItemViewType() {
    return R.layout.bbq_item_feed_binding_header;
  }
}
