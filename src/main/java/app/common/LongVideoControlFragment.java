/*
 * Drives the overlay controls of a long-video player hosted by a parent LongVideoFragment: author
 * info and follow button, title, play/pause, a progress bar with a floating time label, and a
 * fullscreen button. initViews caches the views, onActivityCreated wires listeners only when the
 * arguments carry "longVideoParams", and setPageBean supplies the page data that the follow,
 * layout and fullscreen logic read later. onPlayProgress pushes the playback position in, but
 * skips the bar while a drag has set tracking; the drag's seek is sent on release. Root taps
 * toggle controlsHidden, orientation changes swap portrait and landscape layout rules, and follow
 * taps go through FollowPresenter and come back to onResult.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.commons.data.longvideo.BiliPageInfoBean;
import com.bilibili.bbq.jplayer.longvideo.LongVideoFragment;
import com.bilibili.bbq.jplayer.longvideo.bean.AuthorBean;
import com.bilibili.bbq.jplayer.longvideo.bean.BiliPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerLongVideoParam;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.ViewAnimations;
import com.bilibili.lib.router.Router;

/**
 * 长视频控制面板
 */
public class LongVideoControlFragment extends PresenterFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PageLoadCallbacks.PageLoadListener {

    /**
     * Portrait top margin of the back icon, recorded by adjustTopMargin after any extra offset and
     * restored by applyPortraitLayout; it stays 0 until that posted task has run.
     */
    private int defaultTopMargin = 0;

    private View rootView;
    private View headerView;
    private View backIcon;
    private ImageView followTipsView;
    private View userInfoWrapper;
    private AuthAvatarView avatarView;
    private TextView nameView;
    private LottieAnimationView followLottieView;
    private TextView descriptionView;
    private AppCompatSeekBar progressSeekBar;
    private TextView progressInfoView;
    private View footerView;
    private View controllerWrapper;
    private ImageView controllerIcon;
    private TextView progressView;
    private ImageView fullscreenIcon;
    private View layerView;

    /**
     * Only checked for presence in onActivityCreated; when the argument is missing, no listeners,
     * thumbs or posted layout tasks are set up.
     */
    private InvokerLongVideoParam playerParams;
    /**
     * Thumb drawables swapped by the tracking callbacks: the big one while a drag is in progress,
     * the normal one after release.
     */
    private Drawable seekThumbNormal;
    private Drawable seekThumbBig;

    /**
     * Screen width captured once in onActivityCreated, or 0 if there was no context; computeSeekX
     * adds it to the label's right limit in landscape.
     */
    private int screenWidth;

    /**
     * Last positive duration reported to onPlayProgress, in the units formatMillis and seekTo
     * take; it turns a bar value into a time, and while it is still 0 every seek target is 0.
     */
    private long duration = 0;
    /**
     * True while the panel is hidden by a root tap; updateDescriptionVisibility refuses to reveal
     * the description while it is set.
     */
    private boolean controlsHidden = false;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; onPlayProgress leaves the bar alone
     * meanwhile so playback reports don't pull the thumb away from the user's finger.
     */
    private boolean tracking = false;

    /**
     * Page data from setPageBean; source of the author id and follow state used by the follow
     * path, and of the dimension used by isVerticalVideo.
     */
    private BiliPageBean pageBean;

    @Override
    protected BasePresenter createPresenter() {
        // Goes through newPresenter, and onFollowClick casts the presenter back to
        // FollowPresenter, so that is the type this must yield.
        return newPresenter();
    }

