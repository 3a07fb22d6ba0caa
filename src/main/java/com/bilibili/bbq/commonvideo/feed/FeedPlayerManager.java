/*
 * Process-wide static state for inline feed playback: a two-slot pool of player views with a
 * current index, the shared controller and playback options, and a callback through which the feed
 * UI shows page info, overlays and covers. Positions and beans are mapped to tab coordinates
 * through FollowFeedLoader before they reach the callback. obtainPlayerFor reuses a slot whose
 * media id matches or flips to the other slot, so the pool holds at most two player views. init
 * must run before any player is created, because createPlayer goes through the controller; destroy
 * releases the controller, callback, options and pool.
 */
package com.bilibili.bbq.commonvideo.feed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.AbstractPagePlayerView;
import app.common.BitFlagStore;
import app.common.FollowFeedLoader;
import app.common.PagePlayerView;
import app.common.PlaybackOptions;

import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.utils.misc.ViewAnimations;
import com.bilibili.qing.R;

import java.util.List;

/**
 * feed流的播放器管理
 * 对外提供 FeedPlayerController 播放器控制器
 */
public class FeedPlayerManager {
    /**
     * Context given to init; FeedVideoFragment reads it when building its pages, and destroy sets
     * it back to null.
     */
    public static Context appContext;
    /**
     * Recreated by init when destroy has set it to null.
     */
    private static PlaybackOptions holder = new PlaybackOptions(); // 播放器配置
    public static FeedPlayerController playerController; // 播放器控制器

    public interface FeedPlayerCallback {
        void showPageInfo(BBQPageBean pageBean, int tabIndex, int subIndex); // 显示信息
        void setOverlayVisible(boolean visible, int tabIndex, int subIndex); // 设置覆盖物可见
        void showCover(Bitmap coverBitmap, int tabIndex, int subIndex); // 显示封面
        ViewGroup getContainer();
    }

    private static FeedPlayerCallback callback;
    /**
     * Two player slots; currentIndex points at the active one and only ever holds 0 or 1.
     */
    private static PagePlayerView[] players = new PagePlayerView[2];
    private static int currentIndex = 0;

    public static void init(Context context) {
        appContext = context;
        if (holder == null) {
            holder = new PlaybackOptions();
        }
        playerController = new FeedPlayerController(context);
    }

    public static void setCallback(FeedPlayerCallback callback) {
        FeedPlayerManager.callback = callback;
    }


    /**
     * Negative or out-of-range positions and a missing callback are ignored; tabPos holds the tab
     * index, then the sub-index.
     */
    public static void showPage(int position) {
        if (callback != null) {
            if (position >= 0) {
                List<BBQPageBean> videos = FollowFeedLoader.getVideos();
                if (videos != null && videos.size() > position) {
                    BBQPageBean pageBean = videos.get(position);
                    int[] tabPos = FollowFeedLoader.findPosition(pageBean); // 找到该位置的 tab index
                    callback.showPageInfo(pageBean, tabPos[0], tabPos[1]);
                }
            }
        }
    }

    public static void setOverlayVisibleAt(int position, boolean visible) {
        if (callback != null) {
            if (position >= 0) {
                List<BBQPageBean> videos = FollowFeedLoader.getVideos();
                if (videos != null && videos.size() > position) {
                    setOverlayVisible(videos.get(position), visible);
                }
            }
        }
    }

    public static void setOverlayVisible(BBQPageBean pageBean, boolean visible) {
        if (callback != null) {
            if (pageBean != null) {
                int[] tabPos = FollowFeedLoader.findPosition(pageBean); // 找到该位置的 tab index
                callback.setOverlayVisible(visible, tabPos[0], tabPos[1]);
            }
        }
    }

    /**
     * Needs both a page and a bitmap; a null frame leaves the cover unchanged.
     */
    public static void updateCover(BBQPageBean pageBean, Bitmap bitmap) {
        if (callback != null) {
            if (pageBean != null && bitmap != null) {
                int[] tabPos = FollowFeedLoader.findPosition(pageBean); // 找到该位置的 tab index
                callback.showCover(bitmap, tabPos[0], tabPos[1]);
            }
        }
    }

