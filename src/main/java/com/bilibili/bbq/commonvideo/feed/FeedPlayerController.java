/*
 * Drives the inline feed player: it takes a pooled player from FeedPlayerManager, attaches it to a
 * container, binds a page bean, and opens FeedVideoActivity for an animated transition to full
 * screen. It is also the player's outer listener, tags its player with 4 and accepts sources whose
 * id parses to 4. A non-null feedParam marks an open transition; while it is set show() does
 * nothing. It is cleared by the animation callback on a start type other than 274, or right away
 * when the context is not an Activity. release() and clearContext() tear down the view and the
 * context.
 */
package com.bilibili.bbq.commonvideo.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.common.AnimCallbackRegistry;
import app.common.FollowFeedLoader;
import app.common.PagePlayerAdapter;
import app.common.PagePlayerView;
import app.common.VideoResourceUtils;
import app.common.ViewBounds;

import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerFeedParam;
import com.bilibili.bbq.main.home.HomeActivity;

/**
 * feed 流播放器的控制器，同时作为播放器的外部监听
 */
public class FeedPlayerController extends PagePlayerAdapter {
    private Context context;
    private PagePlayerView player;
    private ViewGroup containerView;
    /**
     * Page currently bound to the player; prepareAndPlay compares new pages against it to decide
     * whether to reuse or rebind.
     */
    private BBQPageBean pageBean;
    /**
     * Non-null while the feed activity transition is pending or open, acting as a re-entry guard
     * for show().
     */
    private InvokerFeedParam feedParam;


    public FeedPlayerController(Context context) {
        this.context = context;
        pageBean = new BBQPageBean();
    }





    public void show(ViewGroup container, BBQPageBean pageBean) {
        if (container == null) {
            return;
        }
        if (pageBean == null || pageBean.originParam == null) {
            return;
        }
        if (feedParam != null) {
            return;
        }
        // isSamePage is evaluated before prepareAndPlay replaces this.pageBean, so it compares the
        // old page with the new one and decides whether the current slot player is kept.
        prepareAndPlay(container, pageBean, isSamePage(this.pageBean, pageBean));
        // After more than 2000 ms of playback, the frame from getLowBitmap is pushed through the
        // manager callback as this page's cover.
        if (player != null && player.getCurrentPosition() > 2000) {
            FeedPlayerManager.updateCover(pageBean, player.getLowBitmap());
        }
        openFeedActivity();
    }


    public void prepareAndPlay(ViewGroup container, BBQPageBean pageBean, boolean inheritPlayer) {
        if (container == null) {
            return;
        }
        if (pageBean == null || pageBean.originParam == null) {
            return;
        }
        // Skips rebinding when the same page is already playing in an attached player, so repeated
        // calls do not restart it.
        if (isSamePage(this.pageBean, pageBean) && isPlayerActive()) {
            return;
        }
        setContainer(container);
        this.pageBean = pageBean;
        // Every pooled player is paused and retagged 0 before the chosen one is tagged 4, so only
        // the player picked here carries tag 4.
        FeedPlayerManager.resetPlayers();
        // Does not destroy the old player; it only clears the flag stored for its media context.
        FeedPlayerManager.releasePlayer(player);
        // The same page keeps the manager's current slot; otherwise the lookup uses the incoming
        // page's videoParam as it arrived (before it is rebuilt below) to find a slot with the
        // same media id or to rotate to the other slot.
        if (inheritPlayer) {
            player = FeedPlayerManager.obtainPlayer(context);
        } else {
            player = FeedPlayerManager.obtainPlayerFor(context, this.pageBean.videoParam); // 根据 videoParams 查找可复用的播放器
        }
        player.setPlayerTag(Integer.valueOf(4));
        player.setPlayerOuterListener(this);
        attachPlayerView(container, player);
        // videoParam is rebuilt from the page only after the lookup; its action type and value are
        // set to 1 before setVideoBean hands the bean to the player.
        this.pageBean.videoParam = VideoResourceUtils.toVideoParams(this.pageBean);
        this.pageBean.videoParam.action.setActionType(1);
        this.pageBean.videoParam.action.setActionValue(1);
        player.setVideoBean(this.pageBean);
        player.setDanmakuContainerVisibility(View.GONE);

    }


    private boolean isSamePage(BBQPageBean from, BBQPageBean to) {

        // Pages match only when both have an originParam and a non-empty, equal view-page key:
        // keys "a" and "a" match, while two empty keys do not.
        if (from == null || from.originParam == null || to == null || to.originParam == null) {
            return false;
        }

        String fromViewPageKey = from.originParam.getViewPageKey();
        if (TextUtils.isEmpty(fromViewPageKey)) {
            return false;
        }
        String toViewPageKey = to.originParam.getViewPageKey();
        return (fromViewPageKey.equals(toViewPageKey));
    }

    private void attachPlayerView(ViewGroup container, PagePlayerView player) {
        if (container == null || player == null) {
            return;
        }
        // Removing every player-type child first leaves the container holding only the player
        // added below.
        FeedPlayerManager.removeOverlayViews(container); // 先移除容器中已有的播放器 view
        // Removes all player views from the player's current parent, this one included, so addView
        // never gets a view that already has a parent.
        FeedPlayerManager.detachPlayer(player); // 从原父容器中移除
        container.addView(player);
    }


