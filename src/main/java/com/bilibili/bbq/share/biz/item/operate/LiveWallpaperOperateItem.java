/*
 * Sets a video as the live wallpaper from the share panel. A click first requests storage
 * permission. The continuation then checks the activity and the video and calls toWallpaper; an
 * error toast marks each early failure. toWallpaper either offers to install the wallpaper plugin
 * or reports the download to the server. It then shows a non-cancelable progress dialog whose
 * start callback caches the video, applies it as the wallpaper, and closes the dialog on success,
 * error or failure.
 */
package com.bilibili.bbq.share.biz.item.operate;

import com.bilibili.qing.R;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.common.ForegroundTracker;
import app.common.PermissionUtils2;
import app.common.ToastUtils;
import app.common.VideoCardItem;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.baseui.widget.dialog.DownloadProgressDialog;
import com.bilibili.bbq.share.biz.ShareRequest;
import com.bilibili.bbq.share.download.WallpaperSetter;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

import tv.danmaku.android.log.BLog;

@Keep
public class LiveWallpaperOperateItem extends BaseOperateItem {

    private FragmentActivity activity;
    private VideoCardItem videoData;

    public LiveWallpaperOperateItem(FragmentActivity activity, VideoCardItem data) {
        super(21);
        this.activity = activity;
        this.videoData = data;
    }

    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params
            , int position) {
        super.onClick(shareType, dialog, platform, params, position);
        // Storage permission comes first. The continuation runs once that Bolts task completes,
        // and a fault, a cancellation or a missing activity ends with the error toast.
        PermissionUtils2.requestStorageForActivity(activity).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if(task.isFaulted() || task.isCancelled() || activity == null) {
                    ToastUtils.showToast(activity, R.string.j_player_set_wallpaper_error, Toast.LENGTH_LONG);
                    return null;
                }
                if(videoData == null) {
                    ToastUtils.showToast(activity, R.string.j_player_set_wallpaper_error, Toast.LENGTH_LONG);
                    return null;
                }
                // A false result from toWallpaper also shows the error toast, for example when the
                // label is empty or does not start with http.
                if(!toWallpaper(activity, videoData)) {
                    ToastUtils.showToast(activity, R.string.j_player_set_wallpaper_error, Toast.LENGTH_LONG);
                    return null;
                }
                return null;
            }
        });
    }

    private boolean toWallpaper(final FragmentActivity activity, VideoCardItem data) {
        // The card's label is used as the URL of the video to cache.
        final String url = data.getLabel();
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            final WallpaperSetter setter = new WallpaperSetter(activity);
            // Without the plugin, the user is only offered install or cancel, and nothing is
            // downloaded.
            if (!setter.isWallpaperPluginInstalled()) {
                new BaseAlertDialog.Builder(activity)
                        .setTitle("动态壁纸插件安装提示")
                        .setMessage("设置动态壁纸需要安装插件（小于1M），无需流量下载。插件完全安全，确保动态壁纸稳定可用。")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setter.installWallpaperPlugin();
                            }
                        })
                        .createAndShow();
            } else {
                final long svid = data.getSvid();
                try {
                    // Reports the download to the server. If this call throws, the exception is
                    // printed and local caching still goes ahead.
                    ShareRequest.downloadWallpaper(new ShareRequest.ShareParams(svid, data.getQueryId()), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final DownloadProgressDialog progressDialog = new DownloadProgressDialog();
                Bundle bundle = new Bundle();
                progressDialog.setArguments(bundle);
                // The dialog cannot be dismissed by the back key or by touching outside it.
                progressDialog.setCancelable(false);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(progressDialog, "Wallpaper");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, but then the dialog may not come back when the activity is
                // restored.
                transaction.commitAllowingStateLoss();
                // Caching starts from the dialog's onStart callback, not here.
                progressDialog.setProgressListener(new DownloadProgressDialog.ProgressListener() {
                    @Override
                    public void onStart() {
                        setter.cacheVideo(url, new WallpaperSetter.WallpaperCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String path) {
                                // The success toast shows only when applyWallpaper returns 1. The
                                // dialog is dismissed either way.
                                int state = setter.applyWallpaper(path);
                                if (state == 1) {
                                    Toast toast = Toast.makeText(activity, R.string.bbq_wallpaper_success, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    ToastUtils.showToast(toast);
                                }
                                progressDialog.dismissAllowingStateLoss();
                            }

                            @Override
                            public void onProgress(int progress) {
                                progressDialog.setProgress(progress);
                            }

                            @Override
                            public void onError(String path) {
                                // Both error and failure close the dialog, but only failure tells
                                // the user, through the application context.
                                BLog.e("BaseControlPanelFragment", "onCanceled++++path:" + path);
                                progressDialog.dismissAllowingStateLoss();
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showToast(ForegroundTracker.getAppContext(), R.string.wallpaper_network_bad);
                                BLog.e("BaseControlPanelFragment", "onError");
                                progressDialog.dismissAllowingStateLoss();
                            }
                        });
                    }

                    @Override
                    public void onCancel(DownloadProgressDialog dialog) {
                        // A cancel from the dialog is passed on to the setter.
                        if (setter != null) {
                            setter.cancel();
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }
}
