/*
 * Binds a story's cover row, sizing the cover and an overlaid like layer to the screen width and
 * wiring taps to playback and double taps to a like. bindCover computes the display size once per
 * story, writes it and a size-adjusted URL back onto the story, and sets coverHasModified so later
 * binds reuse those stored values. All three bind overloads funnel into bindCover, which ends with
 * the superclass bind. Recycling destroys and detaches any inline player found by its tag, while
 * detaching only pauses it.
 */
package com.bilibili.bbq.feed.binder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.DataBindingViewHolder2;
import app.common.DensityUtils;
import app.common.ItemBinder;
import app.common.PagePlayerView;

import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.jplayer.net.InteractionApi;
import com.bilibili.bbq.jplayer.widget.LikeLayout;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.qing.R;

import java.util.List;

public abstract class BaseCoverBinder extends BaseFeedBinder<VideoStory, DataBindingViewHolder2, CoverModel> {
    /**
     * Each overload casts and delegates, so the item must be a VideoStory and the holder a
     * DataBindingViewHolder2.
     */
    @Override
    public void bind(Object bindingItemData, ButterKnifeViewHolder viewHolder, List itemBinders,
                     int position, List payloads) {
        bindCover((VideoStory) bindingItemData, (DataBindingViewHolder2) viewHolder, itemBinders, position, payloads);
    }

    @Override
    public void bind(VideoStory bindingItemData, DataBindingViewHolder2 viewHolder,
                     List<ItemBinder<? super VideoStory, ? extends BaseViewHolder>> itemBinders, int position, List<Object> payloads) {
        bindCover(bindingItemData, viewHolder, itemBinders, position, payloads);
    }

    @Override
    public void bind(Object bindingItemData, BaseViewHolder viewHolder, List itemBinders,
                     int position, List payloads) {
        bindCover((VideoStory) bindingItemData, (DataBindingViewHolder2) viewHolder,
                itemBinders, position, payloads);
    }

    @Override
    public void onRecycled(BaseViewHolder viewHolder) {
        releaseVideo((DataBindingViewHolder2) viewHolder);
    }

    public void bindCover(VideoStory item, final DataBindingViewHolder2 holder,
                          List<ItemBinder<? super VideoStory, ? extends BaseViewHolder>> itemBinders,
                          int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        // Usable width is the screen width minus 36dp; e.g. 1080px at density 3 gives 1080 − 108 =
        // 972.
        int contentWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 36.0f);
        int videoWidth;
        int videoHeight;

        if (!item.coverHasModified) {
            // insureScale is the screen's width/height ratio, e.g. 1080 / 1920 = 0.5625.
            float insureScale = DensityUtils.getScreenWidth(context) * 1.0f / DensityUtils.getScreenHeight(context);
            if (item.coverWidth > 0 && item.coverHeight > 0) {
                videoWidth = item.coverWidth;
                videoHeight = item.coverHeight;
            } else {
                // With no known cover size, the fallback is a screen-shaped box: 972 × 0.5625 =
                // 546 wide, 972 tall.
                videoWidth = (int) (contentWidth * insureScale);
                videoHeight = contentWidth;
            }

            String cover = item.getCoverUrl();
            float imageScale = videoWidth * 1.0f / videoHeight;

            // A square or landscape cover fills the width with height from its own ratio, e.g.
            // 1920×1080 gives 972×546; a portrait cover caps its height at contentWidth and takes
            // width from the screen ratio, not the cover's, e.g. 720×1280 gives 546×972.
            if (imageScale >= 1) {
                videoHeight = (int) (contentWidth * 1.0f / imageScale);
                videoWidth = contentWidth;
            } else {
                videoHeight = Math.min(videoHeight, contentWidth);
                videoWidth = (int) (videoHeight * insureScale);
            }

            // The final size and formatted URL are written back onto the story and the flag is
            // set, so CoordinateFormatter is applied to the URL only once and later binds take the
            // else branch.
            item.coverWidth = videoWidth;
            item.coverHeight = videoHeight;

            cover = CoordinateFormatter.formatCoordinate(videoWidth, videoHeight, cover);
            item.coverUrl = cover;
            item.coverHasModified = true;
        } else {
            videoWidth = item.coverWidth;
            videoHeight = item.coverHeight;
        }