    protected FollowPresenter<PageLoadCallbacks.PageLoadListener> newPresenter() {
        // Passing this makes the fragment the presenter's view, so follow results reach onResult
        // and are filtered through isShowing.
        return new FollowPresenter<>(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_control_panel_long_video;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // Caches the panel views once; later methods null-check most of them because public entry
        // points such as setPageBean can be called before this has run.
        rootView = view;
        headerView = view.findViewById(R.id.v_header);
        footerView = view.findViewById(R.id.v_footer);
        backIcon = view.findViewById(R.id.back_icon);
        followTipsView = view.findViewById(R.id.iv_follow_tips);
        userInfoWrapper = view.findViewById(R.id.user_info_wrapper);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        followLottieView = view.findViewById(R.id.lottie_follow);
        descriptionView = view.findViewById(R.id.tv_video_description);
        progressSeekBar = view.findViewById(R.id.psb_video_progress);
        progressInfoView = view.findViewById(R.id.tv_progress_info);
        controllerWrapper = view.findViewById(R.id.controller_wrapper);
        controllerIcon = view.findViewById(R.id.iv_video_controller);
        progressView = view.findViewById(R.id.tv_video_progress);
        fullscreenIcon = view.findViewById(R.id.iv_x_screen);
        layerView = view.findViewById(R.id.v_layer);
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, or without the "longVideoParams" parcelable, the method stops here
        // and none of the listeners, post tasks or thumb drawables below are installed.
        if (null == args) {
            return;
        }

        playerParams = args.getParcelable("longVideoParams");
        if (playerParams == null) {
            return;
        }

        Context context = getContext();
        if (null != context) {
            screenWidth = DensityUtils.getScreenWidth(context);
        }

        // Both run through post so they execute after the pending layout pass; read now, the
        // wrapper's width and the back icon's final margins might not be available yet.
        userInfoWrapper.post(this::applyInfoWidth);
        rootView.post(this::adjustTopMargin);

        // All five views share this fragment as listener and onClick tells them apart by view id,
        // so the root layout must carry R.id.root for taps to toggle the controls.
        rootView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        followLottieView.setOnClickListener(this);
        controllerIcon.setOnClickListener(this);
        fullscreenIcon.setOnClickListener(this);
        layerView.setOnClickListener(v -> onLayerClick(v));
        // Drags on the bar arrive in onProgressChanged and in the start and stop tracking
        // callbacks.
        progressSeekBar.setOnSeekBarChangeListener(this);

        seekThumbNormal = getResources().getDrawable(R.drawable.bbq_seekbar_thumb);
        seekThumbBig = getResources().getDrawable(R.drawable.bbq_seekbar_thumb_big);
    }

    private static void onLayerClick(View view) {}

    private void applyInfoWidth() {
        // Hands the wrapper's laid-out width to the onWidthChanged hook; it is called once, from
        // the post in onActivityCreated.
        onWidthChanged(userInfoWrapper.getWidth());
    }

    /**
     * Hook with no behaviour here; receives the user-info wrapper's width after layout.
     */
    protected void onWidthChanged(int width) {}

    /**
     * Adds 20dp to the back icon's top margin when WindowUtils.needsExtraTopMargin says the window
     * needs it, then stores the resulting margin, raised or not, as defaultTopMargin. Landscape
     * overwrites the margin with a fixed 9dp, so this stored value is what lets portrait return to
     * the right place.
     */
    private void adjustTopMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
        if (params == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity.getWindow() != null && WindowUtils.needsExtraTopMargin(activity.getWindow())) {
            params.topMargin += DensityUtils.dpToPx(getContext(), 20f);
            backIcon.setLayoutParams(params);
        }
        defaultTopMargin = params.topMargin;
    }

