/*
 * Binds a row holding a horizontal inner RecyclerView of video cards driven by FollowCardBinder,
 * and routes partial updates into it. A full bind, with no payloads, refreshes an existing inner
 * adapter or, the first time, builds the inner list: layout manager, shared view pool, spacing,
 * idle-scroll refresh, an over-scroll "show more" gesture and a snap helper that records the
 * snapped card in the story's loadCount. Payloads then scroll the inner list or forward
 * notifications to inner items. Detaching pauses, and recycling removes, the inline player found
 * in the first visible inner card.
 */
package com.bilibili.bbq.feed.binder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseItemBinder;
import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.DensityUtils;
import app.common.FollowFeedLoader;
import app.common.ItemBinder;
import app.common.PagePlayerView;
import androidx.core.util.Pair;

import com.bilibili.bbq.baseui.widget.overscroll.BaseHorizontalOverScrollRecyclerView;
import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.feed.adapter.FollowCardBinder;
import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.List;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public abstract class BaseListBinder extends BaseItemBinder {
    /**
     * One pool per binder instance, shared by every inner list this binder sets up, so inner card
     * views can be reused across rows; the constructor caps the inner content layout at 9 views.
     */
    private final RecyclerView.RecycledViewPool sharedRecycledViewPool = new RecyclerView.RecycledViewPool();

    @Override
    public void bind(Object bindingItemData, ButterKnifeViewHolder viewHolder, List itemBinders, int position, List payloads) {
        bindList((VideoListStory)bindingItemData, viewHolder, itemBinders, position, payloads);
    }

    @Override
    public void bind(Object bindingItemData, BaseViewHolder viewHolder, List itemBinders, int position, List payloads) {
        bindList((VideoListStory)bindingItemData, (ButterKnifeViewHolder)viewHolder,
                itemBinders, position, payloads);
    }

    @Override
    public void onRecycled(BaseViewHolder viewHolder) {
        releaseList((ButterKnifeViewHolder)viewHolder);
    }

    public BaseListBinder() {
        sharedRecycledViewPool.setMaxRecycledViews(R.layout.bbq_item_inner_content, 9);
    }

    public void bindList(VideoListStory item, ButterKnifeViewHolder holder, List<ItemBinder<? super VideoListStory, ? extends BaseViewHolder>> itemBinders,
                            int position, List<Object> payloads) {
        // The superclass bind runs before any inner-list work.
        super.bind(item, holder, itemBinders, position, payloads);

        // An empty payload list means a full bind, so the inner list is set up or refreshed only
        // then.
        if (payloads.isEmpty()) {
            setupList(item, holder);
        }

        for (int i = 0; i < payloads.size(); i++) {
            // An Integer payload scrolls the inner list to that position. A Pair payload needs an
            // Integer first, the inner position, and its second is forwarded as the inner payload.
            if (payloads.get(i) instanceof Integer) {
                scrollToPosition((int) payloads.get(i), (RecyclerView) holder.findViewById(R.id.list_content));
            } else if (payloads.get(i) instanceof Pair && ((Pair) payloads.get(i)).second instanceof Boolean) {
                BaseHorizontalOverScrollRecyclerView recyclerView = (BaseHorizontalOverScrollRecyclerView) holder.findViewById(R.id.list_content);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // A missing inner adapter returns from the whole method, so any later payloads in
                // the list are skipped.
                if (adapter == null) return;
                adapter.notifyItemChanged(((Integer) ((Pair) payloads.get(i)).first), ((Pair) payloads.get(i)).second);
            } else if (payloads.get(i) instanceof Pair && ((Pair) payloads.get(i)).second instanceof Bitmap) {
                BaseHorizontalOverScrollRecyclerView recyclerView = (BaseHorizontalOverScrollRecyclerView) holder.findViewById(R.id.list_content);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter == null) return;
                adapter.notifyItemChanged(((Integer) ((Pair) payloads.get(i)).first), ((Pair) payloads.get(i)).second);
            } else {
                // Any other payload, including a Pair whose second is neither Boolean nor Bitmap,
                // notifies every inner item with its own new Object payload, e.g. five cards give
                // five notifications.
                BaseHorizontalOverScrollRecyclerView recyclerView = (BaseHorizontalOverScrollRecyclerView) holder.findViewById(R.id.list_content);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter == null) return;
                for (int j = 0; j < adapter.getItemCount(); j++) {
                    adapter.notifyItemChanged(j, new Object());
                }

            }
        }
    }

    /**
     * Takes the player from the first visible inner card, calls showPlayError on it, and detaches
     * it from its parent.
     */
    public void releaseList(ButterKnifeViewHolder holder) {
        RecyclerView scrollView = (RecyclerView) holder.findViewById(R.id.list_content);
        PagePlayerView pagePlayerView = findVideoPlayer(scrollView);
        if (pagePlayerView != null) {
            pagePlayerView.showPlayError();
            if (pagePlayerView.getParent() != null) {
                ((ViewGroup) pagePlayerView.getParent()).removeView(pagePlayerView);
            }
        }
    }

    @Override
    public void onViewDetached(BaseViewHolder holder) {
        // findVideoPlayer casts the layout manager to LinearLayoutManager, so this relies on
        // setupList having run.
        RecyclerView scrollView = (RecyclerView) holder.findViewById(R.id.list_content);
        PagePlayerView pagePlayerView = findVideoPlayer(scrollView);
        if (pagePlayerView != null) {
            pagePlayerView.pause(0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupList(final VideoListStory item, final ButterKnifeViewHolder holder) {
        final BaseHorizontalOverScrollRecyclerView recyclerView = (BaseHorizontalOverScrollRecyclerView) holder.findViewById(R.id.list_content);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // A reused row already has its FollowCardBinder, so only items, the saved loadCount
        // scroll, the mode and the row position change, and no second set of listeners or
        // decorations is added.
        if (adapter instanceof FollowCardBinder) {
            ((FollowCardBinder) adapter).setItems(item.getVideoList());
            scrollToPosition(item.loadCount, recyclerView);
            ((FollowCardBinder) adapter).setRecommendMode(item.isVideoCard());
            ((FollowCardBinder) adapter).setCurrentPosition(holder.getLayoutPosition());
        } else {
            final Context context = recyclerView.getContext();
            // Recycling children on detach returns them to the shared pool when the row leaves the
            // window; three items are prefetched.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setRecycleChildrenOnDetach(true);
            layoutManager.setInitialPrefetchItemCount(3);
            final FollowCardBinder innerAdapter = new FollowCardBinder(context, item.getVideoList(), item.isVideoCard());
            innerAdapter.setCurrentPosition(holder.getLayoutPosition());
            recyclerView.setLeftOverScrollEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setRecycledViewPool(sharedRecycledViewPool);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(innerAdapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // 3dp on each side gives 6dp between neighbouring cards.
                    outRect.left = outRect.right = DensityUtils.dp2px(context, 3.0f);
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Each time the inner list comes to rest, the host feed is asked for a delayed
                    // load with true.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        enableFeedRefresh(recyclerView);
                    }
                }
            });

            final View showMore = holder.findViewById(R.id.show_more_wrapper);
            final TextView dragTint = (TextView) holder.findViewById(R.id.drag_tint);
            final View dragIcon = holder.findViewById(R.id.drag_icon);

            // The long-click listener returns true so the performLongClick call below counts as
            // handled, which on Android also gives haptic feedback.
            showMore.setOnLongClickListener(v -> true);
            // The over-scroll gesture is installed only when FollowFeedLoader is disabled;
            // otherwise the touch listener is cleared.
            if (!FollowFeedLoader.isEnabled()) {
                recyclerView.setOverScrollListener(new BaseHorizontalOverScrollRecyclerView.OverScrollListener() {
                    @Override
                    public void onOverScrollStateChanged(int scrollState, int direction) {
                        // Reads the story from the outer adapter at the holder's current position
                        // instead of the captured item, since the row may have been rebound since
                        // setup.
                        VideoListStory listStory = (VideoListStory) getAdapter().getItem(holder.getAdapterPosition());
                        if (listStory == null) {
                            return;
                        }

                        // Only direction 3 is handled, and the space page opens only if the tint
                        // already shows the second string, set once the drag crossed the threshold
                        // below.
                        if (3 == direction) {
                            if(listStory.getUploader() != null) {
                                if(dragTint.getText().toString()
                                        .equals(context.getString(R.string.over_scroll_tint_2))) {

                                    Router.getGlobal().with(context).withLong("mid",
                                            listStory.getUploader().mid)
                                            .open("activity://bbq/space");
                                    // The tracking event needs the first video's
                                    // originParam.userInfo; arg6 and arg11 change with the loader
                                    // flag.
                                    if (null != listStory.getVideoList() && listStory.getVideoList().get(0) != null &&
                                            null != listStory.getVideoList().get(0).originParam &&
                                            null != listStory.getVideoList().get(0).originParam.userInfo) {
                                        new TrackEvent.Builder()
                                                .setEventId("bbq.follow.card.cardend.click")
                                                .setType(EventType.EVENT_TYPE_CLICK)
                                                .withArg5(listStory.isVideoCard() ? "rcmd" :  "follow")
                                                .withArg6(FollowFeedLoader.isEnabled() ? listStory.getVideoList().get(0).originParam.mSvid : listStory.getVideoList().get(0).originParam.userInfo.mid)
                                                .withArg10(listStory.getVideoList().get(0).originParam.userInfo.mid)
                                                .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                                                .build().send();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onOverScrollOffset(int scrollState, float offset) {
                        // Rotation is |offset − 90| × 1.05 capped at 360; e.g. offset 90 gives 0,
                        // offset −300 gives 409.5, capped to 360, which switches the tint; it
                        // reaches 360 once |offset − 90| ≥ about 342.9.
                        showMore.setTranslationX(offset * 0.9f);
                        float rotation = Math.min(360.0f, Math.abs(offset - 90f) * 1.05f);
                        dragIcon.setRotation(rotation);
                        if (dragIcon.getRotation() >= 360.0f) {
                            // The text switch and long click happen once per crossing, since the
                            // check skips them when the second tint is already shown; any rotation
                            // below 360 resets the first tint.
                            if (!dragTint.getText().equals(context.getString(R.string.over_scroll_tint_2))) {
                                dragTint.setText(context.getString(R.string.over_scroll_tint_2));
                                showMore.performLongClick();
                            }
                        } else {
                            dragTint.setText(context.getString(R.string.over_scroll_tint_1));
                        }
                    }
                });
            } else {
                recyclerView.setOnTouchListener(null);
            }

            // remember the snapped position so the list can be restored on rebind
            new androidx.recyclerview.widget.LinearSnapHelper() {
                // The default snap target is kept and stored as loadCount on the story currently
                // at the holder's position; a target of -1 (no snap) is ignored when
                // scrollToPosition later restores it.
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    int adapterPosition = holder.getAdapterPosition();
                    VideoListStory videoListStory = adapterPosition == RecyclerView.NO_POSITION
                            ? null : (VideoListStory) getAdapter().getItem(adapterPosition);
                    if (videoListStory != null) {
                        videoListStory.loadCount = position;
                    }
                    return position;
                }
            }.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Scrolls with a 9dp leading offset; negative positions or a missing layout manager do
     * nothing, and the manager must be a LinearLayoutManager.
     */
    private void scrollToPosition(int position, RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (position >= 0) {
                layoutManager.scrollToPositionWithOffset(position, DensityUtils.dp2px(recyclerView.getContext(), 9.0f));
            }
        }
    }

    private void enableFeedRefresh(View view) {
        FollowFeedFragment fragment = findFeedHost(view);
        if (fragment != null) {
            fragment.loadFeedDelayed(true);
        }
    }

    /**
     * Only a HomeActivity context yields a host; any exception from the lookup is swallowed and
     * null returned.
     */
    private FollowFeedFragment findFeedHost(View view) {
        FollowFeedFragment fragment = null;
        try {
            if (view != null && view.getContext() instanceof HomeActivity) {
                fragment = ((HomeActivity) view.getContext()).getFeedProvider();
            }
        } catch (Exception e) {
            // no host fragment available
        }
        return fragment;
    }

    /**
     * The player is expected as child index 1 of video_wrapper in the first visible card; an empty
     * list (position -1), an unbound holder or any other child gives null.
     */
    private PagePlayerView findVideoPlayer(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition >= 0) {
            RecyclerView.ViewHolder visibleHolder = recyclerView.findViewHolderForAdapterPosition(firstVisiblePosition);
            if (visibleHolder == null) {
                return null;
            }
            RoundRectFrameLayout wrapperView = (RoundRectFrameLayout) visibleHolder.itemView.findViewById(R.id.video_wrapper);

            if (wrapperView != null) {
                return wrapperView.getChildCount() > 1 && wrapperView.getChildAt(1) instanceof PagePlayerView
                        ? (PagePlayerView) wrapperView.getChildAt(1) : null;
            }
        }
        return null;
    }
}
