/*
 * Full-screen feed pager opened from the inline feed player, sharing that player with it during
 * the enter and exit animations. On animation start it may take over the pager's incoming player
 * as the controller's player and update the source bounds, briefly hides the page's feed overlay,
 * and moves the player's current context between this activity and the player's own context. Drag
 * and animation-end hooks keep the feed list's overlays and position in step through
 * FeedPlayerManager. Without a controller in FeedPlayerManager the activity finishes right after
 * creation.
 */
package com.bilibili.bbq.commonvideo.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.common.BaseDialogBuilder;
import app.common.MobileDataGuard;
import app.common.PageController;
import app.common.PagePlayerView;
import app.common.DialogQueue;
import app.common.DialogTaskSpec;
import app.common.ViewBounds;

import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.commonvideo.CommonVideoFragment;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerParam;

public class FeedVideoActivity extends CommonVideoActivity {

    public static Intent createIntent(Context context, InvokerParam invokerParam) {
        Intent intent = new Intent(context, com.bilibili.bbq.commonvideo.feed.FeedVideoActivity.class);
        // Extras are built from the invoker param, such as the InvokerFeedParam created by
        // FeedPlayerController.
        intent.putExtras(CommonVideoActivity.BundleBuilder.createArgs(invokerParam));
        return intent;
    }

    @Override
    protected CommonVideoFragment createVideoFragment(int position, Bundle arguments) {

        // The fragment starts loading and is registered as the page listener for this position
        // before it is returned through the stored field.
        CommonVideoFragment fragment = FeedVideoFragment.newInstance(arguments);
        fragment.loadData(this);
        setVideoFragment(fragment);
        getPageListener().addListener(position, fragment);
        return getVideoFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有播放器控制器时该页面无法工作
        if (FeedPlayerManager.playerController == null) {
            finish();
        }
    }

    @Override
    protected void onAnimStart(int type) {
        if (FeedPlayerManager.playerController != null) {
            // For type 273, with an incoming player past 2000 ms, the feed takes that player over:
            // its frame updates the cover, its action fields are set to 1, it is tagged 4 with the
            // controller as listener, and it becomes both the controller's and the pool's current
            // player.
            if (273 == type && getVideoFragment() != null) {
                PageController pageController = getVideoFragment().getController();
                if (pageController != null) {
                    PagePlayerView incomePlayer = pageController.getNext();
                    if (incomePlayer != null && incomePlayer.getCurrentPosition() > 2000) {
                        Bitmap captureBitmap = incomePlayer.getLowBitmap(); // 获取当前播放的帧
                        if (captureBitmap != null) {
                            FeedPlayerManager.updateCover(incomePlayer.getCurrentBBQPageBean(), captureBitmap); //更新封面
                        }
                        // The takeover needs a media context; without one only the cover is
                        // updated.
                        if (incomePlayer.getMediaContext() != null) {
                            VideoParams videoParams = incomePlayer.getMediaContext().getParams();
                            if (videoParams != null) {
                                videoParams.action.setActionType(1);
                                videoParams.action.setActionValue(1);
                            }
                            incomePlayer.setPlayerTag(Integer.valueOf(4));
                            incomePlayer.setPlayerOuterListener(FeedPlayerManager.playerController);
                            FeedPlayerManager.playerController.setPlayer(incomePlayer);
                            FeedPlayerManager.setCurrentPlayer(incomePlayer);
                            // The callback's container wins and is saved into the controller;
                            // otherwise the controller's last container is used, and its bounds in
                            // the window become the animation's source rect.
                            ViewGroup container = FeedPlayerManager.getContainer();
                            if (container == null) {
                                container = FeedPlayerManager.playerController.getContainer();
                            } else {
                                FeedPlayerManager.playerController.setContainer(container);
                            }
                            setSrcRect(ViewBounds.getBoundsInWindow(container));
                        }
                    }
                }
            }

            PagePlayerView player = FeedPlayerManager.playerController.getPlayer();
            if (player != null) {
                final BBQPageBean pageBean = player.getCurrentBBQPageBean();
                // The page's feed overlay is hidden at animation start and shown again 300 ms
                // later, or at once when there is no pager.
                FeedPlayerManager.setOverlayVisible(pageBean, false);
                if (getViewPager() != null) {
                    getViewPager().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FeedPlayerManager.setOverlayVisible(pageBean, true);
                        }
                    }, 300L);
                } else {
                    FeedPlayerManager.setOverlayVisible(pageBean, true);
                }
                // Type 273 binds the player back to its own view context; every other type binds
                // it to this activity.
                if (273 == type) {
                    player.setCurrentContext(player.getContext());
                } else {
                    player.setCurrentContext(this);
                }
            }
        }
        // super runs last, after the player and source rect have been updated.
        super.onAnimStart(type);
    }

    @Override
    protected void onAnimEnd(int type) {
        // On type 274 the feed is moved to the fragment's start position, or 0 without a fragment,
        // before super handles the end.
        if (274 == type) {
            FeedPlayerManager.showPage(getVideoFragment() != null ? getVideoFragment().getStartPosition() : 0);
        }
        super.onAnimEnd(type);
        if (274 == type) {
            // Off Wi-Fi, a queued dialog whose identity is set and differs from this activity's
            // toString is dismissed.
            if (!MobileDataGuard.isWifi(this)) { // 关闭不属于当前页面的弹层
                DialogTaskSpec current = DialogQueue.getInstance().getCurrent();
                BaseDialogBuilder dialogBuilder = current instanceof BaseDialogBuilder ? (BaseDialogBuilder) current : null;
                if (dialogBuilder != null && !TextUtils.isEmpty(dialogBuilder.getIdentity()) && !dialogBuilder.getIdentity().equals(this.toString())) {
                    dialogBuilder.dismiss();
                }
            }
        }
    }


    @Override
    public void notifyDragStart() {
        // The feed overlay at the pager's current adapter position is hidden while dragging;
        // release and end show it again.
        FeedPlayerManager.setOverlayVisibleAt(getVideoFragment() != null ? getVideoFragment().getAdapterPosition() : 0, false);
        super.notifyDragStart();
    }

    @Override
    public void onDragReleased() {
        FeedPlayerManager.setOverlayVisibleAt(getVideoFragment() != null ? getVideoFragment().getAdapterPosition() : 0, true);
        super.onDragReleased();
    }

    @Override
    public void onDragEnd() {
        FeedPlayerManager.setOverlayVisibleAt(getVideoFragment() != null ? getVideoFragment().getAdapterPosition() : 0, true);
        super.onDragEnd();
    }

    @Override
    public void onDragProgress(float offset) {
        super.onDragProgress(offset);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this activity rebinds the shared player's context to it.
        if (FeedPlayerManager.playerController != null && FeedPlayerManager.playerController.getPlayer() != null) {
            FeedPlayerManager.playerController.getPlayer().setCurrentContext(this);
        }
    }

}