        View container = holder.findViewById(R.id.content_image);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Layout params are set only when the size differs, so rebinding a same-sized cover
        // requests no new layout.
        if (lp.width != videoWidth || lp.height != videoHeight) {
            lp.width = videoWidth;
            lp.height = videoHeight;
            container.setLayoutParams(lp);
        }

        LikeLayout likeLayout = (LikeLayout) holder.findViewById(R.id.like_view);
        // The like layer is given the LayoutParams object read from the cover container, resized
        // to the cover size.
        ViewGroup.LayoutParams likeLayoutParams = container.getLayoutParams();
        likeLayoutParams.width = videoWidth;
        likeLayoutParams.height = videoHeight;
        likeLayout.setLayoutParams(likeLayoutParams);

        final VideoStory finalItem = item;
        // Only the single-tap and double-tap hooks have bodies; the other callbacks are empty.
        likeLayout.setViewClickCallback(new LikeLayout.ClickCallback() {

            @Override
            public void onShowPress() {
            }

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onRelease(boolean success) {
            }

            @Override
            public void onSingleTap() {
                // A single tap asks the feed fragment to start playback inside video_wrapper at
                // the holder's current position; the tracking event is sent even with no fragment.
                FollowFeedFragment feedFragment = findFeedFragment(holder.itemView);
                if (feedFragment != null) {
                    feedFragment.onStoryAttached(holder.getAdapterPosition(), (ViewGroup) holder.findViewById(R.id.video_wrapper),
                            finalItem);
                }
                String fromType = finalItem.isRecommend ? "rcmd" : "follow";
                new TrackEvent.Builder()
                        .setEventId("bbq.follow.vinfo.cover.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(finalItem.mSvid)
                        .withArg6(fromType)
                        .build().send();
            }

            @Override
            public void onLongPress(float x, float y) {
            }

            @Override
            public boolean canDoubleTap() {
                // A favour is added and counts are pushed with favour + 1 only when the story is
                // not already favoured and a fragment exists; isFavour itself is not changed here,
                // the report is sent on every double tap, and false is always returned.
                FollowFeedFragment feedFragment = findFeedFragment(holder.itemView);
                if (feedFragment != null) {
                    boolean isFav = finalItem.isFavour;
                    if (!isFav) {
                        InteractionApi.addFavour(finalItem.mSvid, finalItem.queryId);
                        feedFragment.updateStoryCounts(holder.getAdapterPosition(), finalItem.mCommentCount,
                                finalItem.mShareCount, finalItem.mFavourCount + 1, true);
                    }
                }

                reportDoubleLikeClick(finalItem);
                return false;
            }
        });

        super.bind(item, holder, itemBinders, position, payloads);
    }

    private void reportDoubleLikeClick(VideoStory item) {
        new TrackEvent.Builder()
                .setEventId("bbq.general.general.double-like.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(item.mSvid)
                .withArg6(item.mTitle)
                .build().send();
    }

    /**
     * The model pairs the story's cover URL with the default follow-cover drawable used as a
     * placeholder.
     */
    protected CoverModel createModel(Context context, VideoStory item) {
        return new CoverModel()
                .setDefaultCoverRes(R.drawable.bbq_default_follow_cover_bg)
                .setCoverUrl(item.getCoverUrl());
    }

    public void releaseVideo(DataBindingViewHolder2 holder) {
        // The player is located by its view tag, destroyed, then removed from its parent so the
        // recycled holder carries no old player.
        PagePlayerView playerView = (PagePlayerView) holder.findViewByTag(PagePlayerView.VIEW_TAG);
        if (playerView != null) {
            playerView.destroyPlayer();
            if (playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
        }
    }

    @Override
    public void onViewDetached(BaseViewHolder holder) {
        // Detaching only pauses with 0, leaving the player in place for when the row returns.
        PagePlayerView playerView = (PagePlayerView) holder.findViewByTag(PagePlayerView.VIEW_TAG);
        if (playerView != null) {
            playerView.pause(0);
        }
    }

}
