/*
 * Lists per-type push settings from the server and keeps them in step with the system notification
 * permission. onViewReady, and each onResume while notifications are enabled, fetch the config and
 * refill the adapter. A switch press routed from the adapter either opens the permission dialog or
 * sends an update, and only a successful update changes that row, through a Boolean payload. When
 * notifications are off, onResume unchecks every item locally and shows a dialog that can open the
 * system app details page.
 */
package com.bilibili.bbq.space.setting.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.base.AppContext;
import app.common.R;
import app.common.DebouncedClickListener2;
import app.common.StateFragment;
import app.common.ToastUtils;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.space.api.NotificationApiService;
import com.bilibili.bbq.space.bean.PushConfigBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class NotificationSettingFragment extends StateFragment {

    private RecyclerView recyclerView;
    private NotificationSettingAdapter settingAdapter;

    /**
     * The last dialog built; null until the first one. Each show replaces it.
     */
    @Nullable
    private BaseAlertDialog permissionDialog;

    /**
     * Created in onCreate; getApiService creates it again if it is still null when used.
     */
    private NotificationApiService apiService;

    public static NotificationSettingFragment newInstance() {
        NotificationSettingFragment fragment = new NotificationSettingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiService = ApiServiceFactory.create(NotificationApiService.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_notification_setting;
    }

    @Override
    protected void initViews(View view, @Nullable Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (stateLayout != null) {
            // Retry shows the content state again and refetches the config.
            stateLayout.setOnRetryClickListener(new DebouncedClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    showContent();
                    requestPushConfig();
                }
            });
        }

        recyclerView = view.findViewById(R.id.list);
        initRecyclerView();
    }

    private void initRecyclerView() {
        final Context context = getContext();
        if (null == context) {
            return;
        }

        // The listener captures this context, and showPermissionDialog builds its dialog on it.
        this.settingAdapter = new NotificationSettingAdapter(context, new NotificationSettingAdapter.SwitchListener() {
            @Override
            public void onPermissionDenied() {
                showPermissionDialog(context);
            }

            @Override
            public void onPushChanged(int noticeType, boolean allowPush) {
                updatePushConfig(noticeType, allowPush);
            }
        });

        recyclerView.setAdapter(this.settingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Each reply clears and refills the adapter, so when both this and onResume request the
        // config, the reply that arrives last wins.
        showContent();
        requestPushConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume. Coming back from system settings with notifications allowed
        // closes the dialog and reloads server values; if they are still off, the rows are
        // unchecked and the dialog shows again.
        if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            dismissPermissionDialog();
            requestPushConfig();
        } else {
            disableAllItems();
            showPermissionDialog(getContext());
        }
    }

    /**
     * Finds the first item with a matching noticeType, stores the value and notifies with a
     * Boolean payload so the adapter updates only the switch. Example: with items [A, B],
     * updateItemSwitch(B's type, true) sets index 1 and calls notifyItemChanged(1, TRUE). When
     * nothing matches, the list is left unchanged.
     */
    private void updateItemSwitch(int noticeType, boolean allowPush) {
        if (null == this.settingAdapter) {
            return;
        }

        List<PushConfigBean.PushConfigItemBean> configItemBeanList = this.settingAdapter.getItems();
        if (configItemBeanList == null || configItemBeanList.size() == 0) {
            return;
        }

        int len = configItemBeanList.size();
        for (int i = 0; i < len; i++) {
            PushConfigBean.PushConfigItemBean bean = configItemBeanList.get(i);
            if (bean == null) {
                continue;
            }

            if (bean.noticeType == noticeType) {
                bean.allowPush = allowPush;
                this.settingAdapter.notifyItemChanged(i, Boolean.valueOf(allowPush));
                return;
            }
        }
    }

    /**
     * Changes only local state; nothing is sent to the server. notifyDataSetChanged rebinds every
     * row from its now-false allowPush. It relies on initRecyclerView having set settingAdapter.
     */
    private void disableAllItems() {
        List<PushConfigBean.PushConfigItemBean> configItemBeanList = this.settingAdapter.getItems();
        if (configItemBeanList == null || configItemBeanList.size() == 0) {
            return;
        }

        int len = configItemBeanList.size();
        for (int i = 0; i < len; i++) {
            PushConfigBean.PushConfigItemBean bean = configItemBeanList.get(i);
            if (bean == null) {
                continue;
            }
            bean.allowPush = false;
        }

        this.settingAdapter.notifyDataSetChanged();
    }


    /**
     * Does nothing when no dialog has been built or the last one is already closed.
     */
    private void dismissPermissionDialog() {
        if (null == permissionDialog) {
            return;
        }

        if (this.permissionDialog.isShowing()) {
            this.permissionDialog.dismiss();
        }
    }

    private void showPermissionDialog(final @Nullable Context context) {
        if (null == context) {
            return;
        }

        // The old dialog is closed before the field is overwritten, so at most one is left on
        // screen.
        dismissPermissionDialog();

        this.permissionDialog = new BaseAlertDialog.Builder(context)
            .setIcon(R.drawable.dialog_icon_jurisdiction)
            .setTitle(context.getResources().getString(R.string.notification_setting_dialog_title))
            .setMessage(context.getResources().getString(R.string.notification_setting_dialog_content))
            .setNegativeButton(context.getResources().getString(R.string.notification_setting_dialog_button_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only unchecks the rows locally; the server values stay as they
                    // were.
                    disableAllItems();
                }
            })
            .setPositiveButton(context.getResources().getString(R.string.notification_setting_dialog_button_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The user can enable notifications on the details page. The next onResume
                    // sees that and reloads the config.
                    openAppSettings(context);
                }
            })
            .createAndShow();
    }

    /**
     * 打开App详情设置页面
     */
    public static void openAppSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context. The package URI
        // selects this app's details page.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Builds a new callback on each call. A null, missing or empty pushConfig shows the error
     * state and leaves the previous items in the adapter; otherwise all items are replaced.
     */
    private void requestPushConfig() {
        ApiCallback<PushConfigBean> callback = new ApiCallback<PushConfigBean>() {

            @Override
            public void onDataSuccess(PushConfigBean data) {
                handleConfig(data);
            }

            @Override
            public void onError(Throwable t) {
                BLog.efmt("NotificationSettingFragment", "requestNotificationConfig...t=%s", t.fillInStackTrace());
                showError();
            }

            public void handleConfig(PushConfigBean data) {
                BLog.ifmt("NotificationSettingFragment", "requestNotificationConfig...data=%s", data);
                if (data == null || data.pushConfig == null || data.pushConfig.isEmpty()) {
                    showError();
                    return;
                }

                settingAdapter.clearItems();
                settingAdapter.addAll(data.pushConfig);
                showContent();
            }
        };

        getApiService().getPushConfig().enqueue(callback);
    }

    private void updatePushConfig(final int noticeType, final boolean allowPush) {
        // noticeType and allowPush are captured so that success applies exactly the values that
        // were sent. On error the switch is left alone, and the server message is shown as a toast
        // when it is not empty.
        ApiCallback<Object> callback = new ApiCallback<Object>() {

            @Override
            public void onDataSuccess(Object data) {
                BLog.ifmt("NotificationSettingFragment", "updateNotificationConfig...data=%s, noticeType=%s, allowPush=%s", data, noticeType, allowPush);
                updateItemSwitch(noticeType, allowPush);
            }

            @Override
            public void onError(Throwable t) {
                BLog.efmt("NotificationSettingFragment", "updateNotificationConfig...t=%s", t.fillInStackTrace());
                String tips = t.getMessage();
                if (!TextUtils.isEmpty(tips)) {
                    ToastUtils.showShort(AppContext.getApplication(), tips);
                }
            }
        };

        getApiService().updatePushConfig(noticeType, allowPush).enqueue(callback);
    }

    /**
     * Lazily creates the service so callers never receive null, even before onCreate has run.
     */
    private NotificationApiService getApiService() {
        if (this.apiService == null) {
            this.apiService = ApiServiceFactory.create(NotificationApiService.class);
        }
        return this.apiService;
    }

}
