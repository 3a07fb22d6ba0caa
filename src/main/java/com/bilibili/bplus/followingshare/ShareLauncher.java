/*
 * Forwards a share bundle from ShareTransFormActivity. When isSupportShare is true, it goes to the
 * receiving app as an explicit FOLLOWING_SHARE intent. Otherwise the media route opens a web
 * publish page in WebViewActivity. Before that page opens, any local images are uploaded with
 * ImageUploadTask and their JSON description is added to the page URL. Every route starts its
 * activity for a result with the caller's request code, and failures finish the activity and
 * report through the BiliDynamicShare singleton.
 */
package com.bilibili.bplus.followingshare;

import com.bilibili.qing.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.bplus.followingshare.activity.WebViewActivity;
import com.bilibili.bplus.followingshare.api.entity.FollowingUploadImageResponse;

import java.util.List;

import org.json.JSONException;

public class ShareLauncher {
    /**
     * The base URL already carries a query after its fragment, so each parameter is appended with
     * an ampersand.
     */
    private String shareUrl = "https://t.bilibili.com/h5/dynamic/publish#/?from=game";

    /**
     * Per-instance guard, set while an upload runs and reset by every upload callback.
     */
    private boolean uploading;

    public ShareLauncher() {
        uploading = false;
    }

    /**
     * A null image array opens the page with only the description. Any array, even an empty one,
     * goes through uploadThenPublish, which handles the empty case.
     */
    private void launchWebPublish(Activity activity, int requestCode, String desc, String[] images) {
        if (images == null) {
            activity.startActivityForResult(WebViewActivity.createIntent(activity, Uri.parse(shareUrl + "&default_input=" + Uri.encode(desc))), requestCode);
        } else {
            uploadThenPublish(activity, images, requestCode, desc);
        }
    }

    /**
     * With desc "hi you" and no images, the URL ends in &default_input=hi%20you. With images, an
     * &images= parameter holding the encoded JSON list follows it. Only serializing the images
     * throws JSONException, which finishes the activity and reports code 5.
     */
    private void openPublishPage(Activity activity, List<FollowingUploadImageResponse> imageInfos, String desc, int requestCode) {
        String shareStrData = null;
        try {
            if (imageInfos != null) {
                shareStrData = "&images=" + Uri.encode(FollowingUploadImageResponse.jsonString(imageInfos));
            }
            String url = shareUrl + "&default_input=" + Uri.encode(desc);
            String urlEnd = url + (shareStrData == null ? "" : shareStrData);
            activity.overridePendingTransition(0, 0);
            activity.startActivityForResult(WebViewActivity.createIntent(activity, Uri.parse(urlEnd)), requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
            if (!activity.isFinishing()) {
                activity.finish();
            }
            BiliDynamicShare.getInstance().onShareFailed(5, activity.getString(R.string.upload_failure));
        }

    }

    private void uploadThenPublish(Activity activity, String[] imageFiles, int requestCode, String desc) {
        if (imageFiles == null || imageFiles.length == 0) {
            openPublishPage(activity, null, desc, requestCode);
            return;
        }
        // A call made while an upload is running is ignored: no page opens and no callback fires
        // for it.
        if (!uploading) {
            uploading = true;
            new ImageUploadTask(activity, imageFiles, new ImageUploadTask.UploadCallback() {
                @Override
                public void onCancel() {
                    uploading = false;
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    BiliDynamicShare.getInstance().onShareCancel();
                }

                @Override
                public void onSuccess(List<FollowingUploadImageResponse> images) {
                    // Runs on the upload task's worker thread, since ImageUploadTask makes its
                    // callbacks from doInBackground.
                    openPublishPage(activity, images, desc, requestCode);
                    uploading = false;
                }

                @Override
                public void onFailed(String msg) {
                    uploading = false;
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    BiliDynamicShare.getInstance().onShareFailed(5, activity.getString(R.string.upload_failure));

                }
            }).execute();
        }
    }

    /**
     * Media route: when the app cannot take the share, falls back to the web page, using the
     * description and image paths from the bundle.
     */
    protected void shareWithFallback(Activity activity, Bundle extra, int requestCode) {
        if (BiliDynamicShare.isSupportShare(activity)) {
            Intent intent = new Intent();
            intent.putExtras(extra);
            // Action plus explicit package make the intent resolve only within that app; its
            // result returns to the caller's onActivityResult.
            intent.setAction("tv.danmaku.bili.intent.action.FOLLOWING_SHARE");
            intent.setPackage("tv.danmaku.bili");
            activity.startActivityForResult(intent, requestCode);
        } else {
            launchWebPublish(activity, requestCode, extra.getString("share_description"), extra.getStringArray("share_images"));
        }
    }

    /**
     * Sketch route: there is no web fallback, so it finishes the activity and reports code 100
     * with a version-not-supported message.
     */
    protected void shareOrFail(Activity activity, Bundle extra, int requestCode) {
        if (BiliDynamicShare.isSupportShare(activity)) {
            Intent intent = new Intent();
            intent.putExtras(extra);
            intent.setAction("tv.danmaku.bili.intent.action.FOLLOWING_SHARE");
            intent.setPackage("tv.danmaku.bili");
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.finish();
            BiliDynamicShare.getInstance().onShareFailed(100,
                    activity.getString(R.string.following_version_not_support));
        }
    }
}
