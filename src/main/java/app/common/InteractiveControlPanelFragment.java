/*
 * Shows the overlay for an interactive video: a back button, the uploader's avatar, name and
 * follow button, an expandable description, a progress bar, a darkening mask and a row of choice
 * buttons that switch playback to another page. onActivityCreated reads the player parameters from
 * the arguments, takes the first playlist entry as the current page, binds it and wires the click
 * handlers. Each choice is built from the bound page's relation-chain children, looked up in the
 * playlist. Choosing one asks the parent SinglePlayerFragment to show that page, then collapses
 * the options and rebuilds them for it. Follow and count requests go through
 * InteractiveControlPresenter, whose results return through the listener callbacks.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.baseui.widget.ClickableTextView;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerSinglePlayerParam;
import com.bilibili.bbq.jplayer.widget.TabPaddingView;
import com.bilibili.bbq.jplayer.widget.TextOptionLayout;
import com.bilibili.bbq.jplayer.widget.player.PlayerSeekBar;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.ViewAnimations;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Control panel overlay for interactive videos.
 */
public class InteractiveControlPanelFragment extends PresenterFragment<VideoInteractiveCallbacks.InteractiveListener, InteractiveControlPresenter<VideoInteractiveCallbacks.InteractiveListener>>
        implements VideoInteractiveCallbacks.InteractiveListener {
    /**
     * Root of the inflated layout, kept so onActivityCreated can post work to it and give it the
     * play/pause click handler.
     */
    private View rootView;

    private View backIcon;
    private View userInfoWrapper;
    private AuthAvatarView avatarView; // User avatar
    private TextView nameView; // Nickname
    private LottieAnimationView followAnimView; // Follow button
    private View maskView; // Overlay mask
    private TabPaddingView tabPaddingView; // Tab padding
    private TextOptionLayout optionLayout; // Option buttons
    private PlayerSeekBar progressBar;  // PlayerSeekBar
    private ClickableTextView descriptionView; // Expandable description

    /**
     * Parcelable read from the "singlePlayerParams" argument; it supplies the type, svid and
     * playlist, and its hasUserInfo flag decides whether the user row is shown.
     */
    private InvokerSinglePlayerParam playerParam;
    private int playerType; // Player type; 11 is interactive
    private long videoSvid; // Video svid
    /**
     * Assigned only in onActivityCreated, to the first playlist entry; the follow, profile, self
     * and count-refresh paths all read it.
     */
    private BBQPageBean currentPage; // Current video
    /**
     * Playlist that option idxs are resolved against; setPages replaces it without rebuilding the
     * options already shown.
     */
    private List<BBQPageBean> pages; // Playlist

    @Override
    protected InteractiveControlPresenter<VideoInteractiveCallbacks.InteractiveListener> createPresenter() {
        // The presenter keeps this fragment as its listener, so follow results and interaction
        // info come back through onInteractiveResult and onInteractiveInfo.
        return new InteractiveControlPresenter<>(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_interactive_control_panel;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Caches every view once so later binding methods can null-check the fields instead of
        // searching the layout again.
        super.initViews(rootView, savedInstanceState);
        this.rootView = rootView;
        backIcon = rootView.findViewById(R.id.back_icon);
        userInfoWrapper = rootView.findViewById(R.id.user_info_wrapper);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        nameView = rootView.findViewById(R.id.tv_name);
        followAnimView = rootView.findViewById(R.id.lottie_follow);
        maskView = rootView.findViewById(R.id.v_mask);
        tabPaddingView = rootView.findViewById(R.id.tab_padding_view);
        optionLayout = rootView.findViewById(R.id.option_view);
        progressBar = rootView.findViewById(R.id.psb_video_progress);
        descriptionView = rootView.findViewById(R.id.tv_video_description);
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle manageParam = getArguments();
        // Without arguments or player params the method returns here, so no page is bound and none
        // of the click listeners below are registered.
        if(manageParam == null) {
            return;
        }
        playerParam = manageParam.getParcelable("singlePlayerParams");
        if(playerParam == null) {
            return;
        }
        playerType = playerParam.videoType;
        videoSvid = playerParam.svid;
        pages = playerParam.videoList;
        // currentPage stays null on an empty or missing playlist, and bindPage(null) then hides
        // the description and user row.
        if(playerParam.videoList != null && playerParam.videoList.size() > 0) {
            currentPage = playerParam.videoList.get(0);
        }
        bindPage(currentPage);

        // Report the user info width once laid out
        userInfoWrapper.post(InteractiveControlPanelFragment.this::updateLayoutWidth);
        // Also deferred until the window is attached; in full-screen mode the user row and back
        // icon are pushed down by an extra 20dp added to their existing top margins.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null && activity.getWindow() != null) {
                    if (WindowUtils.isFullScreen(activity.getWindow())) {
                        int topMargin = DensityUtils.dpToPx(getContext(), 20);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userInfoWrapper.getLayoutParams();
                        lp.topMargin += topMargin;
                        userInfoWrapper.setLayoutParams(lp);
                        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
                        backParams.topMargin += topMargin;
                        backIcon.setLayoutParams(backParams);
                    }
                }
            }
        });

        // Click listeners
        rootView.setOnClickListener(InteractiveControlPanelFragment.this::onPanelClick);
        backIcon.setOnClickListener(InteractiveControlPanelFragment.this::onBackClick);
        followAnimView.setOnClickListener(InteractiveControlPanelFragment.this::onFollowClick);
        userInfoWrapper.setOnClickListener(InteractiveControlPanelFragment.this::onSpaceClick);
        // Registering a listener, even an empty one, makes the mask clickable, so taps on it stop
        // there and do not reach the panel's play/pause handler.
        maskView.setOnClickListener(InteractiveControlPanelFragment::onViewClick);
    }

    private static void onViewClick(View view) {
    }

    private void updateLayoutWidth() {
        // Hands the measured user-row width to the overridable onPanelWidthChanged hook, which is
        // empty here.
        onPanelWidthChanged(userInfoWrapper.getWidth());
    }

    protected void onPanelWidthChanged(int width) {
    }

    protected void onPanelVisibilityChanged(boolean isVisible) {
    }

    /**
     * Tap on the panel toggles playback: paused resumes, playing pauses, each with argument 4. A
     * finished video with no choices restarts from the first playlist page. A finished video that
     * still has choices is left for the option buttons.
     */
    private void onPanelClick(View view) {
        AbstractPagePlayerView controller = getPlayerController();
        if (controller == null) {
            return;
        }
        if (controller.isPausedState()) {
            controller.play(4);
        } else if (controller.isPlaying()) {
            controller.pause(4);
        } else if (controller.isCompleted() && !hasOptions()) {
            // The first page is both shown in the player and rebound here, so the overlay matches
            // the restarted segment.
            SinglePlayerFragment fragment = getParentPanel();
            if (fragment != null) {
                BBQPageBean pageBean = getFirstPage();
                fragment.showPage(pageBean);
                bindPage(pageBean);
            }
        }
    }

    private void onBackClick(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Only follows. An already-followed uploader leaves the tap without effect, and a tap while
     * the follow animation runs is dropped so requests do not stack.
     */
    private void onFollowClick(View view) {
        if (!checkPlayerData()) {
            return;
        }
        // Require login
        String token = AccountService.getInstance().getAccessToken();
        // An empty access token means no login: the visibility hook is told the panel is shown,
        // and the login screen is opened in place of the request.
        if (TextUtils.isEmpty(token)) {
            onPanelVisibilityChanged(true);
            Router.getGlobal().with(getContext()).open("activity://bbq/login");
            return;
        }
        if (followAnimView.isAnimating()) {
            return;
        }
        if (currentPage == null || currentPage.originParam == null || currentPage.originParam.userInfo == null) {
            return;
        }
        if (!currentPage.originParam.isFollowed()) { // Follow
            presenter.updateRelation(getCurrentMid(), currentPage.originParam.mSvid, currentPage.originParam.queryId);
            // The hook is called right after sending the request; the visible result comes later
            // through onInteractiveResult.
            onPanelVisibilityChanged(false);
        }
    }

    private void onSpaceClick(View view) {
        if (!checkPlayerData()) {
            return;
        }
        // Opens the uploader's space screen, passing the mid from currentPage; checkPlayerData has
        // already rejected a zero mid.
        Router.getGlobal().with(view.getContext()).withLong("mid", getCurrentMid()).open("activity://bbq/space");
    }

    /**
     * Resets the panel for a page: options and mask are hidden without animation first, then user
     * info, description and the page's choices are bound. Returns without changes if called before
     * initViews has found the views.
     */
    public void bindPage(BBQPageBean pageBean) {
        if (userInfoWrapper == null || nameView == null || avatarView == null || descriptionView == null) {
            return;
        }
        setOptionLayoutVisible(false, false); // Hide options
        setMaskVisible(false, false); // Hide mask
        if (pageBean != null) {
            bindUserInfo(pageBean);
            bindDescription(pageBean);
            setDescriptionVisibility(View.VISIBLE);
            // Runs after bindUserInfo so that, when no choices exist and the match idx is 0,
            // updateOptions can rebind the same data without harm.
            updateOptions(pageBean);
        } else {
            setDescriptionVisibility(View.GONE);
            setUserInfoVisibility(View.GONE);
        }
    }

    /**
     * Null on a missing or empty playlist; onPanelClick passes that null on to showPage and
     * bindPage.
     */
    private BBQPageBean getFirstPage() {
        if (pages != null && pages.size() > 0) {
            return pages.get(0);
        }
        return null;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * On success the follow animation is played, and the page's followState becomes 0 after an
     * unfollow or 1 after a follow. On failure an unfollow shows a fixed string, while a follow
     * shows the message from the request.
     */
    @Override
    public void onInteractiveResult(boolean unfollow, boolean result, String msg) {
        // result tells whether the request succeeded
        if (result) {
            updateFollowButton(!unfollow, true);
            if (currentPage != null && currentPage.originParam != null) {
                currentPage.originParam.followState = unfollow ? 0 : 1;
            }
        } else {
            if (unfollow) {
                ToastUtils.show(getContext(), getContext().getString(R.string.unfollow_failed), 0);
            } else {
                ToastUtils.show(getContext(), msg, 0);
            }
        }
    }

    @Override
    public boolean isShowing() {
        // Returns true when the fragment is not added, has no activity, or its activity is
        // finishing or, from API 17 on where Activity.isDestroyed exists, destroyed. The presenter
        // drops results whenever this is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (!isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) : (!isAdded() || getActivity() == null || getActivity().isFinishing());
    }

    @Override
    public void onInteractiveInfo(BBQVideoInteractiveInfoBean bbqVideoInteractiveInfoBean) {
        if (bbqVideoInteractiveInfoBean == null) {
            return;
        }
        // The counts are written into currentPage, not into whichever page was bound last; the
        // follow button is then set without animation.
        applyInteractiveInfo(currentPage, bbqVideoInteractiveInfoBean);
        updateFollowButton(bbqVideoInteractiveInfoBean.isFollowed(), false);
    }

    /**
     * Prefers the svid from the player params; falls back to the current page's svid and sends
     * nothing when neither is positive.
     */
    public void refreshInteractiveInfo() {
        if (presenter == null) {
            return;
        }
        if (videoSvid > 0) {
            presenter.loadInteractiveInfo(videoSvid);
        } else if (currentPage != null && currentPage.originParam != null && currentPage.originParam.mSvid > 0) {
            presenter.loadInteractiveInfo(currentPage.originParam.mSvid);
        }
    }

    /**
     * Copies the fetched counts and favour/collect flags onto the page's data. On the viewer's own
     * video the info bean's followState is first forced to 1, so the page records it as followed.
     */
    protected void applyInteractiveInfo(BBQPageBean bbqPageBean, BBQVideoInteractiveInfoBean bbqVideoInteractiveInfoBean) {
        if (bbqPageBean == null || bbqPageBean.originParam == null) {
            return;
        }
        if (bbqVideoInteractiveInfoBean == null) {
            return;
        }
        bbqPageBean.originParam.mPlayCount = bbqVideoInteractiveInfoBean.playCount;
        bbqPageBean.originParam.mDanmakuCount = bbqVideoInteractiveInfoBean.danmakuCount;
        bbqPageBean.originParam.mFavourCount = bbqVideoInteractiveInfoBean.favourCount;
        bbqPageBean.originParam.mShareCount = bbqVideoInteractiveInfoBean.shareCount;
        bbqPageBean.originParam.mCommentCount = bbqVideoInteractiveInfoBean.commentCount;
        bbqPageBean.originParam.mReportCount = bbqVideoInteractiveInfoBean.reportCount;
        bbqPageBean.originParam.isFavour = bbqVideoInteractiveInfoBean.isFavour;
        bbqPageBean.originParam.isCollect = bbqVideoInteractiveInfoBean.isCollect;
        if (isSelf()) {
            bbqVideoInteractiveInfoBean.followState = 1;
        }
        bbqPageBean.originParam.followState = bbqVideoInteractiveInfoBean.followState;
    }

    private void setUserInfoVisibility(int visibility) {
        if (userInfoWrapper != null) {
            userInfoWrapper.setVisibility(visibility);
        }
    }

    public void setDescriptionVisibility(int visibility) {
        if(descriptionView != null) {
            descriptionView.setVisibility(visibility);
        }
    }

    private void bindDescription(BBQPageBean pageBean) {
        BBQVideoUrlBean.VideoData mData = null;
        if (pageBean != null) {
            mData = pageBean.originParam;
        }
        // The title span is built from the page's video data, and setEllipsisText lets the view
        // shorten it.
        SpannableString result = TitleSpanBuilder.buildTitleSpan(mData);
        descriptionView.setEllipsisText(result);
    }

    /**
     * Compares the logged-in user id with the uploader's mid. Any exception, such as from unboxing
     * a null id, is printed and the method returns false.
     */
    private boolean isSelf() { // If self
        try {
            return currentPage != null
                    && currentPage.originParam != null
                    && currentPage.originParam.userInfo != null
                    && AccountService.getInstance().getUserId().longValue() == currentPage.originParam.userInfo.mid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a data-error toast when the uploader mid is missing, so a tap that needs a user does
     * not fail silently.
     */
    public boolean checkPlayerData() {
        boolean hasUserInfo = hasUserInfo();
        if (!hasUserInfo) {
            ToastUtils.show(getContext(), R.string.j_player_data_error, 0);
        }
        return hasUserInfo;
    }

    /**
     * A mid of 0 counts as no user, the same as a missing page, data or user info.
     */
    public boolean hasUserInfo() {
        long mid = 0;
        try {
            if (currentPage != null && currentPage.originParam != null && currentPage.originParam.userInfo != null) {
                mid = currentPage.originParam.userInfo.mid;
            }
        } catch (Exception e) {
        }
        return mid != 0;
    }

    /**
     * Get parent panel
     * @return SinglePlayerFragment
     */
    private SinglePlayerFragment getParentPanel() {
        // Null when the fragment has no parent; a parent of any other type throws
        // ClassCastException at this cast.
        return (SinglePlayerFragment) getParentFragment();
    }

    /**
     * Get player controller
     * @return AbstractPagePlayerView
     */
    private AbstractPagePlayerView getPlayerController() {
        SinglePlayerFragment fragment = getParentPanel();
        if (fragment != null) {
            return fragment.getPlayerView();
        }
        return null;
    }

    private long getCurrentMid() {
        // Returns 0 when any link from page to user info is null, matching the value hasUserInfo
        // rejects.
        return currentPage == null || currentPage.originParam == null || currentPage.originParam.userInfo == null ? 0 : currentPage.originParam.userInfo.mid;
    }

    /**
     * A new animation controller is made on every call. After a click it only plays the delayed
     * follow animation. Otherwise it sets the final state at once: followed hides the icon and
     * shrinks the row, not followed restores the icon and grows the row.
     */
    private void updateFollowButton(boolean isFollowed, boolean isFollowClicked) {
        FollowAnimationController controller = new FollowAnimationController(getContext(), userInfoWrapper, followAnimView);
        if (isFollowClicked) {
            controller.playFollowAnimationWithDelay();
        } else {
            // Followed: hide the follow icon; otherwise show it
            if (isFollowed) {
                followAnimView.setImageResource(0);
                controller.shrinkWrapper();
                followAnimView.setAlpha(0f);
                followAnimView.setVisibility(View.GONE);
            } else {
                followAnimView.setImageResource(R.drawable.bbq_ic_follow);
                controller.growWrapper();
                followAnimView.setAlpha(1f);
                followAnimView.setVisibility(View.VISIBLE);
            }
            // A relayout is requested so the row's changed width is applied.
            userInfoWrapper.requestLayout();
        }
    }

    /**
     * Only the first argument reaches the seek bar.
     */
    public void setProgress(int i, long progress) {
        if (progressBar != null) {
            progressBar.setProgress(i);
        }
    }

    private void bindUserInfo(BBQPageBean pageBean) {
        if (pageBean.originParam == null|| pageBean.originParam.userInfo == null) {
            setUserInfoVisibility(View.GONE);
            return;
        }
        nameView.setText(pageBean.originParam.userInfo.mName);
        // The avatar URL is formatted for a 32dp square in pixels; identity type 0 is used when
        // there is no official info.
        int size = DensityUtils.dpToPx(getContext(), 32);
        String url = CoordinateFormatter.formatCoordinate(size, size, pageBean.originParam.userInfo.mHeadUrl);
        int identityType = 0;
        if (pageBean.originParam.userInfo.officialInfo != null) {
            identityType = pageBean.originParam.userInfo.officialInfo.type;
        }
        avatarView.loadAvatarUrlWithDefault(url, identityType, R.drawable.bbq_player_panel_head_none);
        // Even with valid user data, the row stays hidden unless the player params allow it.
        setUserInfoVisibility(playerParam != null && playerParam.hasUserInfo ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing the mask grows it from 0 to 88dp in full-screen or 68dp otherwise, over 500ms, while
     * the user row and description fade from 1 to 0; hiding reverses both. Without animation or an
     * activity, only the mask's visibility changes.
     */
    public void setMaskVisible(final boolean visible, boolean animation) {
        if (maskView == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (animation && activity != null) {
            int completedHeight;
            if (WindowUtils.isFullScreen(getActivity().getWindow())) {
                completedHeight = DensityUtils.dp2px(88f);
            } else {
                completedHeight = DensityUtils.dp2px(68f);
            }
            int fromHeight = visible ? 0 : completedHeight;
            int toHeight = visible ? completedHeight : 0;
            float fromAlpha = visible ? 1f : 0f;
            float toAlpha = visible ? 0f : 1f;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ViewAnimations.animateHeight(activity, maskView, fromHeight, toHeight, 500, false),
                    ViewAnimations.fade(userInfoWrapper, fromAlpha, toAlpha, 500),
                    ViewAnimations.fade(descriptionView, fromAlpha, toAlpha, 500)
            );
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The mask is made visible at the start of both directions so the shrinking
                    // animation can be seen; it is hidden only once the hide animation ends.
                    if (maskView != null) {
                        maskView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!visible && maskView != null) {
                        maskView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel jumps straight to the target visibility, so the mask is not left
                    // half-sized and visible after a cancelled hide.
                    if (maskView != null) {
                        maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        } else {
            maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Finds the playlist entry matching the page, by relation-chain idx when playerType is 11 or
     * by svid otherwise, and turns its children idxs into choice buttons. Entries missing data or
     * a relation chain are skipped.
     */
    private void updateOptions(BBQPageBean pageBean) { // Update options
        if (pages == null || pageBean == null || pageBean.originParam == null) {
            return;
        }
        List<Integer> idxs = null; // Option idxs of the matched page
        long currentIdx = 0; // Idx of the matched page
        for (BBQPageBean page : pages) {
            if (page == null || page.originParam == null || page.relationChain == null) { // Skip invalid
                continue;
            }
            if (11 == playerType) {
                if (pageBean.relationChain != null && page.relationChain.idx == pageBean.relationChain.idx) {
                    idxs = page.relationChain.childrenIdxs;
                    currentIdx = page.relationChain.idx;
                    break;
                }
            } else {
                if (page.originParam.mSvid == pageBean.originParam.mSvid) {
                    idxs = page.relationChain.childrenIdxs;
                    currentIdx = page.relationChain.idx;
                    break;
                }
            }
        }
        if (idxs == null || idxs.size() == 0) { // No options
            // currentIdx is also 0 when no entry matched, so an unmatched page is rebound as well.
            if (currentIdx == 0) { // Rebind user info and description
                bindUserInfo(pageBean);
                bindDescription(pageBean);
            }
            // An empty list clears buttons left from the previous page, which hasOptions then
            // reports as none.
            setOptions(new ArrayList<TextOptionLayout.TextOption>()); // Clear options
            return;
        }

        // Convert into TextOption
        List<TextOptionLayout.TextOption> options = new ArrayList<>();
        int size = pages.size();
        // Each idx is tried first as a direct playlist position and confirmed by its
        // relation-chain idx; otherwise the list is searched. With idxs [2, 5] and four pages, idx
        // 2 uses pages.get(2) if that entry's idx is 2, while idx 5 is out of range and goes
        // straight to findPageByIdx.
        for (Integer idx : idxs) {
            BBQPageBean optionPage = null;
            if (idx >= 0 && idx < size) {
                optionPage = pages.get(idx);
                if (optionPage == null || optionPage.originParam == null || optionPage.relationChain == null || optionPage.relationChain.idx != idx) {
                    optionPage = findPageByIdx(pages, idx);
                }
            } else {
                optionPage = findPageByIdx(pages, idx);
            }
            // An idx that resolves to no valid page is dropped by addOption, so fewer buttons than
            // children can appear.
            addOption(options, optionPage);
        }
        setOptions(options);
    }

    private void addOption(List<TextOptionLayout.TextOption> options, final BBQPageBean optionPage) {
        if (options == null || optionPage == null || optionPage.originParam == null || optionPage.relationChain == null) {
            return;
        }
        // Each button carries the target page's option text, idx and svid. A click shows that page
        // in the parent, collapses the options, then rebuilds them for the chosen page once
        // hidden, and removes the mask.
        options.add(new TextOptionLayout.TextOption(optionPage.originParam.mOptionText, optionPage.relationChain.idx, optionPage.originParam.mSvid, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SinglePlayerFragment fragment = getParentPanel();
                if (fragment != null) {
                    fragment.showPage(optionPage);
                }
                setOptionLayoutVisibleFor(false, true, optionPage);
                setMaskVisible(false, true);
            }
        }));
    }

    /**
     * Linear search returning the first valid entry with that relation-chain idx, or null.
     */
    private BBQPageBean findPageByIdx(List<BBQPageBean> list, int idx) {
        if (list == null) {
            return null;
        }
        for (BBQPageBean page : list) {
            if (page == null || page.originParam == null || page.relationChain == null) { // Skip invalid data
                continue;
            }
            if (idx == page.relationChain.idx) {
                return page;
            }
        }
        return null;
    }

    private void setOptions(List<TextOptionLayout.TextOption> options) {
        if (optionLayout == null) {
            return;
        }
        optionLayout.setOptions(options);
        // setOptions alone does not redraw; refreshOptions is called after it so the new list
        // appears.
        optionLayout.refreshOptions();
    }

    public void setOptionLayoutVisible(boolean visible, boolean withAnimation) {
        setOptionLayoutVisibleFor(visible, withAnimation, null);
    }

    /**
     * With no options the layout is hidden whatever is asked. Otherwise its height animates
     * between 0 and 64dp over 500ms. Showing starts the option progress animation when shown;
     * hiding sets GONE and then, if a target page is given, rebuilds the options for it.
     */
    public void setOptionLayoutVisibleFor(final boolean visible, boolean withAnimation, final BBQPageBean optionPage) {
        if(optionLayout == null) {
            return;
        }
        if(!hasOptions()) { // Hide if there are no options
            // Also runs when bindPage hides the options, so a page without choices never leaves an
            // empty bar visible.
            if (optionLayout != null) optionLayout.setVisibility(View.GONE);
            return;
        }
        final FragmentActivity activity = getActivity();
        if(withAnimation && activity != null) {
            int completedHeight = DensityUtils.dp2px(64f);
            int fromHeight = visible ? 0 : completedHeight;
            int toHeight = visible ? completedHeight : 0;
            Animator animator = ViewAnimations.animateHeight(activity, optionLayout, fromHeight, toHeight, 500, false);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (optionLayout != null) optionLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (optionLayout != null) {
                        if (visible) {
                            optionLayout.startProgressAnimation();
                        } else {
                            optionLayout.setVisibility(View.GONE);
                            // Rebuilding only after the collapse ends keeps the old buttons from
                            // being swapped while still visible.
                            if (optionPage != null) updateOptions(optionPage);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (optionLayout != null) {
                        optionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                        // A cancelled hide still rebuilds the options, so the next page's choices
                        // are not lost.
                        if (!visible && optionPage != null) updateOptions(optionPage);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else {
            // Non-animated path: the same end state as the listener gives, applied at once.
            optionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if(visible) {
                optionLayout.startProgressAnimation();
            } else if (optionPage != null) {
                updateOptions(optionPage);
            }
        }
    }

    public boolean hasOptions() {
        return optionLayout != null && optionLayout.hasOptions();
    }

    public boolean isOptionLayoutVisible() {
        return optionLayout != null && optionLayout.getVisibility() == View.VISIBLE;
    }

    public void setPages(List<BBQPageBean> pages) {
        this.pages = pages;
    }
}
