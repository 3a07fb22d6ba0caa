/*
 * Player page that opens with an amplify animation from a source rectangle and closes either by
 * shrinking back to it or by drag-to-dismiss. The intent extras carry an InvokerParam; when it is
 * an InvokerAnimParam it drives the transitions, and an InvokerDataListParam adds a ListDataStore
 * key used to look up the current item's rectangle. Enter starts on first window focus and exit on
 * back press; both go through postTransition, startTransition and runTransition, which call
 * onPlayerEvent before the animation and onEventFinished after it. The animating flag blocks back
 * presses in between. Subclasses hook in through createPageFragment, getLayoutId and the event and
 * drag methods.
 */
package com.bilibili.bbq.jplayer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import b.ActivityPageHost;
import app.common.BaseActivity;
import b.ListDataStore;
import b.PlayerManager;
import com.bilibili.qing.R;
import app.common.ToastUtils;
import b.TransitionHelper;

import com.bilibili.bbq.helper.AnimatorHelper;
import com.bilibili.bbq.jplayer.fragment.VideoViewPageFragment;
import com.bilibili.bbq.jplayer.storage.InvokerAnimParam;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.jplayer.storage.InvokerFeedParam;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.widget.draggableView.DragListener;
import com.bilibili.bbq.jplayer.widget.draggableView.DraggableLayout;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

/**
 * 视频播放页，负责进入/退出的过渡动画和下滑关闭
 * 事件 273：退出，事件 274：进入
 */
public class PlayVideoActivity extends BaseActivity implements ActivityPageHost {

    /** 背景View，过渡动画时改变其透明度 */
    protected View backgroundView;
    /** 可拖动View */
    protected DraggableLayout dragLayout;
    /** 封装播放内容和容器 */
    protected RoundRectFrameLayout contentFrame;
    /** 播放页Fragment */
    protected VideoViewPageFragment pageFragment;

    /** 过渡动画参数 */
    protected InvokerAnimParam animParam;

    /** 是否已首次获得窗口焦点 */
    protected boolean hasFocused = false;
    /** 标记过渡动画是否在运行(过渡动画期间，点击Back不finish activity) */
    protected boolean animating = false;
    /** 控制层渐变动画时长 */
    private long animDuration = 100;

