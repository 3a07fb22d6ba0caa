/*
 * Asks the update API for update info and, in the callback, decides whether to report "already
 * latest", offer an optional update, or force one. Accepting the offer first requests storage
 * permission, then starts UpdateService with the UpdateBean. checkUpdate must run first: it sets
 * the activity and isManual, which the callback reads later. Each call replaces the previous
 * callback.
 */
package com.bilibili.bbq.update;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.common.R;
import app.common.ToastUtils;

import bolts.Task;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.space.SpacePrefs;
import com.bilibili.bbq.update.api.UpdateApiService;
import com.bilibili.lib.ui.PermissionHelper;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class UpdateHelper {

    /**
     * True when the current check was started manually. Only then is the "already latest" dialog
     * shown, and an optional version is offered even when updateLastVersion returns false.
     */
    private boolean isManual;

    LoadUpdateInfoCallback mLoadUpdateInfoCallback;

    public void checkUpdate(Activity activity, boolean isManual) {
        mLoadUpdateInfoCallback = new LoadUpdateInfoCallback();
        mLoadUpdateInfoCallback.setActivity(activity);
        this.isManual = isManual;
        // The same constant 30300000 is also the threshold in onDataSuccess, so both places must
        // change together.
        ApiServiceFactory.create(UpdateApiService.class).getUpdateInfo(30300000).enqueue(mLoadUpdateInfoCallback);
    }

    private final class LoadUpdateInfoCallback extends ApiCallback<SettingBean> {

        private Activity mActivity;

        public void setActivity(Activity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public void onDataSuccess(SettingBean data) {
            if (data == null) {
                return;
            }
            if (!data.update.hasNewversion()) {
                showNewVersionToast();
                return;
            }

            if (data.update.info != null) {
                // A remote versionCode at or below the constant counts as no update. For example,
                // 30300000 itself only shows the "already latest" dialog, and only for a manual
                // check.
                if (30300000 >= data.update.info.versionCode) {
                    showNewVersionToast();
                    return;
                }

                final UpdateBean updateBean = data.update.info;
                // Forced updates skip the updateLastVersion check, so the dialog appears on every
                // check.
                if (updateBean.isForceUpdate()) {
                    showDownloadDialog(updateBean);
                    return;
                }
                // For an optional update, a true result from updateLastVersion shows the dialog.
                // When it returns false, only a manual check shows it.
                if (SpacePrefs.updateLastVersion(mActivity, updateBean.versionCode)) {
                    showDownloadDialog(updateBean);
                } else if (isManual) {
                    showDownloadDialog(updateBean);
                }
            }
        }

        private void showNewVersionToast() {
            // Automatic checks stay silent when no update applies.
            if (isManual) {
                new BaseAlertDialog.Builder(mActivity)
                        .setTitle(R.string.update_title)
                        .setMessage(R.string.update_is_last)
                        .setPositiveButton(R.string.dialog_btn_i_know, (dialog, which) -> {

                        }).createAndShow();
            }
        }

        private void showDownloadDialog(UpdateBean updateBean) {
            // The positive button requests storage permission with request code 16. The
            // continuation runs on the UI thread because it shows toasts and dialogs.
            final BaseAlertDialog.Builder builder = new BaseAlertDialog.Builder(mActivity)
                    .setTitle(updateBean.title)
                    .setMessage(updateBean.content)
                    .setPositiveButton(R.string.update_now, (dialog, which) -> PermissionHelper
                            .requestPermissions(mActivity, PermissionHelper.WRITE_STORAGE_PERMISSIONS, 16, R.string.update_request_storage)
                            .continueWith(task -> {
                                        // When the task is cancelled or faulted, nothing is
                                        // downloaded and only the storage message is shown.
                                        if (task.isCancelled() || task.isFaulted()) {
                                            ToastUtils.show(mActivity,R.string.update_request_storage);
                                            return null;
                                        }
                                        if (updateBean.isForceUpdate()) {
                                            // A non-cancellable waiting dialog is shown for forced
                                            // updates before the service is started.
                                            showWaitingDialog();
                                        }
                                        downloadUpdateApk(mActivity, updateBean);
                                        return null;
                                    },

                                    Task.UI_THREAD_EXECUTOR));

            // A forced dialog cannot be dismissed and has no "later" button; an optional one gets
            // a "later" button that just closes it.
            if (updateBean.isForceUpdate()) {
                builder.setCancelable2(false);
            } else {
                builder.setNegativeButton(R.string.update_later, null);
            }
            builder.createAndShow();
        }


        private void showWaitingDialog() {
            new BaseAlertDialog.Builder(mActivity)
                    .setTitle(R.string.update_title)
                    .setMessage(R.string.update_waiting_download)
                    .setCancelable2(false)
                    .createAndShow();
        }


        @Override
        public void onError(Throwable t) {
            // Shows the throwable's message as a long toast; no retry is made.
            Toast.makeText(mActivity, t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean isCancel() {
            // Cancellation depends on the activity set in checkUpdate: if none was set, or it is
            // finishing, the callback counts as cancelled.
            return mActivity == null || mActivity.isFinishing();
        }

        public void downloadUpdateApk(Activity activity, UpdateBean updateBean) {
            // The UpdateBean travels as a Parcelable extra under the key "EXTRA_UPDATE_INFO", so
            // the service must read it with that same key.
            Intent serviceIntent = new Intent(activity, UpdateService.class);
            serviceIntent.putExtra("EXTRA_UPDATE_INFO", updateBean);
            activity.startService(serviceIntent);
        }
    }
}
