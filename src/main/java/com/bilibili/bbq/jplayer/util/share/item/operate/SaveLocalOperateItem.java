/*
 * Saves the current video to device storage after a permission request. onClick asks for
 * permission and, in the continuation, calls toSaveVideo; an error toast is shown if task.e() or
 * task.d() returns true, if a field is null, or if toSaveVideo returns false. toSaveVideo reads
 * the download URL, the uploader id and name, and the target size from the page bean. It then
 * shows a non-cancelable progress dialog and wires it to a DownloadTask: the dialog's onConfirm
 * starts the download, progress and results flow back into the dialog, and every dismissal
 * releases the task.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.bilibili.base.AppHolder;
import app.common.ErrorLogger;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.qing.R;
import app.common.ToastUtils;
import common.VideoParamUtils;

import bolts.Continuation;

import com.bilibili.bbq.baseui.widget.dialog.ProgressDialogFragment;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.util.share.ShareRequest;
import com.bilibili.bbq.share.download.DownloadTask;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;

import java.io.File;

import tv.danmaku.android.log.BLog;

/**
 * 保存本地
 */
@Keep
public class SaveLocalOperateItem extends BaseOperateItem {
    private BBQPageBean pageBean;
    private FragmentActivity activity;

    /**
     * Keeps the activity and page bean, which onClick reads later when the user taps the item.
     */
    public SaveLocalOperateItem(@NonNull FragmentActivity activity, @NonNull BBQPageBean pageBean) {
        super(7);
        this.activity = activity;
        this.pageBean = pageBean;
    }

    @Override
    public void onClick(int indexOfCurrentPanel, ShareSelector.ShareSelectorItem clickedItem,
                        SharePlatform sharePlatform, Bundle extra, int shareFrom) {
        super.onClick(indexOfCurrentPanel, clickedItem, sharePlatform, extra, shareFrom);
        // The continuation below runs once the permission request's task has finished, whatever
        // its outcome.
        PermissionHelper.request(activity)
                .a((Continuation<Void, Object>) task -> {
                    // The checks short-circuit, so toSaveVideo runs only when both task checks are
                    // false and both fields are set; a false return from it also leads to the
                    // error toast.
                    if (task.e() || task.d()
                            || activity == null || pageBean == null
                            || !toSaveVideo(activity, pageBean)) {
                        ToastUtils.showToast(activity, R.string.j_player_save_local_error,
                                Toast.LENGTH_LONG);
                    }
                    return null;
                });
    }


    /**
     * Returns true once the dialog has been added and its callbacks wired. It returns false, and
     * starts nothing, when the uploader id is not positive, the uploader name is empty, or
     * getFragmentManager() returns null.
     */
    private boolean toSaveVideo(FragmentActivity activity, BBQPageBean pageBean) {
        final String downloadUrl = VideoParamUtils.buildVideoUrl(pageBean.videoParam);
        // A missing userInfo yields id 0 and an empty name, which fail the check below and make
        // the method return false.
        final long upMid = pageBean.originParam.userInfo == null
                ? 0 : pageBean.originParam.userInfo.mid;
        final String userName = pageBean.originParam.userInfo == null
                ? "" : pageBean.originParam.userInfo.mName;
        // Fallback order is coverWidth, then homeImgWidth, then 720. For example, coverWidth 0 and
        // homeImgWidth 540 give 540, and both 0 give 720.
        final int width = pageBean.originParam.coverWidth == 0
                ? pageBean.originParam.homeImgWidth == 0 ? 720 : pageBean.originParam.homeImgWidth
                : pageBean.originParam.coverWidth;
        // Same fallback as the width, with 1080 used when both heights are 0.
        final int height = pageBean.originParam.coverHeight == 0
                ? pageBean.originParam.homeImgHeight == 0 ? 1080 : pageBean.originParam.homeImgHeight
                : pageBean.originParam.coverHeight;
        if (upMid > 0 && !TextUtils.isEmpty(userName)) {
            final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setArguments(new Bundle());
            progressDialog.setCancelable(false);
            if (activity.getFragmentManager() == null) {
                return false;
            }
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(progressDialog, "SaveVideo");
            // Committing while allowing state loss lets the dialog be added even after the
            // activity has saved its state.
            ft.commitAllowingStateLoss();
            // A failing wallpaper-download request is only logged; the local save goes on
            // regardless.
            try {
                ShareRequest.downloadWallpaper(
                        new ShareRequest.ShareRequestParams(pageBean.originParam.mSvid, pageBean.originParam.queryId), 1);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // One task per click, captured by both dialog callbacks and the dismiss listener.
            final DownloadTask downloadTask = new DownloadTask();
            progressDialog.setCallback(new ProgressDialogFragment.DialogCallback() {
                @Override
                public void onConfirm() {
                    if (downloadTask != null) {
                        // The task is attached to the activity before it is started.
                        downloadTask.attach(activity);
                        downloadTask.start(downloadUrl, upMid, userName, width, height, new DownloadTask.DownloadListener() {
                            @Override
                            public void onStart() {
                                BLog.e("BaseControlPanelFragment", "onStart");
                            }

                            @Override
                            public void onComplete(String path) {
                                BLog.e("BaseControlPanelFragment", "onComplete+++++path=" + path);
                                if (progressDialog != null) {
                                    // Dismissing here also fires the dismiss listener, which
                                    // releases the task.
                                    progressDialog.dismissAllowingStateLoss();
                                }
                                // The media-scan broadcast is skipped while the activity is
                                // finishing; a failure to build or send it is only logged.
                                if (!activity.isFinishing()) {
                                    try {
                                        // The scan request carries the saved file's URI so that
                                        // media apps can index the new video.
                                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                        Uri uri = Uri.fromFile(new File(path));
                                        intent.setData(uri);
                                        activity.sendBroadcast(intent);
                                    } catch (Exception e) {
                                        ErrorLogger.log(e);
                                    }
                                }

                                ToastUtils.showToast(AppHolder.getContext(), activity.getString(R.string.save_video));
                            }

                            @Override
                            public void onNetworkError() {
                                // A network error shows a toast and closes the dialog; any partly
                                // written file is left in place.
                                ToastUtils.showToast(AppHolder.getContext(), R.string.network_bad);
                                if (progressDialog != null) {
                                    progressDialog.dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onCanceled(String path) {
                                BLog.e("BaseControlPanelFragment", "onCanceled++++path=" + path);
                                // A non-empty path that exists on disk is deleted first, then the
                                // task is cancelled and the dialog closed.
                                if (!TextUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }

                                if (downloadTask != null) {
                                    downloadTask.cancel();
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                                BLog.e("BaseControlPanelFragment", "" + progress);
                                if (progressDialog != null) {
                                    progressDialog.setProgress(progress);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancel(ProgressDialogFragment fragment) {
                    // Cancelling the dialog cancels the download; removing any partial file is
                    // left to the listener's onCanceled.
                    if (downloadTask != null) {
                        downloadTask.cancel();
                    }
                }
            });
            progressDialog.setDismissListener(new ProgressDialogFragment.DialogDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal path (complete, network error, cancel), so the task
                    // is released once the dialog closes.
                    downloadTask.release();
                }
            });
            return true;
        }
        return false;
    }
}