    /** 创建跳转到播放页的Intent */
    public static Intent createIntent(Context context, @Nullable InvokerParam invokerParam) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtras(toArgsBundle(invokerParam));
        return intent;
    }

    public static Bundle toArgsBundle(@Nullable InvokerParam invokerParam) {
        Bundle args = new Bundle();
        // The key must match the one read in onCreateContent; a null param is stored as null,
        // which later leaves animParam null and disables transitions.
        args.putParcelable("currentVideoData", invokerParam);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_video_play;
    }

    /**
     * 初始化过渡动画参数、创建播放Fragment
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // Both the fragment and the animation parameters are read from the intent extras. When they
        // are null, a toast is shown and the page finishes before any fragment is created.
        final Bundle args = getIntent() != null ? getIntent().getExtras() : null;
        // Missing extras is the only failure here; a bundle without an animation param still
        // creates the fragment and simply plays without transitions.
        if (args == null) {
            ToastUtils.show(this, "播放失败", 0);
            finish();
            return;
        }

        final InvokerParam invokerParam = args.getParcelable("currentVideoData");
        // A plain InvokerParam leaves animParam null, which turns off the enter/exit animations,
        // the drag shrink and the data-store cleanup.
        if (invokerParam != null && invokerParam instanceof InvokerAnimParam) {
            animParam = (InvokerAnimParam)invokerParam;
        }

        // The fragment is built from the whole extras bundle and placed in R.id.content, the same
        // view later used as contentFrame.
        pageFragment = createPageFragment(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, pageFragment).commit();
    }

    /**
     * Overridable factory; its argument is the intent extras, not saved state.
     */
    protected VideoViewPageFragment createPageFragment(Bundle savedInstanceState) {
        return VideoViewPageFragment.newInstanceFromBundle(savedInstanceState);
    }

    /** 初始化UI控件和拖动监听 */
    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        contentFrame = (RoundRectFrameLayout)findViewById(R.id.content);
        dragLayout = (DraggableLayout)findViewById(R.id.root);
        backgroundView = findViewById(R.id.background_color);
        initLayout();
        setupDragListener();

        // 有放大动画时先隐藏，等动画开始再显示
        if (dragLayout != null && animParam != null && animParam.srcRect != null && animParam.hasAmplifyAnimation()) {
            dragLayout.setAlpha(0);
        }
    }

    @Override
    protected void onDisplayModeChanged(boolean isFullscreen) {
        super.onDisplayModeChanged(isFullscreen);
        // The fullscreen window flag is cleared after each display mode change, on Lollipop and
        // later only.
        clearFullscreenFlag();
    }

    private void clearFullscreenFlag() {
        Window window = getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // During a transition, back is ignored; the animation's end or cancel handler resets
        // animating.
        if (animating) {
            return;
        }

        // Fragment已处理返回
        if (pageFragment != null && pageFragment.handleBackPressed()) {
            return;
        }

        // With a shrink animation, back starts the exit transition instead of finishing directly;
        // the exit's onEventFinished then calls finish.
        if (animParam != null && animParam.hasShrinkAnimation()) {
            postTransition(273);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();

        // overridePendingTransition(0, 0) after finishing turns off the system window animation
        // when the page has already shrunk back by itself.
        if (animParam != null && animParam.hasShrinkAnimation()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 在页面销毁时，删除Store中的数据
        if (animParam instanceof InvokerDataListParam) {
            String dataKey = ((InvokerDataListParam)animParam).dataKey;
            if (!TextUtils.isEmpty(dataKey)) {
                ListDataStore.getInstance().remove(dataKey);
            }
        }
    }

    /** 设置下滑关闭的拖动监听 */
    private void setupDragListener() {
        if (dragLayout == null) {
            return;
        }
        dragLayout.setDragListener(new DragListener() {
            @Override
            public void onDragStart() {
                PlayVideoActivity.this.onDragStart();
            }

            @Override
            public void onDragRelease() {
                PlayVideoActivity.this.onDragRelease();
            }

            @Override
            public void onDragSettle() {
                PlayVideoActivity.this.onDragSettle();
            }

            @Override
            public void onDragProgress(float verticalProgress) {
                // 进度放大4倍，最大为1
                float progress = verticalProgress * 4;
                // E.g. raw 0.1 becomes 0.4; any raw value from 0.25 up maps to 1.
                if (progress > 1) {
                    progress = 1f;
                }
                PlayVideoActivity.this.onDragProgress(progress);
            }

            @Override
            public void onDragCaptured(final DraggableLayout draggableLayout, final View draggingView,
                    final int pointX, final int pointY) {
                // A captured drag is treated as an exit: onPlayerEvent(273) runs first, so
                // subclass overrides can update srcRect before the target rectangle is picked.
                onPlayerEvent(273);
                if (pageFragment != null) {
                    pageFragment.onDragCaptured(draggableLayout, draggingView, pointX, pointY);
                }
                // Only feed and data-list params shrink back to a rectangle; other params, or
                // none, fall through to the DragListener base handling with the UI shown again.
                if (animParam instanceof InvokerFeedParam || animParam instanceof InvokerDataListParam) {
                    Rect shrinkRect;
                    if (animParam instanceof InvokerDataListParam) {
                        shrinkRect = new Rect();
                        String dataKey = ((InvokerDataListParam)animParam).dataKey;
                        if (!TextUtils.isEmpty(dataKey) && pageFragment != null
                                && pageFragment.getMediaPlayer() != null
                                && pageFragment.getMediaPlayer().getCurrentBean() != null) {
                            ListDataStore.getInstance().fillRect(dataKey, pageFragment.getMediaPlayer().getCurrentBean(),
                                    shrinkRect);
                        }
                        // An all-zero rect means the store had no position for the current bean,
                        // so the saved source rect is used.
                        if ((shrinkRect.left == 0) && (shrinkRect.top == 0) && (shrinkRect.right == 0) && (
                                shrinkRect.bottom == 0)) {
                            shrinkRect = animParam.srcRect;
                        }
                    } else {
                        shrinkRect = animParam.srcRect;
                    }
                    // With no rect at all, the layout closes at once with the UI made visible.
                    if (shrinkRect != null) {
                        // 动画回到列表中的原始位置后关闭
                        animateDragRelease(PlayVideoActivity.this, pointX, pointY, shrinkRect, draggingView,
                                draggableLayout);
                    } else {
                        setUiVisibility(true, true);
                        draggableLayout.close();
                    }
                } else {
                    setUiVisibility(true, true);
                    super.onDragCaptured(draggableLayout, draggingView, pointX, pointY);
                }
            }
        });
    }

    public void onDragStart() {
        if (pageFragment != null) {
            pageFragment.onDragStart();
        }
    }

    public void onDragRelease() {
        // Releasing a drag clears animating and reports an exit end to the transition callback, if
        // the param yields one.
        animating = false;
        final TransitionHelper.Callback callback = TransitionHelper.createCallback(animParam);
        if (callback != null) {
            callback.onEnd(PlayVideoActivity.this, 273);
        }
    }

    public void onDragSettle() {
        if (pageFragment != null) {
            pageFragment.onDragSettle();
        }
    }

    /** 拖动进度变化，背景随之变透明 */
    public void onDragProgress(final float progress) {
        // Background alpha falls linearly with the capped progress, while the fragment gets
        // progress × 5, e.g. 0.2 becomes 1.0.
        backgroundView.setAlpha(1 - progress);
        if (pageFragment != null) {
            pageFragment.onDragProgress(progress * 5);
        }
    }

    /** 关闭时播放动画 */
    protected void animateDragRelease(@NonNull final Activity activity, final int left, final int top,
            @NonNull final Rect rect, @NonNull final View view, @NonNull final DraggableLayout layout) {
        // Over 200 ms, linear, the view moves from the drag point to the rect's top-left, its
        // scale returns to 1, and its width and height resize to the rect's size.
        final AnimatorSet animatorSet = new AnimatorSet().setDuration(200);
        animatorSet.playTogether(AnimatorHelper.scaleX(view, view.getScaleX(), 1.f),
                AnimatorHelper.scaleY(view, view.getScaleY(), 1.f),
                AnimatorHelper.translateX(view, left, rect.left),
                AnimatorHelper.translateY(view, top, rect.top),
                AnimatorHelper.resizeWidth(activity, view, view.getMeasuredWidth(), rect.right - rect.left),
                AnimatorHelper.resizeHeight(activity, view, view.getMeasuredHeight(), rect.bottom - rect.top));
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout closes only after the animation, with the UI made visible first.
                setUiVisibility(true, true);
                if (layout != null) {
                    layout.close();
                }
            }
        });
        animatorSet.start();
    }

    public void setDragEnabled(boolean enabled) {
        if (dragLayout != null) {
            dragLayout.setEnabled(enabled);
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    /** 设置控制层可见性 */
    public void setControlVisibility(int visibility) {
        // Each control accessor walks fragment, then current child, then control view, and does
        // nothing or returns null when any link is missing.
        if (pageFragment != null && pageFragment.getCurrentFragment() != null
                && pageFragment.getCurrentFragment().getControlView() != null) {
            pageFragment.getCurrentFragment().getControlView().setVisibility(visibility);
        }
    }

    /** 设置控制层透明度 */
    public void setControlAlpha(float alpha) {
        if (pageFragment != null && pageFragment.getCurrentFragment() != null
                && pageFragment.getCurrentFragment().getControlView() != null) {
            pageFragment.getCurrentFragment().getControlView().setAlpha(alpha);
        }
    }

    /** 获取控制层View */
    public View getControlView() {
        if (pageFragment != null && pageFragment.getCurrentFragment() != null
                && pageFragment.getCurrentFragment().getControlView() != null) {
            return pageFragment.getCurrentFragment().getControlView();
        }
        return null;
    }

    public void setCoverImage(final Bitmap coverBitmap, final ImageView.ScaleType scaleType) {
        // A null bitmap leaves the current cover; a null scale type keeps the view's existing one.
        if (coverBitmap == null) {
            return;
        }
        if (pageFragment != null && pageFragment.getCurrentFragment() != null
                && pageFragment.getCurrentFragment().getCoverView() != null) {
            if (scaleType != null) {  //  预览图按位图拉伸类型
                pageFragment.getCurrentFragment().getCoverView().setScaleType(scaleType);
            }
            pageFragment.getCurrentFragment().getCoverView().setImageBitmap(coverBitmap);
        }
    }

    public void setSourceRect(Rect sourceRect) {
        // Replaces the rect that later transitions and the drag shrink fall back to; ignored
        // without animParam.
        if (animParam != null) {
            animParam.srcRect = sourceRect;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 首次获得焦点时开始进入动画
        if (hasFocus && !this.hasFocused) {
            this.hasFocused = true;
            // Enter needs all three: an anim param, a source rect and the amplify flag; otherwise
            // no enter animation starts.
            if (this.animParam != null && this.animParam.srcRect != null && this.animParam.hasAmplifyAnimation()) {
                postTransition(274);
            }
        }
    }

    /** 在布局完成后开始过渡动画 */
    protected void postTransition(final int event) {
        // Without a content frame there is nothing to animate, so even an enter request finishes
        // the page.
        if (contentFrame == null) {
            finish();
            return;
        }
        // Posting runs the start after pending work on the frame's queue; a page that has begun
        // finishing in the meantime skips it.
        contentFrame.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startTransition(event);
                }
            }
        });
    }

    /**
     * 过渡动画开始前调用
     *
     * @param event 273 退出，274 进入
     */
    protected void onPlayerEvent(final int event) {
        // The base version only hides the UI on exit; enter needs nothing before the animation.
        if (event == 273) {
            setUiVisibility(false, false);
        }
    }

    /**
     * 过渡动画结束或取消后调用
     *
     * @param event 273 退出，274 进入
     */
    protected void onEventFinished(final int event) {
        // Exit ends by showing the UI again and finishing the page.
        if (event == 273) {
            setUiVisibility(true, true);
            finish();
            return;
        }
        // Enter ends with a fully opaque background and the control view fading in from 0 over
        // animDuration.
        if (backgroundView != null) {
            backgroundView.setAlpha(1);
        }
        View controlView = getControlView();
        if (controlView != null) {
            setControlAlpha(0f);
            ObjectAnimator objectAnimator = AnimatorHelper.alpha(controlView, 0f, 1, animDuration);
            objectAnimator.start();
        } else {
            setControlAlpha(1f);
        }
        // 显示控制层
        setControlVisibility(View.VISIBLE);
    }

    /**
     * 控件都就绪时开始过渡动画，否则退出时直接关闭
     *
     * @param event 273 退出，274 进入
     */
    private void startTransition(final int event) {
        // Any missing piece aborts: exit still closes the page, while enter just returns.
        if (contentFrame == null || animParam == null || dragLayout == null || backgroundView == null) {
            if (event == 273) {
                finish();
            }
            return;
        }

        // Order: the subclass hook first, then the flag that blocks back, then the layout is made
        // visible and the controls are hidden for the duration; the frame's measured size serves
        // as the full-screen end of the animation.
        onPlayerEvent(event);
        animating = true;
        dragLayout.setAlpha(1);
        setControlVisibility(View.INVISIBLE);
        runTransition(event, contentFrame, animParam, contentFrame.getMeasuredWidth(), contentFrame.getMeasuredHeight());
    }

    /**
     * 在内容容器和列表中的源区域之间做位移、缩放和背景透明度动画
     *
     * @param event        273 退出，274 进入
     * @param view         做动画的内容容器
     * @param param        过渡动画参数
     * @param screenWidth  容器宽度
     * @param screenHeight 容器高度
     */
    private void runTransition(final int event, @NonNull final View view, @NonNull final InvokerAnimParam param,
            int screenWidth, int screenHeight) {
        Rect shrinkRect;
        // Same rectangle choice as the drag path, except the fallback copies srcRect into a new
        // Rect.
        if (param instanceof InvokerDataListParam) {
            shrinkRect = new Rect();
            String dataKey = ((InvokerDataListParam)param).dataKey;
            if (!TextUtils.isEmpty(dataKey) && pageFragment != null && pageFragment.getMediaPlayer() != null
                    && pageFragment.getMediaPlayer().getCurrentBean() != null) {
                ListDataStore.getInstance().fillRect(dataKey, pageFragment.getMediaPlayer().getCurrentBean(),
                        shrinkRect);
            }
            if ((shrinkRect.left == 0) && (shrinkRect.top == 0) && (shrinkRect.right == 0) && (shrinkRect.bottom == 0)) {
                shrinkRect = new Rect(param.srcRect);
            }
        } else {
            shrinkRect = new Rect(param.srcRect);
        }
        // Target size from the rect, e.g. (100, 200, 400, 700) gives 300 × 500.
        final int resWidth = shrinkRect.right - shrinkRect.left;
        final int resHeight = shrinkRect.bottom - shrinkRect.top;
        // Placeholder 0→1 animator; on exit with a control view it is replaced by the control
        // fade.
        ValueAnimator viewAnimator = ValueAnimator.ofFloat(0f, 1f);
        float fromAlpha = 1f;
        float toAlpha = 0f;
        int fromX;
        int toX;
        int fromY;
        int toY;
        int fromWidth;
        int toWidth;
        int fromHeight;
        int toHeight;
        BaseInterpolator interpolator;
        long duration;
        long startDelay;
        // Exit runs linearly for 200 ms from the origin and full size to the rect, with the
        // background going from 1 to 0.
        if (event == 273) {
            fromX = 0;
            fromY = 0;
            toX = shrinkRect.left;
            toY = shrinkRect.top;
            interpolator = new LinearInterpolator();
            duration = 200;

            // 先渐隐控制层，其余动画延后开始
            View controlView = getControlView();
            // The control fade (1→0 over animDuration) starts at once while every other animator
            // waits animDuration, so movement begins after the controls fade; the controls are
            // made VISIBLE again because startTransition hid them.
            if (controlView != null) {
                startDelay = animDuration;
                viewAnimator = AnimatorHelper.alpha(controlView, 1f, 0f, animDuration);
                setControlAlpha(0f);
                setControlVisibility(View.VISIBLE);
            } else {
                startDelay = 0;
            }
            fromWidth = screenWidth;
            toWidth = resWidth;
            fromHeight = screenHeight;
            toHeight = resHeight;
        } else {
            // Enter runs for 300 ms from the rect to the origin and full size, with an overshoot
            // of tension 1.5 and the background going from 0 to 1.
            fromX = shrinkRect.left;
            fromY = shrinkRect.top;
            toX = 0;
            toY = 0;
            interpolator = new OvershootInterpolator(1.5f);
            duration = 300;
            fromAlpha = 0f;
            toAlpha = 1f;
            startDelay = 0;
            fromWidth = resWidth;
            toWidth = screenWidth;
            fromHeight = resHeight;
            toHeight = screenHeight;
        }
        // Set before the start so the first frame already shows the starting alpha.
        backgroundView.setAlpha(fromAlpha);

        final TransitionHelper.Callback callback = TransitionHelper.createCallback(param);
        final AnimatorSet animatorSet = new AnimatorSet();
        // End and cancel both clear animating and run onEventFinished, so a cancelled exit still
        // finishes the page.
        final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart(PlayVideoActivity.this, event);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (callback != null) {
                    callback.onEnd(PlayVideoActivity.this, event);
                }
                onEventFinished(event);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                if (callback != null) {
                    callback.onCancel(PlayVideoActivity.this, event);
                }
                onEventFinished(event);
            }
        };

        // 源区域宽大于高时只做位移，否则同时改变宽高
        if (resWidth > resHeight) {
            // Here the view keeps its size; e.g. a 400 × 300 rect only moves the view's top-left
            // corner to the rect's.
            animatorSet.playTogether(
                    AnimatorHelper.translateX(view, fromX, toX, duration, startDelay),
                    AnimatorHelper.translateY(view, fromY, toY, duration, startDelay),
                    AnimatorHelper.alpha(backgroundView, fromAlpha, toAlpha, duration, startDelay),
                    viewAnimator
            );
        } else {
            animatorSet.playTogether(
                    AnimatorHelper.translateX(view, fromX, toX, duration, startDelay),
                    AnimatorHelper.translateY(view, fromY, toY, duration, startDelay),
                    AnimatorHelper.resizeWidth(this, view, fromWidth, toWidth, duration, startDelay),
                    AnimatorHelper.resizeHeight(this, view, fromHeight, toHeight, duration, startDelay),
                    AnimatorHelper.alpha(backgroundView, fromAlpha, toAlpha, duration, startDelay),
                    viewAnimator
            );
        }
        // An interpolator set on the AnimatorSet applies to each child animator.
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    public void setUiVisibility(boolean isVisible, boolean isAnimate) {
        // The visibility state lives in PlayerManager, not in this activity.
        PlayerManager.setUiVisibility(isVisible, isAnimate);
    }

    @NonNull
    @Override
    public String getPageTag() {
        return null;
    }

    @NonNull
    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-back is off; closing by gesture goes through the DraggableLayout instead.
        return false;
    }
}
