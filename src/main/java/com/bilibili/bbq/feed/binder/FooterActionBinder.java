/*
 * Handles the footer row of a video story: it builds the formatted counts and reacts to share,
 * comment and like clicks. Share and comment need the follow feed fragment from findFeedFragment
 * and do nothing without it, while liking works in any activity. Each change is written into the
 * VideoStory first and then pushed to the row through notifyItemChanged with a
 * "FooterBindingModel.*" payload, which the concrete footer binder maps to a single binding
 * variable. The commentOpened flag is shared by all rows of one binder instance. Only one comment
 * sheet opens until the sheet's player callback clears the flag.
 */
package com.bilibili.bbq.feed.binder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;
import app.common.VideoCardItem;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.feed.FeedBottomSheetFragment;
import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.feed.repository.FeedActions;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import com.bilibili.bbq.share.biz.item.ShareCompletionListener;
import com.bilibili.bbq.share.biz.item.operate.ReportOperateItem;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.qing.R;

import java.util.List;

/**
 * 处理赞和评论以及转为面板的点击
 */
public abstract class FooterActionBinder extends BaseFeedBinder<VideoStory, DataBindingViewHolder2, FooterBindingModel> {
  /**
   * Set when a comment sheet is shown and cleared by onCommentSheetDismissed. While it is true,
   * further comment clicks are ignored.
   */
  private boolean commentOpened = false;

  protected FooterBindingModel buildFooterModel(Context context, VideoStory item) {
    // Counts become display strings here, so the binding model holds text rather than numbers.
    FooterBindingModel footerBindingModel = new FooterBindingModel()
            .setFavour(item.isFavour)
            .setCommentCount(CountFormatter.formatCount(item.mCommentCount))
            .setFavourCount(CountFormatter.formatCount(item.mFavourCount))
            .setShareCount(CountFormatter.formatCount(item.mShareCount));
    return footerBindingModel;
  }

  @Override
  public ItemClickHandler<VideoStory, DataBindingViewHolder2> createClickHandler() {
    return (ItemClickHandler<VideoStory, DataBindingViewHolder2>) (view, item, holder, allBinders, position) -> {
      handleFooterClick(view, item, holder, allBinders, position);
    };
  }

  private void handleFooterClick(View view, final VideoStory item, final DataBindingViewHolder2 holder, List allBinders, int position) {
    // Looked up once per click, and null outside HomeActivity.
    FollowFeedFragment followFeedFragment = findFeedFragment(view);
    switch (view.getId()) {
      case R.id.footer_share: {
        if (followFeedFragment != null) {
          //展示分享面板
          showShareDialog(view, item, holder.getPosition());
        }
        break;
      }
      case R.id.footer_comment: {
        //展示评论面板
        if (!commentOpened && followFeedFragment != null) {
          // The sheet receives the whole story as a fastjson JSON string.
          FeedBottomSheetFragment feedBottomSheetFragment = FeedBottomSheetFragment.newInstance(JSON.toJSONString(item));
          // The sheet reports the comment count as title text, which onCommentEdited compares and
          // parses.
          feedBottomSheetFragment.setTitleListener(title -> {
            onCommentEdited(item, holder, title);
          });
          feedBottomSheetFragment.setPlayerCallback(this::onCommentSheetDismissed);
          feedBottomSheetFragment.show(followFeedFragment.getChildFragmentManager(), "BBQFeedBottomFragment");
          // Set after show, so a second tap before dismissal opens no second sheet.
          commentOpened = true;
          trackCommentClick(item);
        }
        break;
      }
      case R.id.footer_favour: {
        // 点赞
        if (item.isFavour) {
          FeedActions.unfavourStory(item.mSvid);
          item.isFavour = false;
          item.mFavourCount--;
        } else {
          FeedActions.favourStory(item.mSvid);
          item.isFavour = true;
          item.mFavourCount++;
        }
        // Two payloads are sent, one for the liked flag and one for the count, so both bindings
        // refresh.
        getAdapter().notifyItemChanged(holder.getPosition(), "FooterBindingModel.isFavour");
        getAdapter().notifyItemChanged(holder.getPosition(), "FooterBindingModel.favourCount");
        trackLikeClick(item);
        break;
      }
      default: {
        break;
      }
    }
  }

  private void onCommentEdited(VideoStory item, DataBindingViewHolder2 holder, String title) {
    // Nothing changes when the title equals the formatted current count. Otherwise the title must
    // be a plain integer, or Integer.parseInt throws NumberFormatException.
    if (!title.equals(CountFormatter.formatCount(item.mCommentCount))) {
      item.mCommentCount = Integer.parseInt(title);
      getAdapter().notifyItemChanged(holder.getPosition(), "FooterBindingModel.commentCount");
    }
  }

  private void onCommentSheetDismissed(int playState) {
    // The play state is ignored, and any dismissal lets the comment button open a sheet again.
    commentOpened = false;
  }

  private void trackLikeClick(VideoStory item) {
    new TrackEvent.Builder()
      .setEventId("bbq.general.general.like.click")
      .setType(EventType.EVENT_TYPE_CLICK)
      .withArg5(item.mSvid)
      .withArg6(item.mTitle)
      .build().send();
  }

  protected void trackCommentClick(VideoStory item) {
    new TrackEvent.Builder()
      .setEventId("bbq.general.general.comment.click")
      .setType(EventType.EVENT_TYPE_CLICK)
      .withArg5(item.mSvid)
      .build().send();
  }

  /**
   * 展示分享面板
   */
  private void showShareDialog(View v, final VideoStory item, final int position) {
    // The cast throws ClassCastException when the context is not an Activity, so the null check
    // covers only a null context.
    Activity activity = (Activity) v.getContext();
    if (activity == null || item == null) {
      return;
    }

    // Without userInfo, the card uses module id 0 and an empty name.
    long moduleId = 0L;
    String moduleName = "";
    if(item.userInfo != null) {
      moduleId = item.userInfo.mid;
      moduleName = item.userInfo.mName;
    }
    VideoCardItem videoCardItem = new VideoCardItem(item.mSvid, item.mTitle, item.mContent, item.coverUrl, item.mPlayCount, item.queryId, moduleId, moduleName);
    SharePanelConfig config = new SharePanelConfig(activity)
            .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(videoCardItem))
            .setOperateCallback(videoCardItem)
            .setShareResultCallback(new ShareCompletionListener() {
              @Override
              public void onShareCompleted(int result, SharePlatform platform, int shareCount) {
                // The count reported by the share panel replaces the local value instead of being
                // incremented.
                item.mShareCount = shareCount;
                FooterActionBinder.this.getAdapter().notifyItemChanged(position, "FooterBindingModel.shareCount");
              }
            })
            .setDismissListener(dialog -> {
              onShareDismiss(dialog);
            })
            .setStartShowListener((dialog, type) -> {
              onShareStart(dialog, type);
            });

    // 添加举报操作项
    ReportOperateItem currentDecrator = new ReportOperateItem(activity, 10, item.userInfo!=null? item.userInfo.mid : 0, item.mSvid);
    SharePanelLauncher.launch(config.addShareItem(25, currentDecrator)
            .applyReportData(item.mSvid, item.mTitle));
  }

  private static void onShareDismiss(DialogInterface dialog) {

  }

  private static void onShareStart(DialogInterface dialog, int type) {

  }
}
