/*
 * Builds the header row of a video story into ExtraParams: avatar, name, relative time and follow
 * state. It handles two clicks, opening the author's space and following the author. A successful
 * follow writes the new state into the story and refreshes the row with the
 * "HeaderBindingModel.isFollow" payload, which the concrete header binder turns into a partial
 * rebind. bind stores the story as the tag of header_name so the recycle callbacks can find it.
 * Those callbacks share the hasShowHeader and hasShowEnd flags with VideoStoryBinder, so a recycle
 * sends the feed show event only while the other flag is still clear.
 */
package com.bilibili.bbq.feed.binder;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.common.BaseViewHolder;
import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;
import app.common.DensityUtils;
import app.common.ItemBinder;
import app.common.ItemClickHandler;
import app.common.ToastUtils;

import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.List;

/**
 * 主要处理头部关注和跳转
 */
public abstract class BaseHeaderBinder extends DataBindingItemBinder<VideoStory, DataBindingViewHolder2, ExtraParams> {

  /**
   * 构建需要的信息集合
   */
  protected ExtraParams buildHeaderModel(Context context, VideoStory item) {
    // Defaults stay empty when the story has no userInfo, so the header binds an empty avatar and
    // name instead of failing.
    String headIconUrl = "";
    String userName = "";
    if(item.userInfo != null) {
      // The avatar URL is sized for a 36dp by 36dp square, converted to pixels for this device.
      headIconUrl = CoordinateFormatter.formatCoordinate(
              DensityUtils.dp2px(context, 36.0f), DensityUtils.dp2px(context, 36.0f), item.userInfo.mHeadUrl);
      userName = item.userInfo.mName;
    }
    // The ExtraParams fields carry header data under their own names: spmId holds the avatar URL,
    // title the relative time and sessionId the user name. elapsedTime is subtracted from the
    // current time in seconds, so a now of 1000 and an elapsedTime of 940 passes 60 to
    // formatRelative. Stories that are not recommendations always count as followed. Recommended
    // ones use the follow-state flag, and count as unfollowed when userInfo is null.
    return new ExtraParams()
            .setSpmId(headIconUrl)
            .setTitle(CountFormatter.formatRelative(System.currentTimeMillis() / 1000 - item.elapsedTime))
            .setSessionId(userName)
            .setFollowed(!item.isRecommend
                    || (item.userInfo != null && RelationHelper.isFollowedFlag(item.userInfo.mFollowState)));
  }

  /**
   * 主要处理这里的关注和页面跳转点击
   */
  @Override
  public ItemClickHandler<VideoStory, DataBindingViewHolder2> createClickHandler() {
    // Every click on the row is routed by view id in handleHeaderClick.
    return (view, item, holder, payloads, position) -> handleHeaderClick(view, item, holder, payloads, position);
  }

  private void handleHeaderClick(View view, final VideoStory item, final DataBindingViewHolder2 holder, List allBinders, int position) {
    switch (view.getId()) {
      case R.id.header_wrapper:{
        //跳转到个人空间
        if (item.userInfo != null) {
          // Needs userInfo, because the space page is opened with the author's mid.
          Router.getGlobal()
                  .with(view.getContext())
                  .withLong("mid", item.userInfo.mid)
                  .setRequestCode(2234)
                  .open("activity://bbq/space");
        }
        break;
      }
      case R.id.follow_button:{
        //处理关注
        final Context ctx = view.getContext();
        // A new RelationHelper is made on each click, and its listener captures this story and
        // holder.
        RelationHelper helper = new RelationHelper();
        helper.setListener(new RelationHelper.AttentionListener() {
          @Override
          public void onFollowAction(int action, long objectId, int eliteId) {
            // Only action 1 is handled. The state is set to 1 locally and the row is refreshed at
            // the holder's current position, so only the follow binding is rebound.
            if (action == 1) {
              if (item.userInfo != null) {
                item.userInfo.mFollowState = 1;
                BaseHeaderBinder.this.getAdapter().notifyItemChanged(holder.getPosition(), "HeaderBindingModel.isFollow");
              }
            }
          }

          @Override
          public void onError(int code, int mid, String msg) {
            // On failure the server message is shown as a short toast and the story is left
            // unchanged.
            ToastUtils.show(ctx, msg, Toast.LENGTH_SHORT);
          }
        });
        //更新关注
        if (item.userInfo != null)
          helper.followUserDefault(item.userInfo.mid);
        break;
      }
      default: {
        break;
      }
    }
  }

  @Override
  public void bind(VideoStory item, DataBindingViewHolder2 vh, List<ItemBinder<? super VideoStory, ? extends BaseViewHolder>> allBinders, int position, List<Object> payloads) {
    super.bind(item, vh, allBinders, position, payloads);
    // The tag on header_name is how onRecycled and onBindingRecycled get the story back.
    vh.findViewById(R.id.header_name).setTag(item);
  }

  @Override
  public void onRecycled(BaseViewHolder holder) {
    super.onRecycled(holder);
    // A holder that was never bound has no tag and is skipped.
    if (holder.findViewById(R.id.header_name).getTag() == null) return;
    VideoStory story = (VideoStory) holder.findViewById(R.id.header_name).getTag();
    story.hasShowHeader = true;
    // Example: if the header is recycled first while hasShowEnd is false, the event is sent. A
    // later recycle of the end row then sees hasShowHeader true and sends nothing.
    if (!story.hasShowEnd) {
        // testId labels the feed source: "rcmd" for recommended stories, "follow" otherwise.
        String testId = story.isRecommend ? "rcmd" : "follow";
      new TrackEvent.Builder()
      .setEventId("bbq.follow.vinfo.feed.show")
      .setType(EventType.EVENT_TYPE_SHOW)
        .withArg5(story.mSvid)
        .withArg6(testId)
      .build().send();
    }
  }

  @Override
  public void onBindingRecycled(DataBindingViewHolder2 holder) {
    super.onBindingRecycled(holder);
    if (holder.findViewById(R.id.header_name).getTag() == null) return;
    VideoStory story = (VideoStory) holder.findViewById(R.id.header_name).getTag();
    // Clearing the flag lets a later recycle of this story send the show event again.
    story.hasShowHeader = false;
  }
}
