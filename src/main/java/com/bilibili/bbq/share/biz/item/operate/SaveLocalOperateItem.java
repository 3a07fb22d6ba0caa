/*
 * Saves the shared video to local storage after the storage permission is granted. onClick asks
 * for the permission and, in the continuation, calls toSaveVideo. toSaveVideo checks the video
 * data, shows a non-cancelable progress dialog and sends a wallpaper download request. It then
 * links the dialog to a VideoDownloader. The dialog's start event starts the download, download
 * callbacks update or dismiss the dialog, and dismissal releases the downloader's cache. Every
 * failure path the code handles ends in an error toast or a dismissed dialog.
 */
package com.bilibili.bbq.share.biz.item.operate;

import com.bilibili.qing.R;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.common.ForegroundTracker;
import app.common.PermissionUtils2;
import app.common.ToastUtils;
import app.common.VideoCardItem;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bbq.baseui.widget.dialog.DownloadProgressDialog;
import com.bilibili.bbq.share.biz.ShareRequest;
import com.bilibili.bbq.share.download.VideoDownloader;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

import java.io.File;

import tv.danmaku.android.log.BLog;

@Keep
public class SaveLocalOperateItem extends BaseOperateItem {
    private FragmentActivity activity;
    private VideoCardItem videoData;
    public SaveLocalOperateItem(FragmentActivity activity,VideoCardItem videoData) {
        super(22);
        this.activity = activity;
        this.videoData = videoData;
    }

    @Override
    public void onClick(int position,
                        ShareSelectorController.ShareSelectorDialog dialog,
                        SharePlatform sharePlatform,
                        Bundle extraData,
                        int shareBgResId) {
        super.onClick(position, dialog, sharePlatform, extraData,shareBgResId);
        // The continuation runs whether the permission task succeeds, fails or is cancelled. It
        // decides the outcome itself and does not depend on the task's result.
        PermissionUtils2.requestStorageForActivity(activity).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // The error toast at the end is reached when permission was denied or failed, or
                // when toSaveVideo returned false. It is skipped only when the permission
                // succeeded and the save was handed to the dialog.
                if (!task.isFaulted() && !task.isCancelled()) {
                    if (activity == null || videoData == null) {
                        ToastUtils.show(activity, R.string.j_player_save_local_error, 1);
                        return null;
                    }
                    if (toSaveVideo(activity, videoData)) {
                        return null;
                    }
                }
                ToastUtils.show(activity, R.string.j_player_save_local_error, 1);
                return null;
            }
        });
    }

    /**
     * Returns true once the progress dialog has been added and its listeners attached; the
     * download itself starts later, from the dialog. Returns false, before any UI is shown, when
     * the label does not start with "http" or the owner id or username is missing.
     */
    private boolean toSaveVideo(final FragmentActivity activity, VideoCardItem video){
        final String label = video.getLabel();
        if (TextUtils.isEmpty(label) || !label.startsWith("http")) {
            return false;
        }
        long mid = video.getMid();
        String username = video.getUsername();
        // fall back to the secondary size, then to a 720x1080 default
        int width = video.getCoverWidth();
        // Example: a cover width of 0 and a home image width of 540 give 540; if both are 0, the
        // width is 720. Height works the same way and defaults to 1080.
        if(width == 0){
            width = video.getHomeImgWidth();
            if(width == 0){
                width = 720;
            }
        }
        int height = video.getCoverHeight();
        if(height == 0){
            height = video.getHomeImgHeight();
            if(height == 0){
                height = 1080;
            }
        }
        // This check comes after the size lookup. A missing owner therefore still rejects the save
        // before the dialog is created.
        if (mid <= 0 || TextUtils.isEmpty(username)) {
            return false;
        }
        // setCancelable(false) keeps back-press or an outside tap from closing the dialog. The
        // dialog closes only through the download callbacks, or when its own onCancel path is
        // taken.
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog();
        {
            Bundle args = new Bundle();
            progressDialog.setArguments(args);
            progressDialog.setCancelable(false);
            final FragmentManager fm = activity.getFragmentManager();
            if (fm != null) {
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, which a plain commit would reject with an exception.
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.add(progressDialog, "SaveVideo");
                ft.commitAllowingStateLoss();
            }else{
                return false;
            }
        }
        // The wallpaper request is best-effort. Any exception it throws is printed and swallowed,
        // so the local save goes ahead.
        try{
            ShareRequest.downloadWallpaper(new ShareRequest.ShareParams(video.getSvid(), video.getQueryId()), 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        final VideoDownloader downloader = new VideoDownloader();
        final long finalMid = mid;
        final String finalUsername = username;
        // width and height are reassigned above, so they are not effectively final. The anonymous
        // listeners below can only capture these final copies.
        final int finalWidth = width;
        final int finalHeight = height;
        progressDialog.setProgressListener(new DownloadProgressDialog.ProgressListener() {
            @Override
            public void onStart() {
                if (downloader != null) {
                    // prepareCache comes before startDownload. The dismiss listener later calls
                    // the matching releaseCache, whichever way the dialog closes.
                    downloader.prepareCache(activity);
                    downloader.startDownload(label, finalMid, finalUsername, finalWidth, finalHeight, new VideoDownloader.DownloadCallback() {
                        @Override
                        public void onStart() {
                            BLog.e("BaseControlPanelFragment", "onStart");

                        }

                        @Override
                        public void onSuccess(String outputPath) {
                            BLog.e("BaseControlPanelFragment", "onComplete+++++path=" + outputPath);
                            if(progressDialog!=null){
                                // The dialog is dismissed before the media-scan broadcast, so it
                                // closes even if the activity is finishing.
                                progressDialog.dismissAllowingStateLoss();
                            }
                            if(!activity.isFinishing()){
                                try{
                                    // 通知图库更新
                                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    // The scan broadcast makes the saved file visible to gallery
                                    // apps. It is skipped when the activity is finishing, and a
                                    // failure is only printed.
                                    scannerIntent.setData(Uri.fromFile(new File(outputPath)));
                                    activity.sendBroadcast(scannerIntent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // The success toast uses the application context so it can still
                            // appear after the activity closes. The text comes from
                            // activity.getString.
                            ToastUtils.show(ForegroundTracker.getAppContext(), activity.getString(R.string.save_video));

                        }

                        @Override
                        public void onFailure() {
                            ToastUtils.show(ForegroundTracker.getAppContext(), R.string.network_bad);

                            if (progressDialog != null) {
                                progressDialog.dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onError(String outputPath) {
                            BLog.e("BaseControlPanelFragment", "onCanceled++++path=" + outputPath);
                            // A partially written output file is deleted before the downloader is
                            // cancelled and the dialog is dismissed.
                            if (!TextUtils.isEmpty(outputPath)) {
                                File outputFile = new File(outputPath);
                                if (outputFile.exists()) {
                                    outputFile.delete();
                                }
                            }
                            if (downloader != null) {
                                downloader.cancel();
                            }
                            if (progressDialog != null) {
                                progressDialog.dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            BLog.e("BaseControlPanelFragment", progress + "");
                            if (progressDialog != null) {
                                // Progress values pass straight to the dialog without scaling.
                                progressDialog.setProgress(progress);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel(DownloadProgressDialog dialog) {
                // Cancelling from the dialog only stops the downloader. Closing the dialog and
                // releasing the cache are left to the dialog's own dismissal.
                if (downloader != null) {
                    downloader.cancel();
                }

            }
        });
        progressDialog.setDismissListener(new DownloadProgressDialog.DismissListener() {
            @Override
            public void onDismiss() {
                downloader.releaseCache();
            }
        });
        return true;
    }
}