    private void reattachPlayerView() {
        if (player != null && containerView != null) {
            // Reattaches only when the container holds no view tagged VIEW_TAG.
            if (containerView.findViewWithTag(PagePlayerView.VIEW_TAG) == null) {
                attachPlayerView(containerView, player);
                // Danmaku stays hidden in the inline view, as in prepareAndPlay.
                player.setDanmakuContainerVisibility(View.GONE);
            }
        }
    }

    private void openFeedActivity() {
        int position = FollowFeedLoader.indexOfVideo(pageBean);
        Rect rect = ViewBounds.getBoundsInWindow(containerView);
        // The container's bounds in the window are passed to the feed param as the transition's
        // start rect, alongside the position of this page in the loaded feed.
        feedParam = new InvokerFeedParam(16, position, 275, rect);
        // The key is the param's own hash code as a string, giving each transition its own key.
        feedParam.key = "" + feedParam.hashCode();
        // On animation start, type 274 resumes the inline player with play(0); any other type puts
        // the player back into the container and ends the transition by unregistering and dropping
        // feedParam, which re-enables show().
        AnimCallbackRegistry.register(feedParam, new AnimCallbackRegistry.NoopAnimListener() {
            @Override
            public void onStart(Context context, int type) {
                if (type == 274) {
                    PagePlayerView playerView = FeedPlayerController.this.getPlayer();
                    if (playerView != null) {
                        playerView.play(0);
                    }
                } else {
                    reattachPlayerView();
                    AnimCallbackRegistry.remove(feedParam);
                    feedParam = null;
                }
            }
        });

        // startActivityForResult needs an Activity; with any other context the registration is
        // undone at once and nothing opens.
        if (context instanceof Activity) {
            Intent intent = FeedVideoActivity.createIntent(context, feedParam);
            Activity activity = (Activity) context;
            Fragment fragment = findHomeFragment(activity);
            // When the home screen exposes a feed fragment, the result for request 2233 goes to
            // that fragment instead of the activity.
            if (fragment != null) {
                fragment.startActivityForResult(intent, 2233);
            } else {
                activity.startActivityForResult(intent, 2233);
            }
            // Zero enter and exit animations suppress the default window transition.
            activity.overridePendingTransition(0, 0);
        } else {
            AnimCallbackRegistry.remove(feedParam);
            feedParam = null;
        }
    }


    /**
     * Returns null for any activity that is not a HomeActivity, or when getFeedProvider throws.
     */
    private Fragment findHomeFragment(Activity activity) {
        try {
            if (activity instanceof HomeActivity) {
                return ((HomeActivity) activity).getFeedProvider();
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Both setters are no-ops before a player is bound or after release().
     */
    public void setPlayerMode(int mode) {
        if (player != null) {
            player.pause(mode);
        }
    }

    public void setPlayerStatus(int status) {
        if (player != null) {
            player.play(status);
        }
    }


    public boolean isPlayerVisible() {
        return player != null && player.getParent() != null && player.isShown();
    }


    /**
     * Active means attached to a parent and playing; prepareAndPlay uses this to skip rebinding a
     * page that is already running.
     */
    public boolean isPlayerActive() {
        return player != null && player.getParent() != null && player.isPlaying();
    }


    @Override
    public boolean canHandle(Object arg) {
        // Any arg whose string form parses to 4 is accepted, for example Integer 4 or "4"; "abc"
        // or a null arg throws inside the try and yields false.
        boolean success = false;
        try {
            int sourceId = Integer.valueOf(arg.toString());
            success = (sourceId == 4);
        } catch (Exception any) {
            any.printStackTrace();
        }
        return success;
    }

    @Override
    public int getType() {
        // Reports the open transition's type, or 0 when none is open.
        return feedParam != null ? feedParam.type : 0;
    }

    /**
     * destroyPlayer runs even when the player has no parent.
     */
    private void detachPlayerView() {
        if (player != null) {
            if (player.getParent() != null) {
                ViewGroup parent = (ViewGroup) player.getParent();
                parent.removeView(player);
            }
            player.destroyPlayer();
        }
    }

    /**
     * Destroys the player view and drops the player and container; the context is kept until
     * clearContext().
     */
    public void release() {
        detachPlayerView();
        player = null;
        containerView = null;
    }

    public void clearContext() {
        context = null;
    }

    public PagePlayerView getPlayer() {
        return player;
    }

    public ViewGroup getContainer() {
        return containerView;
    }

    public void setPlayer(PagePlayerView player) {
        this.player = player;
    }

    public void setContainer(ViewGroup container) {
        this.containerView = container;
    }

    /**
     * When the legacy follow-feed fragment inside the home tab is not in the foreground, a video
     * that just started is paused at once with mode 0.
     */
    @Override
    public void onVideoStart(long dataSourceId) {
        super.onVideoStart(dataSourceId);
        if (context instanceof HomeActivity) {
            com.bilibili.bbq.main.home.MainHomeFragment mainHomeFragment = ((HomeActivity) context).getHomeFragment();
            if (mainHomeFragment != null) {
                com.bilibili.bbq.main.home.HomeFirstTabFragment recommendFragment = mainHomeFragment.getDiscoveryFragment();
                if (recommendFragment != null) {
                    FollowFeedFragment followFeedFragment = recommendFragment.getFeedFragment().getLegacyFeedFragment();
                    if (followFeedFragment != null && !followFeedFragment.isInForeground()) {
                        setPlayerMode(0);
                    }
                }
            }
        }
    }
}
