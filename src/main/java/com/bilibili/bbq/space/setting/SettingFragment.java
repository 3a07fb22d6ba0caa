/*
 * Builds the settings screen as a list of rows that all share one click handler. handleClick
 * branches on the view id to open a settings screen, open a web page through the router, check for
 * updates, open the feedback SDK, clean the cache or confirm logout. Most branches first check the
 * network and show a toast instead when it is down. The user id is read once in onCreate and
 * reused for tracking and for the privacy and blacklist screens. The cache text is refreshed on
 * every resume, and settingChanged records an OK return from the profile editor for
 * SettingActivity.
 */
package com.bilibili.bbq.space.setting;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.AppInfo;
import app.common.NetworkFragment;
import app.common.ToastUtils;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.freedata.FreeDataHelper;
import com.bilibili.bbq.space.SpaceGlobalState;
import com.bilibili.bbq.space.SpacePrefs;
import com.bilibili.bbq.space.aboutme.AboutMeActivity;
import com.bilibili.bbq.space.personinfo.PersonInfoActivity;
import com.bilibili.bbq.space.privacy.PrivacySettingActivity;
import com.bilibili.bbq.space.relation.RelationListActivity;
import com.bilibili.bbq.space.setting.authorize.AuthorizeSettingActivity;
import com.bilibili.bbq.space.setting.danmaku.DanmakuSettingActivity;
import com.bilibili.bbq.space.setting.notification.NotificationSettingActivity;
import com.bilibili.bbq.space.setting.player.PlayerSettingActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.update.UpdateHelper;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import app.common.NetworkUtils;
import com.bilibili.lib.router.Router;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingFragment extends NetworkFragment {
    private ScrollView scrollView;
    private View editDataLayout;
    private View authorizeLayout;
    private View generalWrapper;
    private View noticeLayout;
    private View cleanLayout;
    private View blackListLayout;
    private View privacySettingLayout;
    private View bindPhoneLayout;
    private View teenagerModeLayout;
    private View communityNormLayout;
    private View userProtocolLayout;
    private View privacyProtocolLayout;
    private View checkUpdateLayout;
    private View helpLayout;
    private View feedbackLayout;
    private View logoutLayout;
    private View aboutMeLayout;
    private View danmakuBlockLayout;
    private TextView cleanText;
    private long userId;
    /**
     * Both agreement URLs are fixed at class load from ApiHosts.API_BASE_URL plus a path, and open
     * in the in-app web activity with a title from resources.
     */
    public final static String COMMUNITY_AGREEMENT_URL = ApiHosts.API_BASE_URL + "/agreement/community/";
    public final static String SERVICE_AGREEMENT_URL = ApiHosts.API_BASE_URL + "/agreement/service/user/";
    private View freeDataLayout;
    private View serviceLayout;
    private View feedbackRedDot;
    private long lastClickTime = 0;

    /**
     * The arguments bundle is empty; SettingActivity creates the fragment only through this
     * method.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_setting;
    }

    @Override
    protected void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        editDataLayout = view.findViewById(R.id.edit_data_layout);
        authorizeLayout = view.findViewById(R.id.authorize_layout);
        generalWrapper = view.findViewById(R.id.general_wrapper);
        noticeLayout = view.findViewById(R.id.notice_layout);
        freeDataLayout = view.findViewById(R.id.free_data_layout);
        cleanLayout = view.findViewById(R.id.clean_layout);
        cleanText = view.findViewById(R.id.clean_text);
        blackListLayout = view.findViewById(R.id.black_list_layout);
        privacySettingLayout = view.findViewById(R.id.privacy_setting_layout);
        bindPhoneLayout = view.findViewById(R.id.bind_phone_layout);
        teenagerModeLayout = view.findViewById(R.id.teenager_mode_layout);
        communityNormLayout = view.findViewById(R.id.community_norm_layout);
        userProtocolLayout = view.findViewById(R.id.user_protocal_layout);
        privacyProtocolLayout = view.findViewById(R.id.privacy_protocal_layout);
        checkUpdateLayout = view.findViewById(R.id.check_update_layout);
        feedbackLayout = view.findViewById(R.id.feedback_layout);
        feedbackRedDot = view.findViewById(R.id.feedback_red_dot);
        helpLayout = view.findViewById(R.id.help_layout);
        logoutLayout = view.findViewById(R.id.logout_prefix);
        aboutMeLayout = view.findViewById(R.id.rl_aboutme_layout);
        danmakuBlockLayout = view.findViewById(R.id.danmaku_block_setting_layout);
        serviceLayout = view.findViewById(R.id.service_layout);

        // Every listed id must exist in the inflated layout, since findViewById would return null
        // and the setOnClickListener call would throw. player_setting_layout is bound here even
        // though no field holds it.
        bindClickListeners(view, v -> handleClick(v), new int[]{
                R.id.edit_data_layout,
                R.id.authorize_layout,
                R.id.notice_layout,
                R.id.player_setting_layout,
                R.id.free_data_layout,
                R.id.clean_layout,
                R.id.black_list_layout,
                R.id.bind_phone_layout,
                R.id.teenager_mode_layout,
                R.id.community_norm_layout,
                R.id.user_protocal_layout,
                R.id.privacy_protocal_layout,
                R.id.check_update_layout,
                R.id.feedback_layout,
                R.id.help_layout,
                R.id.logout_prefix,
                R.id.rl_aboutme_layout,
                R.id.privacy_setting_layout,
                R.id.danmaku_block_setting_layout,
                R.id.service_layout,
        });

        // 屏蔽免流入口
        if (!GlobalConfigHelper.getInstance().isFreeData()) {
            freeDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before any view exists and kept for the fragment's life; the tracking event and
        // the privacy and blacklist intents all use this value.
        userId = AccountService.getInstance().getUserId();
    }

    /**
     * Does nothing until initViews has found the dot view.
     */
    public void setFeedbackDotVisible(boolean setVisible) {
        if (feedbackRedDot == null) {
            return;
        }

        if (setVisible) {
            feedbackRedDot.setVisibility(View.VISIBLE);
        } else {
            feedbackRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dot follows SpaceGlobalState.isFirstLoad, which the feedback branch clears; after
        // feedback has been opened, newly created settings screens show no dot until something
        // sets the flag again.
        if (SpaceGlobalState.isFirstLoad) {
            setFeedbackDotVisible(true);
        } else {
            setFeedbackDotVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the size reflects cleaning or new cache from other
        // screens; while the calculating text shows, clearCache ignores taps.
        CleanCacheUtil.showCacheSize(cleanText);
    }

    /**
     * Each id gets the same listener, and handleClick tells the rows apart by id.
     */
    private void bindClickListeners(View rootView, View.OnClickListener clickListener, int[] viewIds) {
        for(int viewId: viewIds) {
            rootView.findViewById(viewId).setOnClickListener(clickListener);
        }
    }

    private void handleClick(View v) {
        int i = v.getId();
        if (i == R.id.edit_data_layout) {
            // The network guard repeats in most branches; only the clean, player setting, teenager
            // mode, three agreement pages, help, danmaku and service branches skip it.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }

            // The click is tracked with the user id as the fifth argument before the editor opens,
            // so an offline tap sends no event.
            new TrackEvent.Builder().setEventId("bbq.settings.info.0.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(Long.toString(userId))
                    .build().send();

            // Request code 100 is the one onActivityResult checks before setting settingChanged.
            startActivityForResult(PersonInfoActivity.createIntent(getContext()), 100);
        } else if (i == R.id.authorize_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            startActivity(AuthorizeSettingActivity.createIntent(getContext()));
        } else if (i == R.id.notice_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            startActivity(NotificationSettingActivity.createIntent(getContext()));
        } else if (i == R.id.clean_layout) {
            CleanCacheUtil.clearCache(cleanText);
        } else if (i == R.id.player_setting_layout) {
            startActivity(PlayerSettingActivity.createIntent(getContext()));
        } else if (i == R.id.free_data_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            // Reached only when the row is visible, which initViews allows only when the global
            // config enables free data.
            FreeDataHelper.openFreeDataEntrance(getActivity());
        } else if (i == R.id.privacy_setting_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            startActivity(PrivacySettingActivity.newIntent(getContext(), userId));
        } else if (i == R.id.black_list_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            startActivity(RelationListActivity.newIntent(getContext(), 5, userId));
        } else if (i == R.id.bind_phone_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            // The account security page opens in the shared web activity, with its title passed as
            // a string extra.
            Router.getGlobal()
                    .with(getContext())
                    .withString("title", "账号安全")
                    .setUri(Uri.parse("https://passport.example/account/mobile/security?type=bbq"))
                    .open("activity://bbq/web/");
        } else if (i == R.id.teenager_mode_layout) {
            Router.getGlobal().with(getContext())
                    .resolve(Uri.parse("action://enableParentalControl"));
        } else if (i == R.id.community_norm_layout) {
            // The community, user agreement, privacy policy and service rows share one pattern: a
            // page URL plus a title string resource, opened in the web activity.
            Router.getGlobal().with(getContext())
                    .setUri(Uri.parse(COMMUNITY_AGREEMENT_URL))
                    .withString("title", getResources().getString(R.string.setting_community_norm))
                    .open("activity://bbq/web/");
        } else if (i == R.id.user_protocal_layout) {
            Router.getGlobal().with(getContext())
                    .setUri(Uri.parse(SERVICE_AGREEMENT_URL))
                    .withString("title", getResources().getString(R.string.setting_user_protocal))
                    .open("activity://bbq/web/");
        } else if (i == R.id.privacy_protocal_layout) {
            Router.getGlobal().with(getContext())
                    .setUri(Uri.parse(PrivacySettingActivity.policyUrl))
                    .withString("title", getResources().getString(R.string.setting_privacy_protocal))
                    .open("activity://bbq/web/");
        } else if (i == R.id.check_update_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            new UpdateHelper().checkUpdate(getActivity(), true);
        } else if (i == R.id.feedback_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            // Opening feedback hides the dot, resets SpaceGlobalState's retry count and clears the
            // first-load flag, so onViewCreated hides the dot on later screens.
            setFeedbackDotVisible(false);
            SpaceGlobalState.retryCount = 0;
            SpaceGlobalState.isFirstLoad = false;

            // mid, buvid and the user name are packed into a JSON object and handed to the
            // feedback SDK before its screen is opened.
            Map<String, String> extInfo = new HashMap<String, String>();
            extInfo.put("mid", AppInfo.instance.getMid());
            extInfo.put("buvid", AppInfo.instance.getBuvid());
            extInfo.put("name", ProfileManager.getInstance().getUserName()); // 用户昵称
            com.alibaba.sdk.android.feedback.impl.FeedbackAPI.setAppExtInfo(new JSONObject(extInfo));

            com.alibaba.sdk.android.feedback.impl.FeedbackAPI.openFeedbackActivity();

            com.alibaba.sdk.android.feedback.impl.FeedbackAPI.setBackIcon(R.drawable.bbq_baseui_nav_back);
        } else if (i == R.id.help_layout) {
            // Nothing to do for help.
        } else if (i == R.id.rl_aboutme_layout) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            startActivity(AboutMeActivity.newIntent(getContext()));
        } else if (i == R.id.logout_prefix) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            // Logout starts only from the positive button; the negative button has no listener and
            // just dismisses. The title and the message use the same string.
            new BaseAlertDialog.Builder(getActivity())
                    .setTitle(R.string.setting_logout)
                    .setMessage(getString(R.string.setting_logout))
                    .setNegativeButton(R.string.br_cancel, null)
                    .setPositiveButton(R.string.br_ensure, (dlg, which) -> {
                        logout(dlg, which);
                    })
                    .createAndShow();
        } else if (i == R.id.danmaku_block_setting_layout) {
            startActivity(DanmakuSettingActivity.Launcher.createIntent(getContext()));
        } else if (i == R.id.service_layout) {
            Router.getGlobal().with(getContext())
                    .setUri(Uri.parse(GlobalConfigHelper.getInstance().getServiceUrl()))
                    .withString("title", getResources().getString(R.string.setting_service))
                    .open("activity://bbq/web/");
        }
    }

    /**
     * On success the stored profile is cleared and the draft list notice is flagged before the
     * host activity finishes. The finish is skipped when the fragment has no activity or its
     * activity is already finishing. On error only a toast is shown.
     */
    private void logout(DialogInterface dlg, int which) {
        AccountService.getInstance().logout(new AccountService.ResultCallback() {
            @Override
            public void onSuccess() {
                ProfileManager.getInstance().clearProfile();
                SpacePrefs.setDraftListNotice(getContext(), true);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(getContext(), "退出登录失败！", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollView = null;
    }

    /**
     * Becomes true only after an OK result for request 100 and never returns to false;
     * SettingActivity reads it when back is pressed.
     */
    public boolean settingChanged = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            settingChanged = true;
        }

    }
}
