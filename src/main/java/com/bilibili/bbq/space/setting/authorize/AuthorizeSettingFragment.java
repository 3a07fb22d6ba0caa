/*
 * Shows switches for three authorization grants and mirrors their state to the server. Once the
 * view exists it enqueues a read of the grant config through AuthorizeConfigCallback. handleConfig
 * then sets each switch from grant types 5, 6 and 7, reveals the rows that came back and only then
 * binds the listeners. Each toggle enqueues a write through the shared AuthorizeUpdateCallback.
 * Both callbacks hold the fragment in a field that onDestroyView clears, so they report cancelled
 * and ignore late replies. The views start in the loading state set by initViews.
 */
package com.bilibili.bbq.space.setting.authorize;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.common.NetworkFragment;
import app.common.R;
import app.common.ToastUtils;

import com.bilibili.bbq.space.api.SpaceUserApiService;
import com.bilibili.bbq.space.bean.BiliCenterAuthBean;
import com.bilibili.bbq.space.bean.GrantConfigItemBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class AuthorizeSettingFragment extends NetworkFragment {

    private SwitchCompat biliSwitch;
    private SwitchCompat syncVideoSwitch;
    private SwitchCompat dynamicSwitch;
    /**
     * Holds the 1 or 0 for whichever switch changed last; all three listeners write it just before
     * enqueueing.
     */
    private int switchValue;

    private View biliWrapper;
    private View syncVideoWrapper;
    private View dynamicWrapper;
    private View loadingView; // 加载中

    /**
     * Created in onViewCreated and shared by all three switch listeners, so one object receives
     * every update reply.
     */
    private AuthorizeUpdateCallback updateCallback;
    private AuthorizeConfigCallback configCallback;

    public static AuthorizeSettingFragment newInstance() {
        AuthorizeSettingFragment fragment = new AuthorizeSettingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_authorize_setting;
    }

    @Override
    protected void initViews(View view, @Nullable Bundle savedInstanceState) {
        this.biliSwitch = (SwitchCompat) view.findViewById(R.id.auth_bili_switch);
        this.syncVideoSwitch = (SwitchCompat) view.findViewById(R.id.auth_sync_video_switch);
        this.dynamicSwitch = (SwitchCompat) view.findViewById(R.id.auth_dynamic_switch);

        this.biliWrapper = view.findViewById(R.id.auth_bili_wrapper);
        this.syncVideoWrapper = view.findViewById(R.id.auth_sync_video_wrapper);
        this.dynamicWrapper = view.findViewById(R.id.auth_dynamic_wrapper);

        this.loadingView = view.findViewById(R.id.loading_view);
        // The loading view is visible and all three rows are hidden until the config reply is
        // handled.
        this.showLoading();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callbacks are static nested classes, so they hold no implicit outer reference. The
        // fragment is reached only through the field that onDestroyView can clear.
        this.configCallback = new AuthorizeConfigCallback();
        this.configCallback.setFragment(this);
        this.updateCallback = new AuthorizeUpdateCallback();
        this.updateCallback.setFragment(this);

        // Requested once per view creation; the reply reaches handleConfig through onDataSuccess.
        ApiServiceFactory.create(SpaceUserApiService.class).getBiliCenterAuth().enqueue(this.configCallback);
    }

    @Override
    public void onDestroyView() {
        // Clearing the fragment makes isCancel report true, and it makes onError and handleConfig
        // return early. Replies that arrive after the view is gone therefore never touch destroyed
        // views.
        if (this.configCallback != null) {
            this.configCallback.setFragment(null);
        }
        if (this.updateCallback != null) {
            this.updateCallback.setFragment(null);
        }
        super.onDestroyView();
    }

    /**
     * Applies the grant config reply to the fragment's switches and rows. Its two flags are set
     * when a matching item is seen, and this class never clears them.
     */
    private static final class AuthorizeConfigCallback extends ApiCallback<BiliCenterAuthBean> {

        private AuthorizeSettingFragment fragment;
        private boolean hasSyncVideo = false;
        private boolean hasDynamic = false; // 是否拉倒了动态的配置

        @Override
        public void onDataSuccess(BiliCenterAuthBean data) {
            handleConfig(data);
        }

        @Override
        public void onError(Throwable e) {
            if (null == this.fragment) {
                return;
            }

            this.fragment.hideAllViews();
            ToastUtils.show(this.fragment.getContext(), "服务异常，请稍后重试", 0);
        }

        @Override
        public boolean isCancel() {
            return this.fragment == null;
        }

        public void setFragment(AuthorizeSettingFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Example: a config with items of type 5 and type 7 sets biliSwitch and dynamicSwitch from
         * their granted flags and shows the dynamic row. The sync-video row stays hidden, and
         * showContent then reveals the bili row.
         */
        public void handleConfig(BiliCenterAuthBean result) {
            if (null == this.fragment) {
                return;
            }

            // A null result or an empty grantConfig is handled like an error: every view is hidden,
            // a toast is shown, and no switch listeners are ever bound.
            if (result == null || result.grantConfig == null || result.grantConfig.size() < 1) {
                this.fragment.hideAllViews();
                ToastUtils.show(this.fragment.getContext(), "服务异常，请稍后重试", 0);
                return;
            }

            // Items of any other grantType are skipped. A repeated type overwrites the switch with
            // the later item's value.
            for (GrantConfigItemBean itemBean : result.grantConfig) {
                if (itemBean.grantType == 5) {
                    this.fragment.biliSwitch.setChecked(itemBean.granted);
                } else if (itemBean.grantType == 6) {
                    this.fragment.syncVideoSwitch.setChecked(itemBean.granted);
                    this.hasSyncVideo = true;
                } else if (itemBean.grantType == 7) {
                    this.fragment.dynamicSwitch.setChecked(itemBean.granted);
                    this.hasDynamic = true;
                }
            }

            if (hasSyncVideo) {
                this.fragment.syncVideoWrapper.setVisibility(View.VISIBLE);
            }

            if (hasDynamic) {
                this.fragment.dynamicWrapper.setVisibility(View.VISIBLE);
            }

            // The switches are set before the listeners are bound. setChecked fires
            // OnCheckedChangeListener, so the other order would send an update for every value
            // just loaded from the server.
            this.fragment.showContent();
            this.fragment.bindSwitchListeners();
        }
    }

    /**
     * Handles replies to setBiliCenterAuth: success does nothing, and an error shows a toast while
     * the fragment is attached. The switch keeps its toggled position in both cases.
     */
    private static final class AuthorizeUpdateCallback extends ApiCallback<String> {

        private AuthorizeSettingFragment fragment;

        @Override
        public void onDataSuccess(String data) {
            this.onUpdated(data);
        }

        @Override
        public void onError(Throwable e) {
            if (null == this.fragment) {
                return;
            }
            ToastUtils.show(this.fragment.getContext(), "服务异常，请稍后重试", 0);
        }

        @Override
        public boolean isCancel() {
            return fragment == null;
        }

        public void onUpdated(String result) {
        }

        public void setFragment(AuthorizeSettingFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Like the other show/hide helpers, this returns early unless biliWrapper and loadingView are
     * set, which happens in initViews. The other two wrappers are used on the assumption that they
     * were found alongside them.
     */
    public void hideAllViews() {
        if (this.biliWrapper == null || this.loadingView == null) {
            return;
        }

        this.loadingView.setVisibility(View.GONE);

        this.biliWrapper.setVisibility(View.GONE);
        this.syncVideoWrapper.setVisibility(View.GONE);
        this.dynamicWrapper.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (this.biliWrapper == null || this.loadingView == null) {
            return;
        }

        this.loadingView.setVisibility(View.VISIBLE);
        this.biliWrapper.setVisibility(View.GONE);
        this.syncVideoWrapper.setVisibility(View.GONE);
        this.dynamicWrapper.setVisibility(View.GONE);
    }

    /**
     * syncVideoWrapper and dynamicWrapper are left as handleConfig set them, so those rows appear
     * only when their grant type came back.
     */
    private void showContent() {
        if (this.biliWrapper == null || this.loadingView == null) {
            return;
        }

        this.loadingView.setVisibility(View.GONE);
        // 只显示 b 站账号的轴
        this.biliWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Each listener maps checked to 1 and unchecked to 0, stores that in switchValue and sends it
     * with its own grant type: 5 for bili, 6 for sync video and 7 for dynamic. Every call builds a
     * new service through ApiServiceFactory.
     */
    private void bindSwitchListeners() {
        this.biliSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchValue = 1;
                } else {
                    switchValue = 0;
                }
                ApiServiceFactory.create(SpaceUserApiService.class).setBiliCenterAuth(5, switchValue).enqueue(updateCallback);
            }
        });

        this.syncVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchValue = 1;
                } else {
                    switchValue = 0;
                }
                ApiServiceFactory.create(SpaceUserApiService.class).setBiliCenterAuth(6, switchValue).enqueue(updateCallback);
            }
        });

        this.dynamicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchValue = 1;
                } else {
                    switchValue = 0;
                }
                ApiServiceFactory.create(SpaceUserApiService.class).setBiliCenterAuth(7, switchValue).enqueue(updateCallback);
            }
        });
    }

}