    public void setPageBean(BiliPageBean pageBean) {
        // If the views are not bound yet the whole call is ignored, including storing pageBean, so
        // the data must be set again after initViews.
        if (userInfoWrapper == null || nameView == null || avatarView == null || descriptionView == null) return;

        this.pageBean = pageBean;
        if (pageBean != null) {
            setAuthorInfo(pageBean.author);
            setTitle(pageBean.page);
            updateFullscreenIconLayout();
            // May start the one-time follow tip animation.
            showFollowTips();
        } else {
            // A null page hides the author info, the title and the fullscreen button.
            userInfoWrapper.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            fullscreenIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onResult(final boolean uiFollowing, boolean isSuccess, String message) {
        // uiFollowing comes from FollowPresenter and is true for every modId except 5. On success
        // the new follow state is its inverse: the button animates and the cached followState
        // flips, which stops onFollowClick from requesting again. On failure, uiFollowing true
        // shows the fixed unfollow-failed text and false shows the helper's own error text.
        // Example: modId 3 gives uiFollowing true, so a success stores followState false.
        if (isSuccess) {
            // With showAnim true, updateFollowButton plays the follow animation without reading
            // the state argument.
            updateFollowButton(!uiFollowing, true);
            if (pageBean != null && pageBean.author != null) {
                pageBean.author.followState = !uiFollowing;
            }
        } else if (uiFollowing) {
            ToastUtils.show(getContext(), getContext().getString(R.string.unfollow_failed), Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(getContext(), message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 是否已脱离界面（未添加或 Activity 已销毁/结束）
     */
    @Override
    public boolean isShowing() {
        // Returns true when the fragment is unusable, and FollowPresenter delivers results only
        // while it is false. Activity.isDestroyed exists only from JELLY_BEAN_MR1, so older
        // releases check just attachment, activity presence and isFinishing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() :
                !isAdded() || getActivity() == null || getActivity().isFinishing();
    }


    /**
     * In landscape, requests portrait and returns true, even if there was no activity to ask; in
     * portrait, returns false without doing anything.
     */
    public boolean exitFullscreen() {
        if (isLandscapeMode()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return false;
    }

    /**
     * Hook with no behaviour here; onFollowClick calls it with true before opening the login page
     * and with false after sending a follow request.
     */
    protected void onLoginRequired(boolean value) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20753 is the same request code onFollowClick uses to open the login page; after a
        // successful login the parent LongVideoFragment reloads the video with loadVideo(false).
        if (requestCode == 20753 && resultCode == Activity.RESULT_OK) {
            Fragment parent = getParentFragment();
            if (parent instanceof LongVideoFragment) {
                ((LongVideoFragment) parent).loadVideo(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each branch rewrites the back icon margin, the user-info rules and margins, the
        // description and the progress layout, so the two can alternate any number of times; the
        // follow tip hidden in landscape is not brought back.
        if (isLandscape(newConfig)) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }
    }

    /**
     * A null configuration falls back to the current resources' configuration, and portrait is
     * assumed if that is missing too.
     */
    private int getOrientation(Configuration config) {
        if (config == null) {
            config = getResources().getConfiguration();
        }
        return config != null ? config.orientation : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Orientation from the current resources, for callers that have no new Configuration at hand.
     */
    private boolean isLandscapeMode() {
        return isLandscape((Configuration) null);
    }

    private boolean isLandscape(Configuration configuration) {
        return getOrientation(configuration) == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void applyLandscapeLayout() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // false here means the window gains FLAG_FULLSCREEN.
        setFullscreenFlag(false);

        if (backIcon != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
            if (params != null) {
                // Fixed 9dp in landscape; defaultTopMargin is left untouched for the return to
                // portrait.
                params.topMargin = DensityUtils.dpToPx(context, 9f);
                backIcon.setLayoutParams(params);
            }
        }

        // Set to GONE rather than INVISIBLE; showControls and hideControls only touch the tip when
        // it is not GONE, so it stays hidden from here on.
        if (followTipsView != null && followTipsView.getVisibility() != View.GONE) {
            followTipsView.setVisibility(View.GONE);
        }

        if (userInfoWrapper != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userInfoWrapper.getLayoutParams();
            if (params != null) {
                // Moves the user info from above the description to the top right corner, since
                // the description is hidden in landscape.
                params.removeRule(RelativeLayout.ABOVE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.TRUE);

                params.leftMargin = 0;
                params.topMargin = DensityUtils.dpToPx(context, 17f);
                params.rightMargin = DensityUtils.dpToPx(context, 20f);
                params.bottomMargin = 0;
            }
            userInfoWrapper.setLayoutParams(params);
        }

        if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
        }
        updateProgressLayout(true);
    }

    private void applyPortraitLayout() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // true here clears FLAG_FULLSCREEN, so the status bar returns.
        setFullscreenFlag(true);

        if (backIcon != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
            if (params != null) {
                // Restores the margin recorded by adjustTopMargin, including any extra 20dp it
                // added.
                params.topMargin = defaultTopMargin;
                backIcon.setLayoutParams(params);
            }
        }

        if (userInfoWrapper != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userInfoWrapper.getLayoutParams();
            if (params != null) {
                // align to descriptionView
                params.addRule(RelativeLayout.ABOVE,
                        R.id.tv_video_description);
                // Undoes the landscape rule so that the ABOVE rule alone positions the wrapper;
                // leaving both in place would also pin it to the right edge.
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                params.leftMargin = DensityUtils.dpToPx(context, 12f);
                params.topMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = DensityUtils.dpToPx(context, 8f);
            }
            userInfoWrapper.setLayoutParams(params);
        }

        // false means portrait: the description is shown again if it has text and the controls are
        // not hidden.
        updateDescriptionVisibility(false);
        updateProgressLayout(false);
    }

    /**
     * true clears FLAG_FULLSCREEN and false adds it. Does nothing when the activity is gone or
     * finishing, or has no window.
     */
    private void setFullscreenFlag(boolean exitFullscreen) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        if (exitFullscreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void showFollowTips() {
        if (followTipsView == null) {
            return;
        }

        final Context context = getContext();
        if (context == null) {
            return;
        }

        final SharedPreferences prefs = SettingsPrefs.getSettingsPrefs(context);
        // Runs at most once per settings store: the flag is read and, if unset, written before any
        // animation starts, so the tip counts as shown even if its animation is cut short.
        if (prefs.getBoolean("long_video_follow_tips_show_state", false)) {
            return;
        }
        prefs.edit().putBoolean("long_video_follow_tips_show_state", true).apply();

        // Built first so that fadeIn's listener can start it. Whether it ends or is cancelled, the
        // tip finishes GONE, which also keeps showControls from bringing it back.
        final Animator fadeOut = ViewAnimations.fade(followTipsView, 1.0f, 0.0f, 300L, 5000L);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (followTipsView != null) {
                    followTipsView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                if (followTipsView != null) {
                    followTipsView.setVisibility(View.GONE);
                }
            }
        });

        // fadeOut starts when fadeIn ends or is cancelled, so the two play back to back and the
        // fade-out always runs.
        final Animator fadeIn = ViewAnimations.fade(followTipsView, 0.0f, 1.0f, 300L);
        fadeIn.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                if (followTipsView != null) {
                    // Alpha is forced to 0 before the view becomes visible, so it does not appear
                    // at full opacity before the first animation frame.
                    followTipsView.setAlpha(0);
                    followTipsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                fadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                fadeOut.start();
            }
        });
        fadeIn.start();
    }

    private void setTitle(BiliPageInfoBean bean) {
        if (descriptionView == null) {
            return;
        }
        // A missing page or an empty title hides the description and leaves its text unchanged.
        if (bean == null || TextUtils.isEmpty(bean.title)) {
            descriptionView.setVisibility(View.GONE);
            return;
        }
        descriptionView.setText(bean.title);
        descriptionView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the description is affected: its visibility is refreshed for the current orientation.
     */
    private void refreshProgressVisibility() {
        final boolean landscape = isLandscapeMode();
        updateDescriptionVisibility(landscape);
    }

    /**
     * Can only show the description, never hide it. It stays as it is in landscape, while the
     * controls are hidden, or when it has no text.
     */
    private void updateDescriptionVisibility(boolean landscape) {
        if (landscape) {
            // 横屏模式下不显示描述
            return;
        }

        if (controlsHidden) {
            // 处于隐藏性模式，直接返回，不进行后续操作
            return;
        }

        if (descriptionView != null && !TextUtils.isEmpty(descriptionView.getText())) {
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the page's dimension reports orientation 0; any missing link in the chain
     * counts as not vertical.
     */
    private boolean isVerticalVideo() {
        return pageBean != null
                && pageBean.page != null
                && pageBean.page.dimension != null
                && pageBean.page.dimension.orientation == 0;
    }

    /**
     * Sets the progress text's end constraint to 0 (parent) for vertical video and to -1 otherwise. The
     * fullscreen button is shown only for vertical video.
     */
    private void updateFullscreenIconLayout() {
        if (progressView == null || fullscreenIcon == null) {
            return;
        }
        // Runs from setPageBean with the new page; updateProgressLayout later sets the same
        // endToEnd from the screen orientation alone, so whichever ran last decides it.
        final boolean vertical = isVerticalVideo();
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressView.getLayoutParams();
        if (params != null) {
            if (vertical) {
                params.endToEnd = 0;
            } else {
                params.endToEnd = -1;
            }
        }
        progressView.setLayoutParams(params);
        fullscreenIcon.setVisibility(vertical ? View.VISIBLE : View.GONE);
    }

    /**
     * The end constraint is -1 in landscape and 0 (parent) in portrait, with an end margin of 20dp or 12dp. Visibility of
     * the fullscreen button changes only for vertical video, so for other video it stays GONE as
     * set in updateFullscreenIconLayout.
     */
    private void updateProgressLayout(boolean landscape) {
        if (progressView == null || fullscreenIcon == null) {
            return;
        }
        final ConstraintLayout.LayoutParams progressParams = (ConstraintLayout.LayoutParams) progressView.getLayoutParams();
        if (progressParams != null) {
            if (landscape) {
                progressParams.endToEnd = -1;
            } else {
                // parent
                progressParams.endToEnd = 0;
            }

            final Context context = getContext();
            if (context != null) {
                progressParams.setMarginEnd(DensityUtils.dpToPx(context, landscape ? 20 : 12));
            }
        }
        progressView.setLayoutParams(progressParams);

        // just show in portrait mode
        if (isVerticalVideo()) {
            fullscreenIcon.setVisibility(landscape ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Treats the page as usable only when the author has a nonzero mid, and shows a data-error
     * toast otherwise; onFollowClick uses this as its first guard.
     */
    public boolean checkPlayerData() {
        if (hasAuthor()) {
            return true;
        } else {
            ToastUtils.show(getContext(), R.string.j_player_data_error, Toast.LENGTH_SHORT);
        }
        return false;
    }

    public boolean hasAuthor() {
        return getAuthorMid() != 0;
    }

    /**
     * 0 stands for no author and also covers a null page or a null author; hasAuthor relies on
     * that.
     */
    private long getAuthorMid() {
        return pageBean != null && pageBean.author != null ? pageBean.author.mid : 0L;
    }

    /**
     * The player belongs to the parent fragment; outside a LongVideoFragment this is null, and
     * play toggling and seeking do nothing.
     */
    private AbstractPagePlayerView getPlayerController() {
        Fragment parent = getParentFragment();
        if (parent instanceof LongVideoFragment) {
            return ((LongVideoFragment) parent).getPlayer();
        }
        return null;
    }

    /**
     * Builds a new FollowAnimationController around the wrapper and the follow view on every call.
     * With showAnim the follow animation plays and userFollow is not read. Without it the button
     * is set directly: following clears the icon, shrinks the wrapper and hides the button; not
     * following restores the icon, grows the wrapper and shows the button.
     */
    private void updateFollowButton(boolean userFollow, boolean showAnim) {
        if (userInfoWrapper == null || followLottieView == null) {
            return;
        }
        FollowAnimationController controller = new FollowAnimationController(getContext(), userInfoWrapper, followLottieView);
        if (showAnim) {
            controller.playFollowAnimation();
        } else {
            if (userFollow) {
                followLottieView.setImageResource(0);
                controller.shrinkWrapper();
                followLottieView.setAlpha(0f);
                followLottieView.setVisibility(View.GONE);
            } else {
                followLottieView.setImageResource(R.drawable.bbq_ic_follow);
                controller.growWrapper();
                followLottieView.setAlpha(1.0f);
                followLottieView.setVisibility(View.VISIBLE);
            }
            // Asks for a new layout pass because the wrapper's size was changed without animation.
            userInfoWrapper.requestLayout();
        }
    }

    /**
     * Caches the duration only when it is positive and different, so a report of 0 keeps the last
     * known value. The time text always updates, but the bar is skipped while the user drags.
     * Example: percent 40, position 48000 and duration 120000 set the text to
     * formatMillis(48000)/formatMillis(120000) and the bar to 40.
     */
    public void onPlayProgress(int percent, long position, long duration) {
        if (duration > 0 && this.duration != duration) {
            this.duration = duration;
        }
        if (progressView != null) {
            progressView.setText(formatProgress(position, this.duration));
        }
        if (tracking) {
            return;
        }
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(percent);
        }
    }

    private void setAuthorInfo(AuthorBean author) {
        if (userInfoWrapper == null) {
            return;
        }
        if (author != null) {
            if (nameView != null) {
                // An empty or null uname becomes an empty string.
                nameView.setText(!TextUtils.isEmpty(author.uname) ? author.uname : "");
            }
            if (avatarView != null) {
                // The avatar URL is built by CoordinateFormatter for a 32dp square.
                final int headSize = DensityUtils.dpToPx(getContext(), 32f);
                String url = CoordinateFormatter.formatCoordinate(headSize, headSize, author.face);
                avatarView.loadAvatarUrlWithDefault(url, 0,
                        R.drawable.bbq_player_panel_head_none);
            }
            // The stored follow state is applied without animation.
            updateFollowButton(author.followState, false);
            userInfoWrapper.setVisibility(View.VISIBLE);
        } else {
            userInfoWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * 控制面板被点击 -显示 / 隐藏面板
     */
    private void toggleControls() {
        // The flag flips before the branch, so showControls sees controlsHidden as false and
        // updateDescriptionVisibility may reveal the description again.
        controlsHidden = !controlsHidden;
        if (controlsHidden) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void onPlayToggle() {
        final AbstractPagePlayerView controller = getPlayerController();
        if (null == controller) {
            return;
        }
        // A paused player is told to play and a playing one to pause, so isPausedState is passed
        // as the playing argument, and the icon then shows the new state.
        final boolean paused = controller.isPausedState();
        applyPlayState(controller, paused);
    }

    private void applyPlayState(AbstractPagePlayerView controller, boolean playing) {
        if (controller == null) {
            return;
        }
        if (playing) {
            controller.play(256);
        } else {
            controller.pause(256);
        }
        setPlayIcon(playing);
    }

    /**
     * When playing, shows the stop icon with the pause label; otherwise the play icon with the
     * play label. The label is looked up in controllerIcon's parent, so video_controller_label
     * must stay a sibling of the icon.
     */
    public void setPlayIcon(boolean playing) {
        if (controllerIcon != null) {
            controllerIcon.setImageResource(playing ? R.drawable.bbq_ic_long_video_stop : R.drawable.bbq_ic_long_video_play);
            ((TextView) ((View) controllerIcon.getParent()).findViewById(R.id.video_controller_label))
                    .setText(playing ? R.string.label_pause : R.string.label_play);
        }
    }

    /**
     * Left margin for the floating time label: the percent position across the full screen width,
     * moved left by half of a 62dp offset, then clamped to [0, maxSeekX]. maxSeekX is the screen
     * width minus the offset, plus the cached width in landscape. Example with width 1080px and an
     * offset of 186px: percent 50 gives 540 - 93 = 447; percent 0 gives -93, clamped to 0; percent
     * 100 gives 987, clamped to 894 in portrait. A null context yields 0.
     */
    private int computeSeekX(Context context, int percent) {
        if (context == null) {
            return 0;
        }
        final int xOffset = DensityUtils.dpToPx(context, 62f);
        // This local width is read fresh and shadows the field, which only feeds the landscape
        // allowance.
        int screenWidth = DensityUtils.getScreenWidth(context);
        int maxSeekX = screenWidth - xOffset;
        if (isLandscapeMode()) {
            maxSeekX += this.screenWidth;
        }
        int seekX = screenWidth * percent / 100 - xOffset / 2;
        if (seekX < 0) {
            seekX = 0;
        }
        if (seekX >= maxSeekX) {
            seekX = maxSeekX;
        }
        return seekX;
    }

    /**
     * The follow tip is restored only if hideControls made it INVISIBLE rather than it being GONE.
     * The description goes through refreshProgressVisibility so that orientation and empty text
     * are respected; progressInfoView is not shown because it only appears during a drag.
     */
    private void showControls() {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (backIcon != null) {
            backIcon.setVisibility(View.VISIBLE);
        }
        if (followTipsView != null && followTipsView.getVisibility() != View.GONE) {
            followTipsView.setVisibility(View.VISIBLE);
        }
        if (userInfoWrapper != null) {
            userInfoWrapper.setVisibility(View.VISIBLE);
            userInfoWrapper.setClickable(true);
        }
        refreshProgressVisibility();
        if (progressSeekBar != null) {
            progressSeekBar.setVisibility(View.VISIBLE);
        }
        if (controllerWrapper != null) {
            controllerWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Most views become INVISIBLE and keep their layout space; the back icon becomes GONE, and the
     * user info is made unclickable so the hidden wrapper does not react to taps.
     */
    private void hideControls() {
        if (headerView != null) {
            headerView.setVisibility(View.INVISIBLE);
        }
        if (footerView != null) {
            footerView.setVisibility(View.INVISIBLE);
        }
        if (backIcon != null) {
            backIcon.setVisibility(View.GONE);
        }
        // Only a tip that is still showing gets hidden; a GONE tip stays GONE.
        if (followTipsView != null && followTipsView.getVisibility() != View.GONE) {
            followTipsView.setVisibility(View.INVISIBLE);
        }
        if (userInfoWrapper != null) {
            userInfoWrapper.setVisibility(View.INVISIBLE);
            userInfoWrapper.setClickable(false);
        }
        if (descriptionView != null) {
            descriptionView.setVisibility(View.INVISIBLE);
        }
        if (progressSeekBar != null) {
            progressSeekBar.setVisibility(View.INVISIBLE);
        }
        if (controllerWrapper != null) {
            controllerWrapper.setVisibility(View.INVISIBLE);
        }
        if (progressInfoView != null) {
            progressInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches by view id; a click from any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        final int id = v.getId();
        if (R.id.root == id) {
            toggleControls();
        } else if (R.id.back_icon == id) {
            goBack();
        } else if (R.id.lottie_follow == id) {
            onFollowClick();
        } else if (R.id.iv_video_controller == id) {
            onPlayToggle();
        } else if (R.id.iv_x_screen == id) {
            onFullscreenClick();
        }
    }

    private void goBack() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Guards run in order: a known author, then a login token (otherwise the login page opens with
     * request code 20753 and onActivityResult reloads the video), then no follow animation already
     * running, which stops a second tap from sending a duplicate request. Only a follow is ever
     * sent, and only while the cached followState is false; this path never unfollows.
     */
    private void onFollowClick() {
        if (!checkPlayerData()) {
            return;
        }
        final String token = AccountService.getInstance().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            onLoginRequired(true);
            Router.getGlobal().with(getContext()).setRequestCode(20753).open("activity://bbq/login");
            return;
        }
        if (followLottieView != null && followLottieView.isAnimating()) {
            // just in animator, ignored
            return;
        }

        if (pageBean != null && pageBean.author != null && !pageBean.author.followState) {
            ((FollowPresenter) presenter).requestFollow(getAuthorMid());
            onLoginRequired(false);
        }
    }

    /**
     * Logs the click every time, but only asks for landscape when the screen is in portrait; the
     * landscape layout is applied by onConfigurationChanged when the new configuration arrives.
     */
    private void onFullscreenClick() {
        new TrackEvent.Builder()
                .setEventId("bbq.longvideo-player.board.fullscreen.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build()
                .send();

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!isLandscapeMode()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Both values go through formatMillis and are joined as position/duration.
     */
    private static String formatProgress(long progress, long duration) {
        return String.format("%s/%s", CountFormatter.formatMillis(progress), CountFormatter.formatMillis(duration));
    }

    /**
     * 视频时间进度变化回调
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags show the label: its text is the time at the bar value, duration *
        // progress / 100, and its position comes from computeSeekX. Example: duration 90000 and
        // progress 50 show formatMillis(45000). Programmatic updates from onPlayProgress arrive
        // with fromUser false and hide the label.
        if (progressInfoView != null) {
            if (fromUser) {
                progressInfoView.setText(CountFormatter.formatMillis(duration * progress / 100));
                int seekX = computeSeekX(getContext(), progress);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressInfoView.getLayoutParams();
                if (params != null) {
                    params.leftMargin = seekX;
                    progressInfoView.setLayoutParams(params);
                }
                progressInfoView.setVisibility(View.VISIBLE);
            } else {
                progressInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set first so that playback reports stop moving the bar; the user info and description
        // are cleared out of the way and the big thumb is shown.
        tracking = true;
        if (userInfoWrapper != null) {
            userInfoWrapper.setVisibility(View.GONE);
        }
        if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
        }
        if (progressSeekBar != null) {
            progressSeekBar.setThumb(seekThumbBig);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (userInfoWrapper != null) {
            userInfoWrapper.setVisibility(View.VISIBLE);
        }

        // Undoes onStartTrackingTouch: the user info reappears, and the description returns only
        // where updateDescriptionVisibility allows it.
        refreshProgressVisibility();

        final AbstractPagePlayerView controller = getPlayerController();
        if (controller != null) {
            // The seek target is the bar value as a share of the cached duration; for example,
            // duration 600000 and progress 30 give seekTo(180000). Without a player controller the
            // seek is skipped, but the rest still runs.
            controller.seekTo((int) (duration * seekBar.getProgress() / 100));
        }

        if (progressSeekBar != null) {
            progressSeekBar.setThumb(seekThumbNormal);
        }

        if (progressInfoView != null) {
            progressInfoView.setVisibility(View.INVISIBLE);
        }

        // Cleared last, so onPlayProgress resumes moving the bar only after the seek has been
        // issued.
        tracking = false;
    }
}