    public static void setInfoVisible(boolean visible, boolean anim) {
        View containerView = getContainer();
        if (containerView == null) {
            return;
        }
        // The info views are siblings of the container, so they are looked up in its parent.
        ViewGroup parent = (ViewGroup) containerView.getParent();
        if (parent == null) { // 目前播放器是在父容器移除状态
            return;
        }
        final View infoWrapper = parent.findViewById(R.id.video_interactive_info_wrapper);
        final View mask = parent.findViewById(R.id.mask);
        final View description = parent.findViewById(R.id.video_description);
        // All three views must be found; if any is missing nothing changes.
        if (infoWrapper != null && mask != null && description != null) {
            final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            if (anim) {
                // Showing fades alpha from 0 to 1, hiding from 1 to 0, over 200 ms.
                float fromAlpha = visible ? 0 : 1;
                float toAlpha = visible ? 1 : 0;
                long duration = 200;
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ViewAnimations.fade(infoWrapper, fromAlpha, toAlpha, duration),
                        ViewAnimations.fade(mask, fromAlpha, toAlpha, duration),
                        ViewAnimations.fade(description, fromAlpha, toAlpha, duration)
                );
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // All three views become VISIBLE at the start so the fade is seen in both
                        // directions; when hiding, INVISIBLE is applied only at the end.
                        infoWrapper.setVisibility(View.VISIBLE);
                        mask.setVisibility(View.VISIBLE);
                        description.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!visible) {
                            infoWrapper.setVisibility(visibility);
                            mask.setVisibility(visibility);
                            description.setVisibility(visibility);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            } else {
                // Without animation alpha is reset to 1, so a view left transparent by an earlier
                // fade appears fully when made visible.
                infoWrapper.setAlpha(1f);
                mask.setAlpha(1f);
                description.setAlpha(1f);
                infoWrapper.setVisibility(visibility);
                mask.setVisibility(visibility);
                description.setVisibility(visibility);
            }
        }
    }



    public static ViewGroup getContainer() {
        return callback != null ? callback.getContainer() : null;
    }


    /**
     * Pauses every pooled player and clears its tag to 0, leaving the new owner to set tag 4.
     */
    public static void resetPlayers() {
        for (PagePlayerView playerView : players) {
            if (playerView != null) {
                playerView.pause(0);
                playerView.setPlayerTag(Integer.valueOf(0));
            }
        }
    }

    public static void releasePlayer(PagePlayerView playerView) {
        if (playerView == null) {
            return;
        }
        BitFlagStore.getInstance().clearFlag(playerView.getMediaContext());
    }


    public static PagePlayerView getCurrentPlayer() {
        return players[currentIndex];
    }

    /**
     * Returns the current slot, created lazily, after pulling an existing player out of its
     * parent; returns null if no controller exists yet.
     */
    public static PagePlayerView obtainPlayer(Context context) {
        if (players[currentIndex] != null) {
            detachPlayer(players[currentIndex]);
        } else {
            players[currentIndex] = createPlayer(context);
        }
        return players[currentIndex];
    }

    /**
     * Overwrites the current slot without destroying the player that was there.
     */
    public static void setCurrentPlayer(PagePlayerView playerView) {
        players[currentIndex] = playerView;
    }


    /**
     * Example: with currentIndex 0 and slot 1 holding the same media id, currentIndex becomes 1
     * and that player is detached and reused; with no match the index flips from 0 to 1 and slot 1
     * is reused or created.
     */
    public static PagePlayerView obtainPlayerFor(Context context, VideoParams videoParams) {
        int nextIndex = findMatchingIndex(videoParams);
        if (nextIndex >= 0) {
            currentIndex = nextIndex;
            detachPlayer(players[currentIndex]);
        } else {
            currentIndex = (currentIndex + 1) % 2;
            if (players[currentIndex] != null) {
                detachPlayer(players[currentIndex]);
            } else {
                players[currentIndex] = createPlayer(context);
            }
        }
        return players[currentIndex];
    }

    private static int findMatchingIndex(VideoParams videoParams) {
        // The current slot is checked first, so a match there leaves the index unchanged; -1 means
        // neither slot matches.
        if (matchesParams(players[currentIndex], videoParams)) {
            return currentIndex;
        }

        for (int index = 0; index < players.length; index++) {
            if (index != currentIndex && matchesParams(players[index], videoParams)) {
                return index;
            }
        }

        return -1;
    }

    private static boolean matchesParams(PagePlayerView playerView, VideoParams videoParams) {
        // Compares media resource ids; a null anywhere in either chain counts as no match.
        return videoParams != null && videoParams.mediaResource != null
                && playerView != null && playerView.getMediaContext() != null
                && playerView.getMediaContext().getParams() != null
                && playerView.getMediaContext().getParams().mediaResource != null
                && playerView.getMediaContext().getParams().mediaResource.getId() == videoParams.mediaResource.getId();
    }

    /**
     * Removes every player view from the player's parent, the given one included; a player without
     * a parent is left alone.
     */
    public static void detachPlayer(PagePlayerView playerView) {
        if (playerView != null && playerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerView.getParent();
            removeOverlayViews(parent);
        }
    }


    public static PagePlayerView createPlayer(Context context) {
        // Creation goes through the controller with the shared options and tag 4; returns null
        // before init or after destroy.
        return playerController != null ? playerController.createPlayer(context, holder, Integer.valueOf(4)) : null;
    }


    private static void releasePlayerInstance(PagePlayerView playerView) {
        if (playerView != null) {
            playerView.destroyPlayer();
        }
    }

    /**
     * Destroys both pooled players and empties the slots; currentIndex keeps its value.
     */
    public static void releaseAll() {
        for (int index = 0; index < players.length; index++) {
            releasePlayerInstance(players[index]);
            players[index] = null;
        }
    }

    public static void destroy() {
        // The controller is torn down first, then the static references, then the pool; holder
        // stays null until the next init.
        if (playerController != null) {
            playerController.release();
            playerController.clearContext();
            playerController = null;
        }
        callback = null;
        holder = null;
        releaseAll();
        appContext = null;
    }




    /**
     * 默认使用 CENTER_CROP，
     * 当宽高比在 0.643 ~ 1 之间时使用 FIT_CENTER
     */
    public static ImageView.ScaleType chooseScaleType(Bitmap bitmap) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > 0 & height > 0) {
                // Example: 900×1000 gives 0.9 and uses FIT_CENTER, while 720×1280 gives 0.5625 and
                // square or wider images give 1 or more, all keeping CENTER_CROP.
                float rate = width * 1.0f / height;
                if (rate < 1f && rate >= 0.64285713f) { // 1080：1680
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                }
            }
        }
        return scaleType;
    }

    public static void removeOverlayViews(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        // Walks from the last child down so removing a child does not shift the indices still to
        // be visited.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View childView = parent.getChildAt(i);
            if (childView instanceof AbstractPagePlayerView) {
                parent.removeView(childView);
            }
        }
    }
}
