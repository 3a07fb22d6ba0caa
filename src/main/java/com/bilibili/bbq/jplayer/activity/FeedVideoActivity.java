/*
 * Feed-entry version of the play page that hands the live player between this page and the shared
 * PlayerManager.playerService during transitions. On exit (273), it snapshots the current frame,
 * filters it on a background scheduler and shows it as the cover on the main thread. It then
 * re-attaches the controller to the service and to an outside container, whose bounds become the
 * shrink target. On each transition event with a current controller, it marks that page inactive
 * and reactivates it 300 ms later, and points the controller's context at this activity on enter
 * and on resume. Drag callbacks report the pager position to PlayerManager before calling the
 * parent.
 */
package com.bilibili.bbq.jplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.AsyncFlow;
import b.BackgroundScheduler;
import b.ContextStateUtils;
import b.FlowSource;
import b.MainThreadScheduler;
import com.bilibili.bbq.editor.capture.nvscontroller.PlayerController;
import b.PlayerHolder;
import b.PlayerManager;
import b.TaskHandle;
import b.TaskManager;
import b.ViewGroupUtils;

import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.helper.BitmapFilter;
import app.common.DensityUtils;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.fragment.PageFragmentFactory;
import com.bilibili.bbq.jplayer.fragment.VideoViewPageFragment;
import com.bilibili.bbq.jplayer.storage.InvokerParam;

/**
 * 从Feed进入的播放页
 */
public class FeedVideoActivity extends PlayVideoActivity {

    /**
     * Pixel radius for the content frame at full drag progress; set in onCreate and scaled by
     * progress in onDragProgress.
     */
    private int cornerRadius;

    /** 创建跳转到Feed播放页的Intent */
    public static Intent createFeedIntent(Context context, @Nullable InvokerParam invokerParam) {
        Intent intent = new Intent(context, FeedVideoActivity.class);
        // Uses the parent's bundle layout so the extras carry the InvokerParam under the key
        // onCreateContent reads.
        intent.putExtras(PlayVideoActivity.toArgsBundle(invokerParam));
        return intent;
    }

    @Override
    protected VideoViewPageFragment createPageFragment(Bundle args) {
        // Fragment creation goes through PageFragmentFactory instead of the parent's
        // VideoViewPageFragment.newInstanceFromBundle; args are the intent extras.
        return PageFragmentFactory.create(args);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hand-off logic in this class depends on PlayerManager.playerService, so when it is
        // null the page finishes right after super.onCreate and skips the radius setup.
        if (PlayerManager.playerService == null) {
            finish();
            return;
        }

        // 拖动时内容容器的圆角半径
        cornerRadius = DensityUtils.dipToPx(this, 20.0F);
    }

