/*
 * Binds follow-feed video cards. Each card is sized from the screen width and gets its cover,
 * description, counts, like, comment, share and cover-tap actions, plus an entrance for
 * interactive videos. bindItem does a full bind when no payload is given; otherwise it applies
 * partial updates for cover visibility, a new cover bitmap or the counts. The like, comment and
 * share handlers each send a tracking event first, then route users without an access token to
 * login before doing anything else. Comment and share both reach the FollowFeedFragment of a
 * HomeActivity and scroll it using currentPosition, which is set from outside, while
 * commentDialogShowing stops a second comment dialog from opening.
 */
package com.bilibili.bbq.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseViewHolder;
import app.common.DensityUtils;
import app.common.DialogListener;
import app.common.DialogListenerRegistrar;
import app.common.FollowFeedLoader;
import app.common.LayoutBindingAdapter;
import app.common.TitleSpanBuilder;
import app.common.VideoCardItem;
import app.common.VideoResourceUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.ClickableTextView;
import com.bilibili.bbq.commonvideo.feed.FeedPlayerManager;
import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.feed.repository.FeedActions;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.interactive.activity.SinglePlayerActivity;
import com.bilibili.bbq.jplayer.widget.LikeLayout;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import com.bilibili.bbq.share.biz.item.ShareCompletionListener;
import com.bilibili.bbq.share.biz.item.operate.CollectOperateItem;
import com.bilibili.bbq.share.biz.item.operate.LiveWallpaperOperateItem;
import com.bilibili.bbq.share.biz.item.operate.ReportOperateItem;
import com.bilibili.bbq.share.biz.item.operate.SaveLocalOperateItem;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class FollowCardBinder extends LayoutBindingAdapter<BBQPageBean> {
    /**
     * Gap in pixels (3dp) that bindMargins subtracts from horizontalPadding when it sets the outer
     * margins of the first and last cards.
     */
    private final int itemSpacing;
    private final int horizontalPadding;  // 卡片左右padding需要额外加的自适应边距
    /**
     * Card size in pixels: the screen width minus padding on both sides, with height at 4/3 of
     * width. The division happens first, so it truncates: a width of 1008 gives 1008/3*4 = 1344,
     * but 1000 gives 333*4 = 1332.
     */
    private final int itemWidth;
    private final int itemHeight;
    /**
     * Height (42dp) that bindEntrance gives the interactive-video entrance; cards that are not
     * interactive get height 0 instead.
     */
    private int entranceHeight;

    /**
     * Read by resetFeedFragment, which scrolls the feed to one position before this value; it
     * stays -1 until setCurrentPosition is called.
     */
    private int currentPosition = -1;

    /**
     * Becomes true only once the comment bottom sheet is actually shown, and is cleared by that
     * dialog's dismiss listener; onCommentClick opens nothing while it is true.
     */
    private boolean commentDialogShowing = false;
    /**
     * Sent as "rcmd" or "follow" in the fifth argument of every tracking event this binder builds.
     */
    private boolean recommendMode; //判断是否是无关注推荐卡片

    /**
     * Converts the dp constants to pixels once, with the given context, so card sizes follow the
     * screen width at construction and are not recomputed later.
     */
    public FollowCardBinder(Context context, List<BBQPageBean> models, boolean isRcmdMode) {
        super(context, models);
        itemSpacing = DensityUtils.dip2px(context, 3);
        horizontalPadding = DensityUtils.dip2px(context, 12);
        itemWidth = DensityUtils.getScreenWidth(context) - horizontalPadding * 2;
        itemHeight = itemWidth / 3 * 4;
        entranceHeight = DensityUtils.dip2px(context, 42);
        recommendMode = isRcmdMode;
    }

    /**
     * Every tracking event reads this field when it is built, so cards that are already bound
     * report the new mode on their next click.
     */
    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
    }

    /**
     * Scrolls the feed fragment to currentPosition - 1 and calls loadFeedDelayed(false) before a
     * comment or share dialog opens. Nothing happens when no feed fragment is found.
     */
    private void resetFeedFragment(ViewGroup root) {
        FollowFeedFragment fragment = findFeedFragment((Activity) root.getContext());
        if (null != fragment) {
            fragment.scrollToPosition(currentPosition - 1);
            fragment.loadFeedDelayed(false);
        }
    }

    // 需要支持局部刷新
    @Override
    protected void bindItem(
            BaseViewHolder holder,
            int position,
            final BBQPageBean bean,
            List<Object> payloads) {
        // Full bind: click listeners are attached again each time because holders are recycled and
        // the lambdas capture this bean. Item size and margins are set before the content is
        // bound.
        if (payloads.isEmpty()) {
            holder.findViewById(R.id.lottie_like).setOnClickListener((v)->
                    onLikeClick(bean, holder, v));
            holder.findViewById(R.id.iv_comment).setOnClickListener((v)->
                    onCommentClick(bean, holder, v));

            holder.findViewById(R.id.iv_share).setOnClickListener((v)->
                    onShareClick(bean, holder, v));
            adjustCoverSize(holder);
            bindMargins(position, holder);
            bindCard(holder, bean);
            bindEntrance(holder,bean);
        }

        // Each payload is handled in order. A Boolean shows or hides the cover (INVISIBLE keeps
        // its space), a Bitmap replaces the cover image, and any other object rebinds the comment,
        // share and like counts. When the payload list is empty, this loop does not run.
        for (int i = 0; i < payloads.size(); i++) {
            if (payloads.get(i) instanceof Boolean) {
                if ((boolean) payloads.get(i)) {
                    holder.findViewById(R.id.cover).setVisibility(View.VISIBLE);
                } else {
                    holder.findViewById(R.id.cover).setVisibility(View.INVISIBLE);
                }
            } else if (payloads.get(i) instanceof Bitmap) {
                Context context = holder.itemView.getContext();
                ImageView imageView = (ImageView) holder.findViewById(R.id.cover);
                Bitmap bitmap = (Bitmap) payloads.get(i);
                if (bitmap != null) {
                    // FeedPlayerManager picks the scale type from the bitmap itself, before the
                    // drawable is set.
                    imageView.setScaleType(FeedPlayerManager.chooseScaleType(bitmap));
                    imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                }
            } else {
                // 其他情况都刷新计数
                bindCounts(holder, bean.originParam);
            }
        }
    }

    /**
     * Tracking is sent even for users who are not logged in; a missing userInfo only skips the
     * event, not the rest of the click.
     */
    private void onLikeClick(BBQPageBean bean, BaseViewHolder holder, View v) {
        if (bean != null && bean.originParam != null && bean.originParam.userInfo != null) {
            new TrackEvent.Builder()
                    .setEventId("bbq.follow.card.like.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(recommendMode ? "rcmd" : "follow")
                    .withArg6(FollowFeedLoader.isEnabled() ? bean.originParam.mSvid : bean.originParam.userInfo.mid)
                    .withArg8(bean.originParam.mSvid)
                    .withArg10(bean.originParam.userInfo.mid)
                    .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                    .build()
                    .send();
        }

        // An empty access token opens the login route and drops the click; the comment and share
        // handlers use the same check.
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getGlobal().with(holder.itemView.getContext()).open("activity://bbq/login");
            return;
        }

        // A like is ignored while its animation is still playing, so a fast second tap cannot flip
        // the state back mid-animation.
        if (((LottieAnimationView) holder.findViewById(R.id.lottie_like)).isAnimating()) {
            return;
        }
        // Flips the local state alongside the FeedActions call. For example, an unliked card with
        // 10 likes becomes liked with 11, and bindLikeState gets isLight true, so the animation
        // plays instead of a static icon.
        if (bean != null && bean.originParam != null) {
            if (bean.originParam.isFavour) {
                bean.originParam.mFavourCount--;
                FeedActions.unfavourStory(bean.originParam.mSvid, bean.originParam.queryId);
            } else {
                bean.originParam.mFavourCount++;
                FeedActions.favourStory(bean.originParam.mSvid, bean.originParam.queryId);
            }
            bean.originParam.isFavour = !bean.originParam.isFavour;
            bindLikeState(holder, bean.originParam, true);
        }
    }

    /**
     * Opens the comment sheet only when none is already showing, a feed fragment exists and the
     * bean has video data; resetFeedFragment runs first.
     */
    private void onCommentClick(BBQPageBean bean, BaseViewHolder holder, View v) {
        if (bean != null && bean.originParam != null && bean.originParam.userInfo != null) {
            new TrackEvent.Builder()
                    .setEventId("bbq.follow.card.comment.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(recommendMode ? "rcmd" : "follow")
                    .withArg6(FollowFeedLoader.isEnabled() ? bean.originParam.mSvid : bean.originParam.userInfo.mid)
                    .withArg8(bean.originParam.mSvid)
                    .withArg10(bean.originParam.userInfo.mid)
                    .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                    .build()
                    .send();

        }
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getGlobal().with(holder.itemView.getContext()).open("activity://bbq/login");
            return;
        }
        FollowFeedFragment feedFragment = findFeedFragment((Activity) holder.itemView.getContext());
        if (!commentDialogShowing && feedFragment != null && bean != null && bean.originParam != null) {
            resetFeedFragment((ViewGroup) holder.itemView);
            showCommentDialog(feedFragment, (TextView) holder.findViewById(R.id.tv_comment_count), bean.originParam);
        }
    }

    /**
     * Follows the comment flow without the showing flag, then builds the share panel from the bean
     * and this holder so the share count can be redrawn when sharing completes.
     */
    private void onShareClick(BBQPageBean bean, BaseViewHolder holder, View v) {
        if (bean != null && bean.originParam != null && bean.originParam.userInfo != null) {
            new TrackEvent.Builder()
                    .setEventId("bbq.follow.card.share.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(recommendMode ? "rcmd" : "follow")
                    .withArg6(FollowFeedLoader.isEnabled() ? bean.originParam.mSvid : bean.originParam.userInfo.mid)
                    .withArg8(bean.originParam.mSvid)
                    .withArg10(bean.originParam.userInfo.mid)
                    .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                    .build()
                    .send();
        }
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getGlobal().with(holder.itemView.getContext()).open("activity://bbq/login");
            return;
        }
        FollowFeedFragment feedFragment = findFeedFragment((Activity) holder.itemView.getContext());
        if (feedFragment != null && bean != null && bean.originParam != null) {
            resetFeedFragment((ViewGroup) holder.itemView);
            showShareDialog((Activity) v.getContext(), bean, holder);
        }
    }

    /**
     * Feeds resetFeedFragment, which scrolls to this value minus one; until it is called, the
     * default of -1 is used.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Sets the item size only when the view has not been measured yet (width or height of 0); a
     * view that is already laid out keeps its size.
     */
    private void adjustCoverSize(BaseViewHolder holder) {
        if (holder.itemView.getWidth() == 0 || holder.itemView.getHeight() == 0) {
            RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            itemParams.height = itemHeight;
            itemParams.width = itemWidth;
            holder.itemView.setLayoutParams(itemParams);
        }
    }

    /**
     * Touches no view when originParam is null, and returns before the description, cover or
     * counts are bound.
     */
    private void bindCard(
            BaseViewHolder holder,
            BBQPageBean bean) {
        if (bean.originParam == null) {
            return;
        }
        BBQVideoUrlBean.VideoData data = bean.originParam;
        ((ClickableTextView) holder.findViewById(R.id.video_description)).setEllipsisText(TitleSpanBuilder.buildTitleSpan(data));

        LikeLayout likeLayout = (LikeLayout) holder.findViewById(R.id.root);
        // Card press feedback: a press shrinks the card to 95% of its size. On release the card
        // scales back, and it opens only if LikeLayout reports shouldOpen; onTouchUp opens it
        // directly without that check.
        likeLayout.setViewClickCallback(new LikeLayout.ClickCallback() {

            @Override
            public boolean canDoubleTap() {
                return true;
            }

            @Override
            public void onRelease(boolean shouldOpen) {
                likeLayout.animate()
                        .scaleX(1.f)
                        .scaleY(1.f)
                        .setDuration(200L)
                        .start();
                // The delay matches the 200 ms scale-back, so the card is back to full size before
                // the video is dispatched.
                likeLayout.postDelayed(() ->
                        dispatchCoverClick(shouldOpen, likeLayout, holder, bean), 200L);
            }

            private void dispatchCoverClick(boolean shouldOpen,
                                            LikeLayout likeLayout,
                                            BaseViewHolder holder,
                                            BBQPageBean bean
            ) {
                if (shouldOpen) {
                    onCoverClick(likeLayout, holder, bean);
                }
            }

            @Override
            public void onTouchUp() {
                onCoverClick(likeLayout, holder, bean);
            }

            @Override
            public void onSingleTap() {
            }

            @Override
            public void onShowPress() {
                likeLayout.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
            }

            @Override
            public void onLongPress(float xRelatedToViewTopLeft, float yRelatedToViewTopLeft) {

            }
        });
        ImageView cover = (ImageView) holder.findViewById(R.id.cover);
        // Positive cover dimensions are required, which also keeps the divisions below from
        // dividing by zero. Width is the card width; height follows the cover's aspect ratio,
        // capped at itemHeight. With a width of 1008, a 720x1280 cover gives 1008*1280/720 = 1792,
        // capped to 1344, while a 1280x720 cover gives 567.
        if (cover != null && data.coverHeight > 0 && data.coverWidth > 0) {
            // 计算封面缩放后的大小
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cover.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = Math.min(itemHeight, layoutParams.width * data.coverHeight / data.coverWidth);
            cover.setLayoutParams(layoutParams);
            // Integer division gives 0 whenever the cover is wider than it is tall (e.g. 720/1280
            // = 0). Such landscape covers get the dialog background color behind them; all others
            // have their background cleared.
            if (data.coverHeight / data.coverWidth < 1) {
                holder.findViewById(R.id.video_wrapper).setBackgroundColor(cover.getContext().getResources().getColor(R.color.bbq_color_bg_dialog));
            } else {
                holder.findViewById(R.id.video_wrapper).setBackground(null);
            }

            ImageLoader.getInstance().loadWithPlaceholder(
                    data.coverUrl,
                    cover,
                    R.drawable.bbq_default_follow_cover_bg);
        }

        // Counts are bound even when the cover block above is skipped.
        bindCounts(holder, data);
    }

    /**
     * Used by the full bind and by partial updates whose payload is neither a Boolean nor a
     * Bitmap; like state is drawn here without animation.
     */
    private void bindCounts(BaseViewHolder holder, BBQVideoUrlBean.VideoData data) {
        if (holder != null && data != null) {
            ((TextView) holder.findViewById(R.id.tv_comment_count)).setText(CountFormatter.formatCount(data.mCommentCount));
            ((TextView) holder.findViewById(R.id.tv_share_count)).setText(CountFormatter.formatCount(data.mShareCount));
            bindLikeState(holder, data, false);
        }
    }

    /**
     * Passes the card's video_wrapper and bean to the feed fragment's dispatchVideoShown with a
     * first argument of 0, then sends the cover-click event. Any exception while tracking is
     * printed and swallowed, so it cannot break the tap.
     */
    private void onCoverClick(
            LikeLayout likeLayout,
            BaseViewHolder holder,
            BBQPageBean bean
    ) {
        FollowFeedFragment feedFragment = findFeedFragment((Activity) likeLayout.getContext());
        if (feedFragment != null) {
            feedFragment.dispatchVideoShown(0, (ViewGroup) holder.findViewById(R.id.video_wrapper), bean);
        }
        try {
            if (bean != null && bean.originParam != null && bean.originParam.userInfo != null) {
                new TrackEvent.Builder()
                        .setEventId("bbq.follow.card.cover.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(recommendMode ? "rcmd" : "follow")
                        .withArg6(FollowFeedLoader.isEnabled() ? bean.originParam.mSvid : bean.originParam.userInfo.mid)
                        .withArg8(bean.originParam.mSvid)
                        .withArg10(bean.originParam.userInfo.mid)
                        .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                        .build()
                        .send();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * isLight true plays the like animation and is passed only right after a user likes; false
     * shows the static solid icon, so rebinding never replays it. Unliked cards always get the
     * hollow icon, and the count text is updated in every case.
     */
    private void bindLikeState(BaseViewHolder holder, BBQVideoUrlBean.VideoData data, boolean isLight) {
        LottieAnimationView lottie = ((LottieAnimationView) holder.findViewById(R.id.lottie_like));
        TextView likeCount = (TextView) holder.findViewById(R.id.tv_like_count);

        if (data.isFavour) {
            // 点亮
            if (!isLight) {
                lottie.setImageDrawable(GlobalConfigHelper.getInstance().getLikeSolidDrawable());
            } else {
                GlobalConfigHelper.getInstance().setupLikeAnimation(lottie, likeCount);
            }
        } else {
            // 熄灭
            ((LottieAnimationView) holder.findViewById(R.id.lottie_like)).setImageDrawable(GlobalConfigHelper.getInstance().getLikeHollowDrawable());
        }

        likeCount.setText(CountFormatter.formatCount(data.mFavourCount));
    }

    /**
     * Recycled holders keep the margins of their previous position, so each branch both sets and
     * clears. The first card gets a left margin and the last a right margin of horizontalPadding -
     * itemSpacing (e.g. 36 - 9 = 27px when 12dp and 3dp map to 36 and 9); all others get 0.
     * setLayoutParams runs only when a margin changes, and a one-item list gets both margins.
     */
    private void bindMargins(int position, BaseViewHolder holder) {
        RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        if (position == 0 && itemParams.leftMargin == 0) {
            itemParams.leftMargin = horizontalPadding - itemSpacing;
            holder.itemView.setLayoutParams(itemParams);
        } else if (position != 0 && itemParams.leftMargin != 0) {
            itemParams.leftMargin = 0;
            holder.itemView.setLayoutParams(itemParams);
        }

        if (position == getItemCount() - 1 && itemParams.rightMargin == 0) {
            itemParams.rightMargin = horizontalPadding - itemSpacing;
            holder.itemView.setLayoutParams(itemParams);
        } else if (position != getItemCount() - 1 && itemParams.rightMargin != 0) {
            itemParams.rightMargin = 0;
            holder.itemView.setLayoutParams(itemParams);
        }
    }

    /**
     * Returns the feed fragment only for a HomeActivity. Any other activity, or an exception
     * thrown by getFeedProvider, gives null, which every caller checks for.
     */
    private FollowFeedFragment findFeedFragment(Activity activity) {
        FollowFeedFragment followFeedFragment = null;
        try {
            if (activity instanceof HomeActivity) {
                followFeedFragment = ((HomeActivity) activity).getFeedProvider();
            }
        } catch (Exception ignore) {
        }
        return followFeedFragment;
    }

    /**
     * This and getLayoutId return the same layout, so every card is inflated from one view layout.
     */
    public int getItemLayout(int position) {
        return R.layout.bbq_item_inner_content;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_item_inner_content;
    }

    /**
     * Empty dismiss and start-show listeners, handed to the share panel by method reference.
     */
    private static void onShareDismiss(DialogInterface dialog) {
    }

    private static void onShareStartShow(DialogInterface dialog, int errCode) {
    }

    /**
     * Builds a VideoCardItem from the bean, using author id 0 and an empty name when userInfo is
     * missing, and uses it as both the share callback and the operate callback.
     */
    private void showShareDialog(Activity activity, BBQPageBean bean, BaseViewHolder holder) {
        if (activity == null ||
                bean == null || bean.originParam == null) {
            return;
        }

        long mid = 0;
        String name = "";
        if (bean.originParam.userInfo != null) {
            mid = bean.originParam.userInfo.mid;
            name = bean.originParam.userInfo.mName;
        }
        VideoCardItem cardItem = new VideoCardItem(bean.originParam.mSvid, bean.originParam.mTitle,
                bean.originParam.mContent, bean.originParam.coverUrl, bean.originParam.mPlayCount,
                bean.originParam.queryId, mid, name);
        cardItem.setSelected(bean.originParam.isCollect);
        cardItem.setLabel(VideoResourceUtils.getParamUrl(bean.videoParam));
        cardItem.setRanking(bean.originParam.coverWidth);
        cardItem.setCommentCount(bean.originParam.coverHeight);
        cardItem.setDanmakuCount(bean.originParam.homeImgWidth);
        cardItem.setShareCount(bean.originParam.homeImgHeight);

        // When sharing completes, the bean takes the share count reported by the result, and the
        // count text in this holder is redrawn.
        SharePanelConfig config = new SharePanelConfig(activity)
                .setShareCallback(new SharePanelConfig
                        .ShareCallbackWrapper(cardItem))
                .setOperateCallback(cardItem)
                .setShareResultCallback(new ShareCompletionListener() {
                    @Override
                    public void onShareCompleted(int resultCode, SharePlatform platform, int shareCount) {
                        bean.originParam.mShareCount = shareCount;
                        ((TextView) holder.findViewById(R.id.tv_share_count))
                                .setText(CountFormatter.formatCount(bean.originParam.mShareCount));
                    }
                })
                .setDismissListener(FollowCardBinder::onShareDismiss)
                .setStartShowListener(FollowCardBinder::onShareStartShow)
                .applyReportData(bean.originParam.mSvid, bean.originParam.mTitle);

        // Collect and report are always added. Live wallpaper and save-local are added only when
        // mSvType is not 1, the same value bindEntrance treats as interactive.
        config.addShareItem(30, new CollectOperateItem(activity, cardItem, null));
        boolean isInteractive = bean.originParam.mSvType == 1;
        if (!isInteractive) {
            config.addShareItem(21, new LiveWallpaperOperateItem((FragmentActivity) activity, cardItem));
            config.addShareItem(22, new SaveLocalOperateItem((FragmentActivity) activity, cardItem));
        }
        long authorId = 0;
        if (bean.originParam.userInfo != null) {
            authorId = bean.originParam.userInfo.mid;
        }
        config.addShareItem(25, new ReportOperateItem(activity, 10, authorId, bean.originParam.mSvid));
        SharePanelLauncher.launch(config);
    }

    /**
     * When mSvType is 1, shows the entrance at 42dp with a click that starts SinglePlayerActivity
     * for this item. Otherwise it collapses the entrance to height 0 and removes the listener,
     * because a recycled holder may still carry the previous item's listener. Nothing changes when
     * the wrapper view is missing.
     */
    private void bindEntrance(BaseViewHolder holder, BBQPageBean item) {
        View entraceWrapper = holder.findViewById(R.id.interactive_video_entrance_wrapper);
        if (entraceWrapper != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) entraceWrapper.getLayoutParams();

                if (item != null
                        && item.originParam != null
                        && item.originParam.mSvType == 1) {
                    params.height = entranceHeight;
                    entraceWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SinglePlayerActivity.startPlayer(v.getContext(), item, 16);
                        }
                    });
                } else {
                    params.height = 0;
                    entraceWrapper.setOnClickListener(null);
                }

            entraceWrapper.setLayoutParams(params);
        }
    }

    /**
     * Gives the routed comment dialog the comment count, video id, author id (0 without userInfo),
     * query id (an empty string when null or empty), and a rootId and rpid of 0.
     */
    public void showCommentDialog(FollowFeedFragment feedFragment, final TextView countView, final BBQVideoUrlBean.VideoData videoData) {
        if (feedFragment != null && countView != null && videoData != null) {
            int commentCount = videoData.mCommentCount;
            long svId = videoData.mSvid;
            long upperId = 0;
            if (videoData.userInfo != null) {
                upperId = videoData.userInfo.mid;
            }
            String queryId = TextUtils.isEmpty(videoData.queryId) ? "" : videoData.queryId;
            Bundle bundle = new Bundle();
            bundle.putInt("commentData", commentCount);
            bundle.putLong("svid", svId);
            bundle.putLong("mid", upperId);
            bundle.putLong("rootId", 0);
            bundle.putLong("rpid", 0);
            bundle.putString("query_id", queryId);

            Fragment resolvedObject = (Fragment) Router.getGlobal()
                    .with(feedFragment)
                    .withExtras(bundle)
                    .resolve("action://comment/dialog");
            // Dismiss clears commentDialogShowing. An item click reporting a different comment
            // count writes it back to the video data and to the count view captured at click time.
            if (resolvedObject instanceof DialogListenerRegistrar) {
                ((DialogListenerRegistrar) resolvedObject).setDialogListener(new DialogListener() {
                    @Override
                    public void onDialogDismissed(DialogInterface dialog) {
                        commentDialogShowing = false;
                    }

                    @Override
                    public void onDialogItemClick(
                            String itemKey,
                            int commentCount) {
                        if (videoData != null
                                && videoData.mCommentCount != commentCount) {
                            videoData.mCommentCount = commentCount;
                            countView.setText(CountFormatter.formatCount(videoData.mCommentCount));
                        }
                    }
                });
            }

            // The showing flag is set only when the resolved fragment can be shown as a bottom
            // sheet, under the feed fragment's child fragment manager with a fixed tag.
            if (resolvedObject instanceof BottomSheetDialogFragment) {
                BottomSheetDialogFragment dialog = (BottomSheetDialogFragment) resolvedObject;
                dialog.show(feedFragment.getChildFragmentManager(), "BBQFeedBottomFragment");
                commentDialogShowing = true;
            }
        }
    }
}
