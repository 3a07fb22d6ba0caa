/*
 * Shows a user's space page: a header with a zoomable background, a toolbar that fades from a
 * white to a black variant as the app bar scrolls, two tabbed SpaceOpusFragment lists, and, only
 * for the logged-in user's own space, a bottom-sheet management panel with a floating switch.
 * onCreate must run first because it fixes mid and isSelf, and isSelf decides which toolbar
 * layouts are inflated and whether bottomSheet is ever created. initViews then builds the views,
 * adds the child fragments and calls loadUserInfo. That call enqueues one request, and
 * UserInfoCallback stores the result in userInfo and hands it to onUserInfoLoaded, which binds the
 * toolbar, the child fragments, the tab titles, the guide dialogs and the initial tab. Scrolling a
 * tab list or the app bar fades the panel switch out, and it fades back in 300 ms after the last
 * movement.
 */
package com.bilibili.bbq.space;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.common.DebouncedClickListener2;
import app.common.DensityUtils;
import app.common.DraftEntity;
import app.common.ForegroundTracker;
import app.common.FragmentTabAdapter;
import androidx.core.view.ViewCompat;
import app.common.ListRefreshCallback;
import app.common.NetworkFragment;
import app.common.PageStatsProvider;
import app.common.R;
import app.common.ShareLinkFactory;
import app.common.ShareHelper;
import app.common.SpaceOpusFragment;
import app.common.UploadManager;
import app.common.UserCardItem;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.bean.ActivityBean;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import com.bilibili.bbq.share.biz.item.operate.QRCodeOperateItem;
import com.bilibili.bbq.share.biz.item.operate.ReportOperateItem;
import com.bilibili.bbq.share.biz.item.operate.ShieldingOperateItem;
import com.bilibili.bbq.share.qrcode.activity.PersonalQrCodeActivity;
import com.bilibili.bbq.space.api.SpaceUserApiService;
import com.bilibili.bbq.space.bean.SpaceUserProfileBean;
import com.bilibili.bbq.space.personinfo.PersonInfoActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.StatusBarUtils2;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.GuideConfigHelper;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;
import com.facebook.drawee.view.StaticImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Acts as the click handler for every toolbar button, and is passed as listener, refresher or
 * refresh listener to the child fragments, so their callbacks come back through the
 * SpacePageCallback methods below.
 */
public class AuthorSpaceFragment extends NetworkFragment implements android.view.View.OnClickListener, PageStatsProvider, SpacePageCallback {
    /**
     * The space owner's user id; a value of zero or below makes loadUserInfo skip the request.
     */
    protected long mid;
    /**
     * Set in initViews; updateMid, updateMidAndRefresh and the load result paths check it so they
     * never touch views that do not exist yet.
     */
    protected boolean isViewCreated = false;

    /**
     * True when mid equals the logged-in account's id; it picks the owner toolbars and enables the
     * bottom sheet, the panel switch and the guides.
     */
    private boolean isSelf = false;
    /**
     * Guards loadUserInfo so at most one profile request is in flight; every UserInfoCallback path
     * clears it.
     */
    private boolean isLoading = false;
    private FragmentManager fragmentManager;
    private SpaceBriefFragment authorBriefFragment;
    private SpaceDetailFragment authorDetailFragment;
    private ManagementFragment managementFragment;
    private TextView toolbarName;
    /**
     * The last profile returned by the server, null until the first success; onClick, share and
     * showQrCode depend on it.
     */
    protected SpaceUserProfileBean userInfo;
    private ViewGroup toolbarContainer;
    private ViewGroup listCard;
    private ViewGroup rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    FragmentTabAdapter pagerAdapter;
    SpaceOpusFragment videoTabFragment;
    SpaceOpusFragment likeTabFragment;
    /**
     * Handed to the tab fragments only inside setupTabs, so it must be set through setLoadListener
     * before initViews for the tabs to receive it; UserInfoCallback.onError also reports to it.
     */
    private ListRefreshCallback loadListener;
    private ProfileGuideDialog guideDialog;

    private View panelSwitch;
    private View backgroundWrapper;
    private StaticImageView backgroundImage;
    /**
     * Created only for the owner's space and stays null otherwise.
     */
    private BottomSheetBehavior bottomSheet;
    private View bottomSheetView;
    /**
     * Top of panelSwitch from its latest layout pass; onSlide measures the switch's current
     * displacement against it.
     */
    private int panelTop;
    /**
     * True while the panel switch is faded out by scrolling and collapseRunnable has yet to fade
     * it back.
     */
    private boolean pendingScrollRefresh = false;
    private TextView toolbarFollow;
    private View toolbarBlack;
    private View toolbarWhite;
    /**
     * Index of the selected page, updated on every page change and chosen afresh by
     * onUserInfoLoaded on a first load.
     */
    int currentTab = 0;
    /**
     * While true, onUserInfoLoaded picks the initial tab; onActivityResult and onPageHidden clear
     * it so reloads keep the user's tab, and resetSpace sets it again.
     */
    protected boolean isFirstLoad = true;

