/*
 * Process-wide singleton that shows onboarding overlays: a like guide, and a first guide followed
 * by a danmaku guide. Each show call inflates bbq_view_guide onto the activity's decor view, dims
 * a background view and plays Lottie animations. fadeGuide then fades the background to 0 and
 * removes the overlay. Shown flags are loaded from one preferences file when the instance is
 * built, and each mark method updates both the field and the file, so a marked guide is skipped by
 * later show calls. guideShowCount tracks overlays on screen, and the shared dismissListener is
 * called on every removal and every skipped show.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.base.AppContext;
import com.bilibili.bbq.baseui.widget.GuideLayout;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

public class GuideManager {
    /**
     * Volatile works with the double-checked lock in getInstance, so a thread that reads a
     * non-null instance sees it fully constructed.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile GuideManager instance;

    private DismissListener dismissListener;
    /**
     * Raised once by each show call that passes its shouldShow check and lowered once per overlay
     * removal in fadeGuide. For example, two overlays give 2; the first removal leaves 1 and keeps
     * dismissListener, and the second leaves 0 and clears it.
     */
    private int guideShowCount = 0;
    private boolean hasShownNewGuide = false;
    private boolean hasShownDanmakuGuide = false;
    private boolean hasShownAttentionGuide = false;
    private boolean hasShownShareGuide = false;
    private boolean hasShownLikeGuide = false;

    private GuideManager() {
        // Flags are read once here; the should-show checks read only these fields, so a preference
        // changed elsewhere after construction has no effect until the process starts again.
        hasShownNewGuide = getPreferences(AppContext.getAppContext()).getBoolean("settings_has_show_new_guide", false);
        hasShownDanmakuGuide = getPreferences(AppContext.getAppContext()).getBoolean("settings_has_show_danmuku_guide", false);
        hasShownAttentionGuide = getPreferences(AppContext.getAppContext()).getBoolean("attention_guide", false);
        hasShownShareGuide = getPreferences(AppContext.getAppContext()).getBoolean("share_guide", false);
        hasShownLikeGuide = getPreferences(AppContext.getAppContext()).getBoolean("settings_has_show_like_guide", false);
    }

    /**
     * Checks without locking first, then again under the class lock, so at most one instance is
     * built.
     */
    public static GuideManager getInstance() {
        if (instance == null) {
            synchronized (GuideManager.class) {
                if (instance == null) {
                    instance = new GuideManager();
                }
            }
        }
        return instance;
    }

    public interface GuideCallback {
        void onDismiss();
        void onCancel();
    }

    /**
     * 显示点赞引导动画
     * @param activity 当前Activity
     */
    public void showLikeGuide(Activity activity) {
        // An already-shown guide still calls dismissListener at once, so a caller waiting for the
        // dismissal moves on; guideShowCount is not touched on this path.
        if (!shouldShowLikeGuide()) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return;
        }
        ++guideShowCount;
        // The overlay goes straight onto the decor view with MATCH_PARENT params, covering the
        // whole window above the content.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        @SuppressLint("InflateParams") final GuideLayout guideLayout = (GuideLayout) LayoutInflater.from(activity)
                                                                                                   .inflate(R.layout.bbq_view_guide, null);
        final LottieAnimationView likeGuide = guideLayout.findViewById(R.id.like_guide);
        final View background = guideLayout.findViewById(R.id.background);
        likeGuide.setVisibility(View.VISIBLE);

        // A tap stops a running like animation and hides it, and it always logs a click event.
        guideLayout.setListener(() -> onLikeGuideClick(likeGuide));

        // End, cancel and a failed load fade the background to 0 and remove the overlay.
        likeGuide.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeGuide(decorView, guideLayout, background, 0f, false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fadeGuide(decorView, guideLayout, background, 0f, false);
            }
        });
        likeGuide.setFailureListener(throwable -> {
            onLikeGuideFailure(throwable);
            fadeGuide(decorView, guideLayout, background, 0f, false);
        });

        guideLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        decorView.addView(guideLayout);

        // showLikeGuideAnimation is the step that marks the like guide shown, dims the background
        // and starts playback.
        if (shouldShowLikeGuide()) {
            showLikeGuideAnimation(decorView, guideLayout, background, likeGuide);
        }
    }

    /**
     * 点赞引导被点击
     */
    private static void onLikeGuideClick(LottieAnimationView likeGuide) {
        if (likeGuide != null && likeGuide.isAnimating()) {
            likeGuide.cancelAnimation();
            likeGuide.setVisibility(View.INVISIBLE);
        }
        // arg6 value 3 stands for the like guide, next to the 1 and 2 that onGuideClicked sends
        // for the first and danmaku guides.
        TrackEvent event = new TrackEvent.Builder()
                .setEventId("bbq.rcmd.entrance.guide.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(2)
                .withArg6(3)
                .build();
        event.send();
    }

    /**
     * 点赞引导出错
     */
    private static void onLikeGuideFailure(Throwable throwable) {
    }

    /**
     * 显示引导
     */
    @SuppressLint("InflateParams")
    public void showGuide(Activity activity, int attentionContainerBottomMargin) {
        // The pair is skipped, with an immediate dismissListener call, only when both the first
        // guide and the danmaku guide are already marked.
        if (!shouldShowNewGuide() && !shouldShowDanmakuGuide()) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return;
        }
        ++guideShowCount;
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        @SuppressLint("InflateParams") final GuideLayout guideLayout = (GuideLayout) LayoutInflater.from(activity)
                                                                                                   .inflate(R.layout.bbq_view_guide, null);
        final LottieAnimationView firstGuide = guideLayout.findViewById(R.id.first_guide);
        final LottieAnimationView secondGuide = guideLayout.findViewById(R.id.second_guide);
        final LottieAnimationView danmakuGuide = guideLayout.findViewById(R.id.danmaku_guide);
        final View backgroundTop = guideLayout.findViewById(R.id.background_top);
        final View backgroundMid = guideLayout.findViewById(R.id.background_mid);
        final View backgroundBottom = guideLayout.findViewById(R.id.background_bottom);
        danmakuGuide.setVisibility(View.VISIBLE);
        secondGuide.setVisibility(View.GONE);
        firstGuide.setVisibility(View.VISIBLE);
        final View background = guideLayout.findViewById(R.id.background);

        ViewGroup.LayoutParams topLayoutParams = backgroundTop.getLayoutParams();
        // The top band is 60 dp, or 80 dp with a notch. The danmaku guide sits 140 dp below it, so
        // its top margin is 200 dp, or 220 dp with a notch.
        int topHeight = 60;
        if (StatusBarHelper.hasNotch(activity.getWindow())) {
            topHeight = 80;
        }
        topLayoutParams.height = DensityUtils.dp2px(activity, topHeight);
        backgroundTop.setLayoutParams(topLayoutParams);

        FrameLayout.LayoutParams danmakuLayoutParams = (FrameLayout.LayoutParams) danmakuGuide.getLayoutParams();
        danmakuLayoutParams.topMargin = DensityUtils.dp2px(activity, topHeight + 140);
        danmakuGuide.setLayoutParams(danmakuLayoutParams);

        FrameLayout.LayoutParams secondLayoutParams = (FrameLayout.LayoutParams) secondGuide.getLayoutParams();
        // The left margin is converted from 12 dp, while attentionContainerBottomMargin is applied
        // as a pixel value as given.
        secondLayoutParams.setMargins(DensityUtils.dp2px(activity, 12f), 0, 0, attentionContainerBottomMargin);
        secondGuide.setLayoutParams(secondLayoutParams);

        // Taps go to onGuideClicked, which acts on whichever of the two guides is animating at
        // that moment.
        guideLayout.setListener(() -> onGuideClicked(firstGuide, danmakuGuide, backgroundTop, backgroundMid, backgroundBottom));

        // On end, the background dims to 0.9 without removal and the danmaku guide follows. On
        // cancel or a failed load, only the danmaku guide starts. Removal happens only through the
        // danmaku guide's end, cancel or failed load.
        firstGuide.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeGuide(decorView, guideLayout, background, 0.9f, true);
                playDanmakuGuideAnimation(background, backgroundTop, backgroundMid, backgroundBottom, danmakuGuide);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                playDanmakuGuideAnimation(background, backgroundTop, backgroundMid, backgroundBottom, danmakuGuide);
            }
        });
        firstGuide.setFailureListener(throwable -> {
            onNewGuideFailure(throwable);
            playDanmakuGuideAnimation(background, backgroundTop, backgroundMid, backgroundBottom, danmakuGuide);
        });

        danmakuGuide.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                fadeGuide(decorView, guideLayout, background, 0f, false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeGuide(decorView, guideLayout, background, 0f, false);
            }
        });
        danmakuGuide.setFailureListener(throwable -> {
            onDanmakuGuideFailure(throwable);
            fadeGuide(decorView, guideLayout, background, 0f, false);
        });

        guideLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        decorView.addView(guideLayout);

        // Once the first guide plays, its listeners always start the danmaku guide, even when that
        // guide was already marked shown. The else branch covers the case where only the danmaku
        // guide is still unshown.
        if (shouldShowNewGuide()) {
            showNewGuideAnimation(decorView, guideLayout, background, firstGuide);
        } else if (shouldShowDanmakuGuide()) {
            playDanmakuGuideAnimation(background, backgroundTop, backgroundMid, backgroundBottom, danmakuGuide);
        }
    }

    /**
     * 引导被点击
     */
    private void onGuideClicked(LottieAnimationView firstGuide, LottieAnimationView danmakuGuide,
                                View backgroundTop, View backgroundMid, View backgroundBottom) {
        // clickedGuide is 1 when the first-guide branch ran and 2 when the danmaku branch ran. At 0
        // no event is sent.
        int clickedGuide = 0;
        // The first guide takes precedence when both report animating. A tap while neither is
        // animating does nothing and logs nothing.
        if (firstGuide != null && firstGuide.isAnimating()) {
            firstGuide.cancelAnimation();
            firstGuide.setVisibility(View.INVISIBLE);
            clickedGuide = 1;
        } else if (danmakuGuide != null && danmakuGuide.isAnimating()) {
            // This fades the bands and the danmaku view and cancels its animation, but leaves the
            // background as it is.
            hideGuideAnimation(backgroundTop, backgroundMid, backgroundBottom, danmakuGuide);
            clickedGuide = 2;
        }
        if (clickedGuide > 0) {
            TrackEvent event = new TrackEvent.Builder()
                    .setEventId("bbq.rcmd.entrance.guide.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(2)
                    .withArg6(clickedGuide)
                    .build();
            event.send();
        }
    }

    private void onNewGuideFailure(Throwable throwable) {
    }

    private void onDanmakuGuideFailure(Throwable throwable) {
    }

    /**
     * 展示新的引导动画
     */
    private void showNewGuideAnimation(ViewGroup container, View layout, View background, LottieAnimationView animationView) {
        // The guide is marked before it plays, so it counts as shown once started, even if it
        // never finishes.
        markNewGuideShown();
        TrackEvent event = new TrackEvent.Builder()
                .setEventId("bbq.rcmd.entrance.guide.show")
                .setType(EventType.EVENT_TYPE_SHOW)
                .withArg5(1)
                .build();
        event.send();
        // With start=true this only dims the background to 0.5 over 300 ms; nothing is removed
        // here.
        fadeGuide(container, layout, background, 0.5f, true);
        // Playback begins 200 ms later, while the 300 ms dim is still running.
        animationView.postDelayed(() -> {
            animationView.playAnimation();
        }, 200L);
    }

    /**
     * 展示点赞引导动画
     *
     * @param container 引导容器
     * @param layout 布局
     * @param background 背景View
     * @param animationView lottie动画View
     */
    private void showLikeGuideAnimation(ViewGroup container, View layout, View background, LottieAnimationView animationView) {
        markLikeGuideShown();
        fadeGuide(container, layout, background, 0.5f, true);
        // A repeat count of 2 plays the animation three times, and onAnimationEnd, which leads to
        // removal, fires after the last run.
        animationView.setRepeatCount(2);
        animationView.postDelayed(() -> {
            animationView.playAnimation();
        }, 200L);
        TrackEvent event = new TrackEvent.Builder()
                .setEventId("bbq.rcmd.entrance.guide.show")
                .setType(EventType.EVENT_TYPE_SHOW)
                .withArg5(3)
                .build();
        event.send();
    }

    /**
     * 是否需要显示新引导
     *
     * @return true 显示 false 不显示
     */
    public boolean shouldShowNewGuide() {

        return !hasShownNewGuide;
    }

    /**
     * 是否需要显示弹幕引导
     * @return true 显示 false 不显示
     */
    public boolean shouldShowDanmakuGuide() {
        return !hasShownDanmakuGuide;
    }

    /**
     * 是否需要显示点赞引导
     * @return true 显示 false 不显示
     */
    public boolean shouldShowLikeGuide() {
        return !hasShownLikeGuide;
    }

    /**
     * 是否需要显示引导
     */
    public boolean shouldShowAnyGuide() {
        // The like guide is not counted here.
        return shouldShowNewGuide() || shouldShowDanmakuGuide();
    }

    /**
     * 标记新引导已被显示过
     */
    public void markNewGuideShown() {
        hasShownNewGuide = true;
        // The field is set before the asynchronous apply, so checks in this process see the change
        // at once.
        getPreferences(AppContext.getAppContext()).edit().putBoolean("settings_has_show_new_guide", true).apply();
    }

    /**
     * 标记点赞引导已显示
     */
    public void markLikeGuideShown() {
        hasShownLikeGuide = true;
        getPreferences(AppContext.getAppContext()).edit().putBoolean("settings_has_show_like_guide", true).apply();
    }


    /**
     * 标记弹幕引导已显示
     */
    public void markDanmakuGuideShown() {
        hasShownDanmakuGuide = true;
        getPreferences(AppContext.getAppContext()).edit().putBoolean("settings_has_show_danmuku_guide", true).apply();
    }

    /**
     * 展示弹幕发射引导动画
     *
     * @param background 背景View
     */
    public void playDanmakuGuideAnimation(View background, View backgroundTop, View backgroundMid, View backgroundBottom, LottieAnimationView danmakuGuide) {
        // Does not check shouldShowDanmakuGuide itself. It marks the guide, makes the background
        // fully opaque, sets the top and bottom bands to 0.7 and the middle band to 0, each over
        // 300 ms, then shows and plays the danmaku animation.
        markDanmakuGuideShown();
        background.animate().setDuration(300).alpha(1f).start();
        backgroundTop.animate().setDuration(300).alpha(0.7f).start();
        backgroundBottom.animate().setDuration(300).alpha(0.7f).start();
        backgroundMid.animate().setDuration(300).alpha(0f).start();

        danmakuGuide.setVisibility(View.VISIBLE);
        danmakuGuide.playAnimation();

        TrackEvent event = new TrackEvent.Builder()
                .setEventId("bbq.rcmd.entrance.guide.show")
                .setType(EventType.EVENT_TYPE_SHOW)
                .withArg5(2)
                .build();
        event.send();
    }

    /**
     * 隐藏引导动画
     */
    public void hideGuideAnimation(View backgroundTop, View backgroundMid, View backgroundBottom, LottieAnimationView danmakuGuide) {
        // Only the bands and the danmaku view fade out here; the background and the overlay itself
        // are left in place.
        backgroundTop.animate().setDuration(300).alpha(0f).start();
        backgroundBottom.animate().setDuration(300).alpha(0f).start();
        backgroundMid.animate().setDuration(300).alpha(0f).start();
        danmakuGuide.animate().setDuration(300).alpha(0f).start();
        danmakuGuide.cancelAnimation();
    }

    /**
     * 设置最新的分享类型
     * @param shareType 分享类型
     */
    public void setLatestShareType(int shareType) {
        // Stored in the same settings file as the guide flags; getLatestShareType returns 0 when
        // nothing has been stored.
        getPreferences(AppContext.getAppContext()).edit().putInt("latest_share_type", shareType).apply();
    }

    /**
     * 获取最新的分享类型
     * @return 分享类型
     */
    public int getLatestShareType() {
        return getPreferences(AppContext.getAppContext()).getInt("latest_share_type", 0);
    }

    /**
     * 设置引导隐藏监听
     */
    public void setDismissListener(DismissListener dismissListener) {
        // One listener is shared by every overlay, and a show call that is skipped also calls it.
        this.dismissListener = dismissListener;
    }

    public DismissListener getDismissListener() {
        return dismissListener;
    }

    /**
     * 隐藏引导界面
     */
    private void fadeGuide(ViewGroup container, View layout, View background, float alpha, boolean start) {
        // With start=true the background only animates to alpha over 300 ms and the method
        // returns. With start=false, the end of the fade calls dismissListener, removes layout
        // from container and lowers guideShowCount, and it drops the listener when the count
        // reaches zero.
        if (start) {
            background.animate().setDuration(300).alpha(alpha).start();
            return;
        }
        background.animate().setDuration(300).alpha(alpha).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (container != null) {
                    container.removeView(layout);
                }
                // The listener is called before the count check, so it fires on every removal, not
                // only the last one.
                --guideShowCount;
                if (guideShowCount == 0) {
                    dismissListener = null;
                }
            }
        }).start();
    }

    /**
     * 获取shared_preference
     *
     * @param context 上下文
     * @return SharePreference
     */
    private SharedPreferences getPreferences(Context context) {
        // All guide flags and the latest share type live in this one preferences file, reached
        // through PreferenceHelper.
        return PreferenceHelper.getPreferences(context, "xpref_name_settings");
    }
}
