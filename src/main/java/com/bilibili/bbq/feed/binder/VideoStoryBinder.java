/*
 * Base for binders of a story's non-header rows. bind tags the row's itemView with its VideoStory.
 * onRecycled uses that tag to send the feed show event unless the same story's header row was
 * recycled first. The hasShowEnd and hasShowHeader flags live on the story and are shared with
 * BaseHeaderBinder.
 */
package com.bilibili.bbq.feed.binder;

import app.common.BaseItemBinder;
import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemBinder;

import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

import java.util.List;

public abstract class VideoStoryBinder extends BaseItemBinder<VideoStory, ButterKnifeViewHolder> {
  @Override
  public void bind(VideoStory item, ButterKnifeViewHolder vh,
      List<ItemBinder<? super VideoStory, ? extends BaseViewHolder>> allBinders, int position,
      List<Object> payloads) {
    super.bind(item, vh, allBinders, position, payloads);
    vh.itemView.setTag(item);
  }

  @Override
  public void onRecycled(ButterKnifeViewHolder holder) {
    // Rows that were never bound have no tag and are skipped.
    if (holder.itemView.getTag() == null) return;
    VideoStory story = (VideoStory) holder.itemView.getTag();
    // Set before the check, so a later header recycle sees it and skips its own event.
    story.hasShowEnd = true;
    if (!story.hasShowHeader) {
      String testId = story.isRecommend ? "rcmd" : "follow";
      new TrackEvent.Builder()
        .setEventId("bbq.follow.vinfo.feed.show")
        .setType(EventType.EVENT_TYPE_SHOW)
          .withArg5(story.mSvid)
          .withArg6(testId)
        .build().send();
    }
  }

  public void onBindingRecycled(BaseViewHolder holder) {
    if (holder.itemView.getTag() == null) return;
    VideoStory story = (VideoStory) holder.itemView.getTag();
    // Clears the flag so a later recycle can report the story again.
    story.hasShowEnd = false;
  }
}