    private Handler handler;
    private OverScrollAppBarLayout appBar;
    /**
     * App bar scroll offset captured when expandSheet opens the sheet; onSlide scales it back in
     * as the sheet moves.
     */
    private int savedScrollOffset;
    /**
     * Current fade of panelSwitch, kept so a new fade can cancel the old one.
     */
    private ValueAnimator fadeAnimator;
    private UserInfoCallback userInfoCallback;

    /**
     * Last app bar offset handled by the panel fade logic, so repeated callbacks with an unchanged
     * offset do not restart the timer.
     */
    private int lastScrollOffset;
    /**
     * Acts only for the owner with the sheet collapsed. The first movement fades the switch out,
     * and each movement reschedules collapseRunnable, so the switch returns 300 ms after the last
     * scroll event; for example, events at 0, 100 and 200 ms bring it back at about 500 ms.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!isSelf || bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                return;
            }
            if (dy == 0) {
                return;
            }
            if (!pendingScrollRefresh) {
                pendingScrollRefresh = true;
                animatePanelVisibility(false);
            }
            panelSwitch.removeCallbacks(collapseRunnable);
            panelSwitch.postDelayed(collapseRunnable, 300);
        }
    };

    /**
     * A single shared instance, so removeCallbacks can cancel the pending fade-in before a new one
     * is posted.
     */
    private Runnable collapseRunnable = () -> onScrollSettled();

    /**
     * Fades the switch back only if a scroll hid it, and clearing the flag lets the next scroll
     * fade it out again.
     */
    private void onScrollSettled() {
        if (pendingScrollRefresh) {
            pendingScrollRefresh = false;
            animatePanelVisibility(true);
        }
    }

