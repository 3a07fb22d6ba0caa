/*
 * Sets the current video as a live wallpaper through a separately installed plugin. onClick goes
 * through PermissionRequester and, when the returned task passes its checks, calls toWallpaper;
 * any failure shows an error toast. toWallpaper resolves the video's file path. If the plugin is
 * installed, it sends ShareRequest.downloadWallpaper and shows a non-cancelable progress dialog:
 * confirming starts PluginDownloader.download, cancelling stops it, and a successful download is
 * installed. If the plugin is not installed, a dialog offers to install it instead.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import app.common.ErrorLogger;
import app.common.PathUtils;
import common.PermissionRequester;
import com.bilibili.qing.R;
import com.bilibili.base.AppContext;
import app.common.ToastUtils;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bbq.baseui.widget.dialog.AlertDialogs;
import com.bilibili.bbq.baseui.widget.dialog.ProgressDialogFragment;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.util.share.ShareRequest;
import com.bilibili.bbq.share.download.PluginDownloader;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;

import tv.danmaku.android.log.BLog;

@Keep
public class LiveWallpaperOperateItem extends BaseOperateItem {

    private FragmentActivity activity;
    private BBQPageBean pageBean;

    public LiveWallpaperOperateItem(@NonNull FragmentActivity activity, @NonNull BBQPageBean pageBean) {
        super(6);
        this.activity = activity;
        this.pageBean = pageBean;
    }

    @Override
    public void onClick(int position, ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        // The continuation returns null in every branch; only its side effects matter.
        PermissionRequester.request(activity).a(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // If either task check is true, no wallpaper is attempted and the error toast is
                // shown.
                if (task.e() || task.d()) {
                    ToastUtils.show(activity, R.string.j_player_set_wallpaper_error, Toast.LENGTH_LONG);
                    return null;
                }
                // A false result from toWallpaper means no file path was found. A true result only
                // means a dialog was shown, not that the wallpaper was set.
                if (activity != null && pageBean != null) {
                    if (!toWallpaper(activity, pageBean)) {
                        ToastUtils.show(activity, R.string.j_player_set_wallpaper_error, Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtils.show(activity, R.string.j_player_set_wallpaper_error, Toast.LENGTH_LONG);
                }
                return null;
            }
        });
    }

    private boolean toWallpaper(FragmentActivity activity, BBQPageBean bean) {
        // An empty path from PathUtils for the video param returns false, which onClick turns into
        // the error toast.
        final String path = PathUtils.getPath(bean.videoParam);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // A single downloader instance serves the download callbacks, the cancel handler and the
        // install prompt, so cancel stops the same download that confirm started.
        PluginDownloader downloader = new PluginDownloader(activity);
        if (downloader.isInstalled()) {
            try {
                // The request is wrapped so that a failure, including a null originParam, is only
                // reported and the download flow still goes ahead.
                ShareRequest.downloadWallpaper(new ShareRequest.ShareRequestParams(bean.originParam.mSvid, bean.originParam.queryId), 2);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            // The dialog gets an empty argument bundle, and commitAllowingStateLoss lets the
            // transaction commit even after the activity has saved its state.
            final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            Bundle bundle = new Bundle();
            progressDialog.setArguments(bundle);
            progressDialog.setCancelable(false);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(progressDialog, "Wallpaper");
            transaction.commitAllowingStateLoss();
            // The download starts only from onConfirm, not when the dialog appears.
            progressDialog.setCallback(new ProgressDialogFragment.DialogCallback() {
                @Override
                public void onConfirm() {
                    downloader.download(path, new PluginDownloader.DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String path) {
                            // install's result is compared with 1 to decide on the centred success
                            // toast; any other value just closes the dialog.
                            int result = downloader.install(path);
                            if (result == 1) {
                                Toast toast = Toast.makeText(activity, R.string.bbq_wallpaper_success, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.show(toast);
                            }
                            // Success, error and cancel each dismiss the progress dialog, with
                            // state loss allowed as in the commit above.
                            progressDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onError() {
                            // The network error toast uses the application context rather than the
                            // activity.
                            ToastUtils.showResource(AppContext.getContext(), R.string.network_bad);
                            BLog.e("BaseControlPanelFragment", "onError");
                            progressDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onCanceled(String path) {
                            BLog.e("BaseControlPanelFragment", "onCanceled++++path:" + path);
                            progressDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onProgress(int progress) {
                            // Progress values are passed to the dialog unchanged.
                            progressDialog.setProgress(progress);
                        }
                    });
                }

                @Override
                public void onCancel(ProgressDialogFragment fragment) {
                    // Cancelling the progress dialog cancels the download started by onConfirm.
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }
            });
        } else {
            // Without the plugin no download runs. The positive button only calls
            // startInstallation, and nothing here retries the wallpaper afterwards.
            new AlertDialogs.Builder(activity).setTitle("动态壁纸插件安装提示")
                    .setMessage("设置动态壁纸需要安装插件（小于1M），无需流量下载。插件完全安全，确保动态壁纸稳定可用。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            downloader.startInstallation();
                        }
                    }).show();
        }
        // Returns true in both branches once a path exists, so onClick shows no error toast even
        // when the plugin is missing.
        return true;
    }
}