    /**
     * 过渡动画开始前的处理，273(退出)时把当前播放器重新绑定到外部容器
     *
     * @param event 273 退出，274 进入
     */
    @Override
    protected void onPlayerEvent(final int event) {
        if (PlayerManager.playerService != null) {
            // Exit only: each step needs the object from the step before it, so a missing
            // fragment, player, controller or bitmap skips the rest of that step.
            if (273 == event) {
                if (pageFragment != null) {
                    final PlayerHolder playerHolder = pageFragment.getPlayer();
                    if (playerHolder != null) {
                        final PlayerController controller = playerHolder.getController();
                        if (controller != null) {
                            final Bitmap bitmap = controller.getCurrentBitmap();
                            if (bitmap != null) {
                                final BBQPageBean aid = controller.getCurrentBean();
                                final ImageView.ScaleType scaleType = PlayerManager.getScaleType(aid);
                                // Filtering runs off the main thread; the result is applied on the
                                // main thread both to this page's cover view and to PlayerManager
                                // under the same bean, with the scale type resolved for that bean.
                                AsyncFlow.create((FlowSource<Bitmap>) emitter -> {
                                    emitter.onNext(BitmapFilter.apply(bitmap, scaleType));
                                }).subscribeOn(BackgroundScheduler.get()).observeOn(MainThreadScheduler.get())
                                        .subscribe(bitmap1 -> {
                                            setCoverImage(bitmap1, scaleType);
                                            PlayerManager.setCoverBitmap(aid, bitmap1);
                                        });
                            }
                            // Controller hand-off happens whether or not a frame was captured;
                            // only the media context has to exist.
                            if (controller.getMediaContext() != null) {
                                VideoParams videoParams = controller.getMediaContext().getParams();
                                if (videoParams != null) {
                                    videoParams.options.setMode(1);
                                    videoParams.options.setLevel(1);
                                }
                                // After reconfiguring, the controller is attached to the shared
                                // service and bound in PlayerManager before the container is
                                // chosen.
                                controller.setDisplayMode(4);
                                controller.setPlayerOuterListener(PlayerManager.playerService);
                                PlayerManager.playerService.attach(controller);
                                PlayerManager.bindController(controller);
                                ViewGroup container = PlayerManager.getContainer();
                                // With no registered outside container, the service's default
                                // container is used without rebinding; either way its bounds
                                // replace animParam.srcRect through setSourceRect.
                                if (container == null) {
                                    container = PlayerManager.playerService.getDefaultContainer();
                                } else {
                                    // 有外部容器时绑定到该容器
                                    PlayerManager.playerService.bindContainer(container);
                                }
                                setSourceRect(ViewGroupUtils.getBounds(container));
                            }
                        }
                    }
                }
            }

            // Runs for both events and uses whatever controller the service currently reports.
            PlayerController controller = PlayerManager.playerService.getCurrentController();
            if (controller != null) {
                final BBQPageBean aid = controller.getCurrentBean();
                // The page is marked inactive for the transition and reactivated 300 ms later
                // through the content frame's message queue, or at once when the frame is missing.
                PlayerManager.setPageActive(aid, false);
                if (contentFrame != null) {
                    contentFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlayerManager.setPageActive(aid, true);
                        }
                    }, 300);
                } else {
                    PlayerManager.setPageActive(aid, true);
                }
                // Exit restores the controller's own context; enter points it at this activity.
                if (273 == event) {
                    controller.setCurrentContext(controller.getContext());
                } else {
                    controller.setCurrentContext(this);
                }
            }
        }
        // The parent hides the UI on exit, after the hand-off above.
        super.onPlayerEvent(event);
    }

    @Override
    protected void onEventFinished(final int event) {

        if (274 == event) {
            // Enter finished: the fragment's initial position is saved, or 0 without a fragment.
            PlayerManager.savePosition(pageFragment != null ? pageFragment.getInitPosition() : 0);
        }
        super.onEventFinished(event);
        // 进入动画结束后，取消不属于本页面的当前任务
        if (274 == event && !ContextStateUtils.isInBackground(this)) {
            TaskHandle taskHandle = TaskManager.getInstance().getCurrentTask();
            // Tasks are tagged with their activity's toString(); a task with an empty tag is left
            // alone, and the whole check is skipped while the page is in the background.
            if (taskHandle != null && !TextUtils.isEmpty(taskHandle.getTag()) && !taskHandle.getTag()
                    .equals(this.toString())) {
                taskHandle.cancel();
            }
        }

    }

    @Override
    public void onDragStart() {
        // Drag start reports the position with false; release and settle below report true.
        PlayerManager.updatePosition(pageFragment != null ? pageFragment.getCurrentPosition() : 0, false);
        super.onDragStart();
    }

    @Override
    public void onDragRelease() {
        PlayerManager.updatePosition(pageFragment != null ? pageFragment.getCurrentPosition() : 0, true);
        super.onDragRelease();
    }

    @Override
    public void onDragSettle() {
        PlayerManager.updatePosition(pageFragment != null ? pageFragment.getCurrentPosition() : 0, true);
        super.onDragSettle();
    }

    /**
     * Called by the parent's drag listener with progress already multiplied by 4 and capped at 1,
     * so the radius reaches cornerRadius at a quarter of the drag; e.g. raw 0.1 gives 0.4 ×
     * cornerRadius.
     */
    @Override
    public void onDragProgress(final float verticalProgress) {
        // 拖动时圆角随进度变化
        contentFrame.setRadius(cornerRadius * verticalProgress);
        super.onDragProgress(verticalProgress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this page reclaims the shared controller's context, matching the enter
        // branch of onPlayerEvent.
        if (PlayerManager.playerService != null && PlayerManager.playerService.getCurrentController() != null) {
            PlayerManager.playerService.getCurrentController().setCurrentContext(this);
        }
    }
}