    /**
     * Attaches scrollListener to each tab's RecyclerView whenever that tab's view is created, so
     * recreated list views are tracked too; removing first keeps the listener from being added
     * twice to the same RecyclerView.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState);
            if (f == videoTabFragment || f == likeTabFragment) {
                RecyclerView recyclerView = ((SpaceOpusFragment) f).getRecyclerView();
                recyclerView.removeOnScrollListener(scrollListener);
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    };

    /**
     * Stores mid in the arguments, where onCreate reads it back.
     */
    public static AuthorSpaceFragment newInstance(long mid) {
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        AuthorSpaceFragment fragment = new AuthorSpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_author_space;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a mid changed later through updateMid survives
        // recreation.
        mid = getArguments().getLong("mid", this.mid);
        if (savedInstanceState != null) {
            mid = savedInstanceState.getLong("mid");
        }
        // Created here with this fragment as host so the response from the request started in
        // initViews has somewhere to land.
        userInfoCallback = new UserInfoCallback();
        userInfoCallback.setHost(this);
        // With no valid mid, isSelf stays false and the page behaves as another user's space.
        if (mid <= 0) {
            return;
        }
        long myMid = AccountService.getInstance().getUserId();
        isSelf = mid == myMid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mid", mid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
       // An optional "padding" argument in dp becomes bottom padding; when it is missing the
       // padding is 0.
       if (getArguments() != null) {
            int padding = getArguments().getInt("padding", 0);
            view.setPadding(0, 0, 0, DensityUtils.dpToPx(view.getContext(), padding));
        }
        isViewCreated = true;
        toolbarContainer = (ViewGroup) view.findViewById(R.id.space_toolbar);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Each page change sends a click event with mid, "1" or "2" for owner or other, and the
        // 1-based page position, and records currentTab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                new TrackEvent.Builder().setEventId("bbq.spaces.video.1.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(Long.toString(mid), isSelf ? "1" :"2", Integer.toString(position + 1)).build().send();
                currentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Runs after viewPager and tabLayout are found, because setupTabs binds the adapter to
        // both.
        setupTabs();
        rootView = (ViewGroup) view.findViewById(R.id.space_root_view);
        // Two variants of each toolbar are stacked: the white one shows over the header, and the
        // black one fades in as the app bar scrolls up.
        if (isSelf) {
            toolbarWhite = LayoutInflater.from(view.getContext()).inflate(R.layout.bbq_toolbar_space_me_white, toolbarContainer, false);
            toolbarBlack = LayoutInflater.from(view.getContext()).inflate(R.layout.bbq_toolbar_space_me_black, toolbarContainer, false);
            bindShareToolbar(toolbarWhite, toolbarBlack);
        } else {
            toolbarWhite = LayoutInflater.from(view.getContext()).inflate(R.layout.bbq_toolbar_space_other_white, toolbarContainer, false);
            toolbarBlack = LayoutInflater.from(view.getContext()).inflate(R.layout.bbq_toolbar_space_other_black, toolbarContainer, false);
            bindFollowToolbar(toolbarWhite, toolbarBlack);
        }
        // The black toolbar starts hidden to match an unscrolled app bar.
        toolbarBlack.setAlpha(0F);
        toolbarBlack.setVisibility(View.INVISIBLE);
        toolbarContainer.addView(toolbarWhite);
        toolbarContainer.addView(toolbarBlack);

        backgroundImage = (StaticImageView) view.findViewById(R.id.space_background);
        backgroundWrapper = view.findViewById(R.id.space_background_wrapper);
        // Posted so the wrapper has been measured; the centre pivot makes the overscroll zoom grow
        // evenly from the middle.
        backgroundWrapper.post(() -> updateBackgroundPivot());

        panelSwitch = view.findViewById(R.id.space_panel_switch);
        panelSwitch.addOnLayoutChangeListener((view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
            onPanelLayoutChange(view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // Only the owner gets a working panel switch that opens the sheet; other users have the
        // switch removed and the nested scroller's bottom padding cleared.
        if (isSelf) {
            panelSwitch.setOnClickListener(view1 -> expandSheet(view1));
        } else {
            panelSwitch.setVisibility(View.GONE);
            view.findViewById(R.id.space_nested_scroller).setPadding(0, 0, 0, 0);
        }
        appBar = (OverScrollAppBarLayout) view.findViewById(R.id.space_detail_appbar);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, offset) -> onAppBarOffsetChanged(layout, offset));
        bottomSheetView = view.findViewById(R.id.space_fragment_bottom_sheet);
        // The owner's sheet starts expanded with the switch hidden; while the sheet is not
        // collapsed, app bar overscroll stays on and the tabs stay disabled.
        if (isSelf) {
            bottomSheet = BottomSheetBehavior.from(bottomSheetView);
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            panelSwitch.setVisibility(View.INVISIBLE);
            appBar.setOverScrollEnabled(true);
            tabLayout.setEnabled(false);
            bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Collapsing hands scrolling back to the page, enables the tabs and logs a
                    // show event for the list.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        appBar.setOverScrollEnabled(false);
                        tabLayout.setEnabled(true);
                        new TrackEvent.Builder().setEventId("bbq.spaces.video.zhutai.show")
                                .setType(EventType.EVENT_TYPE_SHOW)
                                .withArgs(mid).build().send();
                    } else {
                        appBar.setOverScrollEnabled(true);
                        tabLayout.setEnabled(false);
                    }
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        panelSwitch.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // For a positive slide the switch moves down by its height times slideOffset
                    // from panelTop; offsetTopAndBottom takes a delta, so the current displacement
                    // is subtracted. With a 120 px switch, slideOffset 0.5 and the switch already
                    // 20 px below panelTop, the delta is 60 - 20 = 40, leaving it 60 px below. The
                    // app bar gets savedScrollOffset times (1 - slideOffset), for example 300 at
                    // 0.25 gives 225. At zero or below the full saved offset is put back if it
                    // differs.
                    if (slideOffset > 0) {
                        if (slideOffset == 1) {
                            panelSwitch.setVisibility(View.INVISIBLE);
                        } else {
                            panelSwitch.setVisibility(View.VISIBLE);
                        }
                        ViewCompat.offsetTopAndBottom(panelSwitch, (int) (panelSwitch.getHeight() * slideOffset) - (panelSwitch.getTop() - panelTop));
                        appBar.scrollByOffset((int) (savedScrollOffset * (1 - slideOffset)));
                    } else if (appBar.getScrollOffset() != savedScrollOffset) {
                        appBar.scrollByOffset(savedScrollOffset);
                    }
                }
            });
        } else {
            // Other users never see the management sheet.
            bottomSheetView.setVisibility(View.GONE);
        }
        listCard = (ViewGroup) view.findViewById(R.id.space_list_card);
        // Pads the toolbar container by the status bar height.
        StatusBarUtils2.applyStatusBarPadding(getActivity(), toolbarContainer);

        // Each child reports back to this fragment through the listeners set below.
        authorBriefFragment = SpaceBriefFragment.newInstance();
        authorDetailFragment = SpaceDetailFragment.newInstance();
        managementFragment = ManagementFragment.newInstance();
        authorBriefFragment.setListener(this);
        authorDetailFragment.setRefreshListener(this);
        managementFragment.setListener(this);
        // Layout changes in the detail fragment run as a delayed transition on the list card.
        authorDetailFragment.setViewHierarchyListener(view1 -> animateListLayout(view1));
        // The panel's close button collapses the sheet.
        managementFragment.setCloseClickListener(view1 -> collapseSheet(view1));

        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved,
        // at the cost of possibly losing this transaction.
        transaction.add(R.id.space_fragment_author_brief, authorBriefFragment,
                "AuthorBriefFragment")
                .add(R.id.space_fragment_author_detail, authorDetailFragment,
                        "AuthorDetailFragment")
                .add(R.id.space_fragment_bottom_sheet, managementFragment,
                        "ManagementFragment")
                .commitAllowingStateLoss();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab scrolls that tab's list smoothly back to the top when its
                // RecyclerView exists.
                SpaceOpusFragment fragment = (SpaceOpusFragment) pagerAdapter.getItem(tab.getPosition());
                if (fragment != null && fragment.getRecyclerView() != null) {
                    fragment.getRecyclerView().smoothScrollToPosition(0);
                }
            }
        });

        // Runs last so the views and child fragments that the result binds into already exist.
        loadUserInfo();
    }

    private void updateBackgroundPivot() {
        backgroundWrapper.setPivotX(backgroundWrapper.getWidth() / 2);
        backgroundWrapper.setPivotY(backgroundWrapper.getHeight() / 2);
    }

    /**
     * Keeps panelTop current whenever the switch is laid out again.
     */
    private void onPanelLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.panelTop = top;
    }

    /**
     * Acts only from the collapsed state and records the app bar offset that onSlide restores.
     */
    private void expandSheet(View view) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            savedScrollOffset = appBar.getScrollOffset();
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout layout, int offset) {
        // The margin view's height is the scroll distance over which the toolbar goes from
        // transparent to opaque.
        float height = layout.findViewById(R.id.space_appbar_margin).getHeight();
        if (offset <= 0) {
            // Alpha is the scrolled distance as a fraction of the margin view's height, capped at
            // 1. With a 200 px margin and offset = -50, alpha is 0.25 and the toolbar background alpha
            // is 63.
            float alpha = Math.min(1, Math.abs(offset * 1.0f / height));
            if (alpha == 0) {
                toolbarBlack.setVisibility(View.INVISIBLE);
            } else {
                toolbarBlack.setVisibility(View.VISIBLE);
            }
            toolbarBlack.setAlpha(alpha);
            toolbarContainer.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));

            // On API 23 and later the status bar gets dark icons once the app bar has scrolled the
            // full margin and the toolbar is opaque white, and light icons otherwise; each flag is
            // changed only when it is not already in the wanted state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
                View decor = getActivity().getWindow().getDecorView();
                int vis = decor.getSystemUiVisibility();
                if (Math.abs(offset) >= height) {
                    if ((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) <= 0) {
                        decor.setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                } else {
                    if ((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0) {
                        decor.setSystemUiVisibility(vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            }
        } else {
            // A positive offset is an overscroll, so the toolbar goes transparent and the header
            // zooms instead.
            toolbarBlack.setAlpha(0);
            toolbarBlack.setVisibility(View.INVISIBLE);
            toolbarContainer.setBackgroundColor(Color.argb(0, 255, 255, 255));
            float total = backgroundWrapper.getHeight();
            // Overscroll zooms the header by twice the pull. With a 600 px header and offset = 30,
            // scale = 660 / 600 = 1.1.
            float scale = (total + 2 * offset) / total;
            backgroundWrapper.setScaleX(scale);
            backgroundWrapper.setScaleY(scale);
        }

        // The rest repeats the scrollListener fade logic for app bar movement, with
        // lastScrollOffset filtering out callbacks where the offset has not changed.
        if (!isSelf || bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            return;
        }
        if (offset == lastScrollOffset) {
            return;
        }
        lastScrollOffset = offset;
        if (!pendingScrollRefresh) {
            pendingScrollRefresh = true;
            animatePanelVisibility(false);
        }
        panelSwitch.removeCallbacks(collapseRunnable);
        panelSwitch.postDelayed(collapseRunnable, 300);
    }

    private void animateListLayout(View view) {
        // Delayed transitions exist from KITKAT; older versions apply the change without
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(listCard);
        }
    }

    private void collapseSheet(View view) {
        // Non-owners have no sheet, so the close click is ignored.
        if (!isSelf) {
            return;
        }
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared so the reload below keeps the tab the user is on.
        isFirstLoad = false;
        // 2004 comes back from the dress page, and 2001 comes back from the profile editor, which
        // needs RESULT_OK. Both reload the profile without resetting the tab.
        if (requestCode == 2004 && isSelf) {
            loadUserInfo();
        } else if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            loadUserInfo();
        }
    }

    /**
     * The owner's toolbars: only the black one shows the name, and the QR code and share buttons
     * on both route to onClick.
     */
    private void bindShareToolbar(View white, View black) {
        toolbarName = (TextView) black.findViewById(R.id.toolbar_name);
        white.findViewById(R.id.toolbar_qrcode_white).setOnClickListener(this);
        black.findViewById(R.id.toolbar_qrcode_black).setOnClickListener(this);
        white.findViewById(R.id.toolbar_share_white).setOnClickListener(this);
        black.findViewById(R.id.toolbar_share_black).setOnClickListener(this);
    }

    /**
     * Another user's toolbars: the follow button exists only on the black one, while back and
     * share are on both.
     */
    private void bindFollowToolbar(View white, View black) {
        toolbarName = (TextView) black.findViewById(R.id.toolbar_name);
        toolbarFollow = (TextView) black.findViewById(R.id.toolbar_follow);
        toolbarFollow.setOnClickListener(this);
        white.findViewById(R.id.toolbar_back_white).setOnClickListener(this);
        black.findViewById(R.id.toolbar_back_black).setOnClickListener(this);
        white.findViewById(R.id.toolbar_share_white).setOnClickListener(this);
        black.findViewById(R.id.toolbar_share_black).setOnClickListener(this);
    }

    private void onUserInfoLoaded(SpaceUserProfileBean info) {
        // A response arriving before initViews or after the fragment has detached is dropped.
        if (!isViewCreated) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Uses the dress background image when the profile has one, otherwise the placeholder.
        if (info.dress != null && info.dress.spaceBg != null && info.dress.spaceBg.imgUrl != null) {
            ImageLoader.getInstance().load(info.dress.spaceBg.imgUrl, backgroundImage);
        } else {
            ImageLoader.getInstance().loadResource(R.drawable.space_header_placeholder, backgroundImage);
        }

        // A header tap opens the dress page with request code 2004 for a logged-in account and the
        // login route otherwise; the click event is sent either way.
        backgroundWrapper.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                if (AccountService.getInstance().getUserId() > 0) {
                    Intent intent = PersonalDressActivity.createIntent(v.getContext(), PersonalDressActivity.Companion.getUrl());
                    startActivityForResult(intent, 2004);
                } else {
                    Router.getGlobal().with(v.getContext()).open("activity://bbq/login");
                }
                new TrackEvent.Builder().setEventId("bbq.spaces.toutu.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(mid).build().send();
            }
        });

        // The owner's real name is shown only once it has been updated, otherwise the default name
        // string; other users always show their name.
        if (userInfo.unameUpdated || !isSelf) {
            toolbarName.setText(info.uname);
        } else {
            toolbarName.setText(R.string.space_default_name);
        }

        if (!isSelf) {
            if (getActivity() != null) {
                // When the low bit of followState is clear, the button gets the unfollowed colour
                // and background; when it is set, the followed ones.
                if ((info.followState & 1) == 0) {
                    toolbarFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    toolbarFollow.setBackgroundResource(R.drawable.bbq_space_unfollow_toolbar_bg);
                } else {
                    toolbarFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.bbq_text_color_secondary_dark));
                    toolbarFollow.setBackgroundResource(R.drawable.bbq_space_follow_bg);
                }
                String txt = RelationHelper.getFollowText(getActivity(), info.followState);
                toolbarFollow.setText(txt);
            }
        }

        if (authorBriefFragment != null) {
            authorBriefFragment.bindData(info);
        }
        if (authorDetailFragment != null) {
            authorDetailFragment.bindInfo(info);
        }

        // Tab titles gain the formatted work and like counts.
        if (pagerAdapter != null) {
            pagerAdapter.setTitle(0, "作品 " + CountFormatter.formatCount(userInfo.svCount));
            pagerAdapter.setTitle(1, "点赞 " + CountFormatter.formatCount(userInfo.likeCount));
            pagerAdapter.notifyDataSetChanged();
        }
        // Refreshes the management panel items from the new profile.
        handleBackPressed();
        showProfileGuide();
        // Short-circuit order matters: checkShowGuideDialog clears its flag, so it must only run for
        // the owner.
        if (isSelf && checkShowGuideDialog()) {
            new GuideDialog(getActivity()).show();
        }
        // On a first load the owner always lands on tab 0; another user lands on works if there
        // are any, else on likes if there are any, else on works. For example, svCount 0 and
        // likeCount 5 selects tab 1.
        if (isFirstLoad) {
            if (isSelf) {
                currentTab = 0;
            } else if (userInfo.svCount > 0) {
                currentTab = 0;
            } else if (userInfo.likeCount > 0) {
                currentTab = 1;
            } else {
                currentTab = 0;
            }
            viewPager.setCurrentItem(currentTab);
        }
    }

    /**
     * Refreshes the owner's management panel from userInfo: whether works exist, whether a task is
     * pending, and the first activity or null.
     */
    private void handleBackPressed() {
        if (!isSelf) {
            return;
        }
        SpaceUserProfileBean info = userInfo;
        if (info == null) {
            return;
        }
        if (!isViewCreated) {
            return;
        }
        if (managementFragment == null) {
            return;
        }
        List<ActivityBean> activityBeanList = info.activities;
        ActivityBean activityBean = null;
        if (activityBeanList != null && activityBeanList.size() > 0) {
            activityBean = activityBeanList.get(0);
        }
        // A task counts as pending if any local upload task exists, otherwise if the server
        // reports transTotal above zero.
        ArrayList<DraftEntity> draftEntities = UploadManager.getInstance(getContext()).getAllTasks();
        boolean hasTask = false;
        if (draftEntities != null && draftEntities.size() > 0) {
            hasTask = true;
        }
        if (!hasTask) {
            hasTask = userInfo.transTotal > 0;
        }
        managementFragment.updateItems(userInfo.svCount > 0, hasTask, activityBean);
    }

    /**
     * Builds the profile-completion guide for the owner when the profile is under 100% complete
     * and the guide button has not been clicked yet. Any earlier guide is dismissed first so only
     * one exists. Clicking stores the clicked flag so the guide is not built again, and opens the
     * profile editor with request code 2001.
     */
    private void showProfileGuide() {
        if (!isSelf) {
            return;
        }
        if (userInfo == null) {
            return;
        }
        if (!isViewCreated) {
            return;
        }
        dismissProfileGuide();
        if (userInfo.mCompletePercentage < 1f) {
            if (checkShowProfileGuide()) {
                guideDialog = new ProfileGuideDialog.Builder(getActivity())
                        .setDuration(GuideConfigHelper.getInstance().getUserGuideWaitMs())
                        .setTitle(GuideConfigHelper.getInstance().getUserGuideInfo())
                        .setProgress((int) (userInfo.mCompletePercentage * 100f))
                        .setButton(GuideConfigHelper.getInstance().getUserBtnInfo(), new DebouncedClickListener2() {
                            @Override
                            public void onSingleClick(View v) {
                                SharedPreferences sp = PreferenceHelper.getPreferences(ForegroundTracker.getAppContext());
                                if (sp.getBoolean("hasClickProfileKey", true)) {
                                    sp.edit().putBoolean("hasClickProfileKey", false).apply();
                                }
                                startActivityForResult(PersonInfoActivity.createIntent(getContext()), 2001);
                                new TrackEvent.Builder().setEventId("bbq.spaces.profile-guide.0.click")
                                        .setType(EventType.EVENT_TYPE_CLICK).build().send();
                            }
                        }).create();
                new TrackEvent.Builder().setEventId("bbq.spaces.profile-guide.0.show")
                        .setType(EventType.EVENT_TYPE_SHOW).build().send();
            }
        }
    }

    /**
     * One-shot flag that defaults to true when absent: the first call returns true and stores
     * false, so later calls return false.
     */
    private boolean checkShowGuideDialog() {
        SharedPreferences sp = PreferenceHelper.getPreferences(ForegroundTracker.getAppContext());
        boolean shouldShow = sp.getBoolean("hasShowGuideDialogKey", true);
        BLog.dfmt(tag, "checkShowGuideDialog...=%s", shouldShow);
        if (shouldShow) {
            sp.edit().putBoolean("hasShowGuideDialogKey", false).apply();
        }
        return shouldShow;
    }

    /**
     * Reads without changing the flag; only the guide button click clears it.
     */
    private boolean checkShowProfileGuide() {
        SharedPreferences sp = PreferenceHelper.getPreferences(ForegroundTracker.getAppContext());
        return sp.getBoolean("hasClickProfileKey", true);
    }

    public void dismissProfileGuide() {
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    /**
     * May be called before initViews has created the management fragment and sheet, so it re-posts
     * itself on the main looper every 500 ms until both exist, then refreshes the items and
     * expands the sheet.
     */
    public void showManagementSheet() {
        if (managementFragment == null || bottomSheet == null) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showManagementSheet();
                }
            }, 500);
            return;
        }
        boolean hasWork = false;
        if (userInfo != null && userInfo.svCount > 0) {
            hasWork = true;
        }
        managementFragment.refreshItems(hasWork);
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Unlike showManagementSheet, this returns at once when not ready instead of retrying.
     */
    public void refreshManagement() {
        if (managementFragment == null || bottomSheet == null) {
            return;
        }
        managementFragment.checkStorage();
        handleBackPressed();
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Cancels any running fade and animates from the current alpha, so an interrupted fade
     * continues smoothly; for example, alpha 0.4 going visible runs 0.4 to 1 over 300 ms. Nothing
     * runs when alpha is already at the target.
     */
    public void animatePanelVisibility(boolean toVisible) {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        float fromAlpha = panelSwitch.getAlpha();
        float toAlpha = toVisible ? 1f : 0f;
        if (fromAlpha != toAlpha) {
            fadeAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
            fadeAnimator.addUpdateListener(animator -> onFadeUpdate(animator));
            fadeAnimator.setDuration(300).start();
        }
    }

    /**
     * Visibility follows alpha, so a fully faded switch is INVISIBLE and receives no touches.
     */
    private void onFadeUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        panelSwitch.setAlpha(alpha);
        if (alpha == 0) {
            panelSwitch.setVisibility(View.INVISIBLE);
        } else {
            panelSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the profile only when views exist; otherwise initViews performs the load.
     */
    protected void updateMid(long mid) {
        this.mid = mid;
        if (isViewCreated) {
            loadUserInfo();
        }
    }

    /**
     * Reloads the tab lists for the new mid but not the profile.
     */
    protected void updateMidAndRefresh(long mid) {
        this.mid = mid;
        if (isViewCreated) {
            refreshTabs();
        }
    }

    protected void refreshTabs() {
        if (videoTabFragment != null && likeTabFragment != null) {
            likeTabFragment.reloadForUser(mid);
            videoTabFragment.reloadForUser(mid);
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A call made while a request is in flight is dropped, not queued; the result arrives through
     * userInfoCallback.
     */
    protected void loadUserInfo() {
        if (isLoading) {
            return;
        }
        if (mid <= 0) {
            return;
        }
        isLoading = true;
        SpaceUserApiService apiService = ApiServiceFactory.create(SpaceUserApiService.class);
        apiService.getUserInfo(mid).enqueue(userInfoCallback);
    }

    public SpaceUserProfileBean getUserInfo() {
        return userInfo;
    }

    /**
     * Creates the two tab fragments once, with type arguments 1 and 2, and hands them this
     * fragment and loadListener. The lifecycle callback is unregistered before registering so it
     * is never added twice, and false limits it to direct children. The adapter starts with
     * placeholder titles until counts arrive.
     */
    private void setupTabs() {
        if (videoTabFragment == null && likeTabFragment == null) {
            videoTabFragment = SpaceOpusFragment.newInstance(mid, 1, isSelf);
            likeTabFragment = SpaceOpusFragment.newInstance(mid, 2, isSelf);
            videoTabFragment.setRefresher(this);
            likeTabFragment.setRefresher(this);
            videoTabFragment.setRefreshListener(loadListener);
            likeTabFragment.setRefreshListener(loadListener);
        }
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallback);
        getChildFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, false);
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
            pagerAdapter.addFragment(videoTabFragment, "作品-");
            pagerAdapter.addFragment(likeTabFragment, "点赞-");
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Clears what is shown while keeping the child fragments, and sets isFirstLoad and the scroll
     * offsets back so the next load behaves like the first.
     */
    public void resetSpace() {//页面fragment不清理
        if (getView() == null) {
            return;
        }
        if (authorBriefFragment != null) {
            authorBriefFragment.clearData();
        }
        if (authorDetailFragment != null) {
            authorDetailFragment.hideCenterEntry();
        }
        if (pagerAdapter != null) {
            pagerAdapter.setTitle(0, "作品-");
            pagerAdapter.setTitle(1, "点赞-");
            pagerAdapter.notifyDataSetChanged();
        }
        if (videoTabFragment != null && likeTabFragment != null) {
            likeTabFragment.showEmptyState();
            videoTabFragment.showEmptyState();
        }
        toolbarName.setText("");
        appBar.scrollByOffset(0);
        isFirstLoad = true;
        savedScrollOffset = 0;
        lastScrollOffset = 0;
    }

    /**
     * Page statistics arguments: mid, then "1" for the owner or "3" for another user.
     */
    @Override
    public String[] getArgs() {
        return new String[]{Long.toString(mid), isSelf ? "1" : "3"};
    }

    public void setLoadListener(ListRefreshCallback loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Toolbar clicks are ignored until the profile has loaded; the follow button uses the low bit
     * of followState to choose between follow and already-followed handling.
     */
    @Override
    public void onClick(View v) {
        if (userInfo == null) {
            return;
        }
        if (v.getId() == R.id.toolbar_back_white
                || v.getId() == R.id.toolbar_back_black) {
            goBack();
        } else if (v.getId() == R.id.toolbar_qrcode_white
                || v.getId() == R.id.toolbar_qrcode_black) {
            showQrCode();
        } else if (v.getId() == R.id.toolbar_share_white
                || v.getId() == R.id.toolbar_share_black) {
            share();
        } else if (v.getId() == R.id.toolbar_follow) {
            if ((userInfo.followState & 1) == 0) {
                authorDetailFragment.onFollowClick();
            } else {
                authorDetailFragment.onFollowedClick();
            }
        }
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Builds a user card with the pendant image, or "" without one; every platform's share bundle
     * also gets upMid. A QR code item is always added, and shielding and report items only for
     * other users.
     */
    private void share() {
        if (userInfo == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String avatar;
        if (userInfo != null && userInfo.dress != null && userInfo.dress.pendants != null) {
            avatar = userInfo.dress.pendants.img_url;
        } else {
            avatar = "";
        }
        UserCardItem cardItem = new UserCardItem(userInfo.mid, userInfo.uname, userInfo.face, userInfo.signature,
                userInfo.svCount, userInfo.fanCount, userInfo.likedCount, userInfo.officialInfo, avatar);
        final SharePanelConfig config = new SharePanelConfig(activity)
                .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(cardItem) {
                    @Override
                    public Bundle getShareContent(String platform) {
                        Bundle bundle = super.getShareContent(platform);
                        if (bundle != null) {
                            bundle.putLong("upMid", userInfo.mid);
                        }
                        return bundle;
                    }
                })
                .addShareItem(28, new QRCodeOperateItem(activity, cardItem))
                .applyReportData(userInfo.mid, userInfo.uname);
        if (!isSelf) {
            config.addShareItem(26, new ShieldingOperateItem(activity, userInfo.mid, new ShareHelper.ShareVisibilityListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss() {

                }
            }));
            config.addShareItem(25, new ReportOperateItem(activity, 40, userInfo.mid));
        }
        SharePanelLauncher.launch(config);
    }

    /**
     * Opens the QR code page with the profile fields; the pendant image falls back to "" as in
     * share.
     */
    private void showQrCode() {
        String shareUrl = ShareLinkFactory.buildUserUrl(userInfo.mid, "");
        String shareTitle = userInfo.face;
        String shareSubtitle = userInfo.signature;
        String shareCover = userInfo.face;
        int video = userInfo.svCount;
        int fans = userInfo.fanCount;
        int likes = userInfo.likedCount;
        String avatar;
        if (userInfo.dress != null && userInfo.dress.pendants != null) {
            avatar = userInfo.dress.pendants.img_url;
        } else {
            avatar = "";
        }

        Intent intent = PersonalQrCodeActivity.newIntent(getContext(), userInfo.uname, shareSubtitle,
                shareCover, video, fans, likes, shareTitle, shareUrl, isSelf, userInfo.mid,
                userInfo.officialInfo, avatar);
        startActivity(intent);
    }

    /**
     * Reloads the profile when the page is hidden, keeping the current tab.
     */
    @Override
    public void onPageHidden() {
        isFirstLoad = false;
        loadUserInfo();
    }

    /**
     * Switches to the requested page and collapses the sheet.
     */
    @Override
    public void onTabSelected(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Refreshes the management items each time the page is shown.
     */
    @Override
    public void onPageShown() {
        handleBackPressed();
    }

    /**
     * The stats event id and page name reported for this page.
     */
    @Override
    public String getEventId() {
        return "bbq.spaces.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "spaces";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
    /**
     * Holds its fragment through an explicit host field; with no host, every callback returns
     * early and isCancel reports true.
     */
    private static final class UserInfoCallback extends ApiCallback<SpaceUserProfileBean> {
        private AuthorSpaceFragment host;
        @Override
        public void onDataSuccess(SpaceUserProfileBean spaceUserProfileBean) {
            onDataLoaded(spaceUserProfileBean);
        }
        public void setHost(AuthorSpaceFragment host) {
            this.host = host;
        }
        /**
         * isLoading is cleared before the null check, so an empty response still allows the next
         * load; only non-null data replaces userInfo and is bound.
         */
        public void onDataLoaded(SpaceUserProfileBean data) {
            if (host == null) {
                return;
            }
            host.isLoading = false;
            if (data == null) {
                return;
            }
            host.userInfo = data;
            host.onUserInfoLoaded(data);
        }
        /**
         * A failed request clears isLoading and reports to loadListener through onLoginDismissed.
         */
        @Override
        public void onError(Throwable t) {
            if (host == null) {
                return;
            }
            host.isLoading = false;
            if (host.loadListener != null) {
                host.loadListener.onLoginDismissed();
            }
        }
        /**
         * Also clears isLoading whenever a host is set, so a cancelled request leaves loading
         * possible.
         */
        @Override
        public boolean isCancel() {
            if (host != null) {
                host.isLoading = false;
            }
            return host == null ? true : false;
        }
    }
}
