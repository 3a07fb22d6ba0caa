/*
 * Starts a share of local media or of a sketch. The static share methods store the caller's
 * listener on a lazily created singleton, pack the request into a Bundle and start
 * ShareTransFormActivity. That activity reads the share_type extra (1 for media, 2 for sketch) to
 * decide how to forward the request. Outcomes come back through the protected onShare methods,
 * which post to the main thread.
 */
package com.bilibili.bplus.followingshare;

import com.bilibili.qing.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.bilibili.bplus.followingshare.api.entity.MediaRequest;
import com.bilibili.bplus.followingshare.api.entity.SketchRequest;

@Keep
public class BiliDynamicShare {

    /**
     * SHARE_SUCCESS and SHARE_FAILED are compared with the result code that ShareTransFormActivity
     * receives; any other code is treated as a cancel.
     */
    public static final int SHARE_SUCCESS = 1;
    public static final int SHARE_FAILED = 2;
    public static final int SHARE_CANCEL = 0;
    /**
     * Written as the from value of sketch requests, and also passed as the failure code when
     * shareSketch rejects a request.
     */
    private static final int SHARE_TAG = 3;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile BiliDynamicShare instance;
    /**
     * Sent as share_sdk_version in both request bundles.
     */
    private static final int VERSION_CODE = 1;
    private static final String SHARE_FROM = "from";

    /**
     * One listener serves all shares; each shareMedia or shareSketch call replaces it, so only the
     * most recent caller hears outcomes.
     */
    private DynamicShareListener shareCallBack;

    /**
     * Private so instances come only from getInstance.
     */
    private BiliDynamicShare() {
    }

    /**
     * Builds the sketch intent with share_type 2, which makes ShareTransFormActivity use
     * shareOrFail. That route fails instead of falling back when the receiving app cannot take the
     * share. Expects a non-null info, which shareSketch checks first.
     */
    protected static Intent generalCommentSketch(Activity activity, SketchRequest info) {
        Intent intent = new Intent(activity, ShareTransFormActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(SHARE_FROM, SHARE_TAG);
        bundle.putString("share_edit_content", info.getInputContent());
        bundle.putString("share_cover_url", info.getConverUrl());
        bundle.putInt("share_content_type", info.getContentType());
        bundle.putString("share_description", info.getDescription());
        bundle.putInt("share_repost_code", 20000);
        bundle.putString("share_from", info.getFrom());
        bundle.putString("share_sketch", info.getSketch());
        bundle.putString("share_ctrl", info.getCtrl());
        bundle.putString("share_extension", info.getExtension());
        bundle.putInt("share_sdk_version", VERSION_CODE);
        intent.putExtras(bundle);
        intent.putExtra("share_type", 2);
        return intent;
    }

    /**
     * Builds the media intent with share_type 1, which is routed to shareWithFallback. A null info
     * yields a bundle holding only the flags and the version, so the web fallback gets no
     * description and no images.
     */
    private static Intent generalDynamic(Activity activity, MediaRequest info) {
        Intent intent = new Intent(activity, ShareTransFormActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("share_publish", true);
        bundle.putBoolean("need_init_app", true);
        if (info != null) {
            bundle.putString("share_description", info.getInputContent());
            bundle.putStringArray("share_images", info.getLocalImages());
            bundle.putString("share_from", info.getFrom());
            bundle.putString("share_extension", info.getExtension());
        }
        bundle.putInt("share_sdk_version", VERSION_CODE);
        intent.putExtras(bundle);
        intent.putExtra("share_type", 1);
        return intent;
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static BiliDynamicShare getInstance() {
        if (instance == null) {
            synchronized (BiliDynamicShare.class) {
                if (instance == null) {
                    instance = new BiliDynamicShare();
                }
            }
        }
        return instance;
    }

    /**
     * True only when the receiving app is installed and declares a positive share version in its
     * manifest meta-data. Bundle.getInt returns 0 for a missing key, so an absent entry gives
     * false, as does a missing package.
     */
    public static boolean isSupportShare(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("tv.danmaku.bili", PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                int shareVersion = info.metaData.getInt("tv.danmaku.bili_dynamic_share_version");
                return shareVersion > 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void shareMedia(Activity activity, MediaRequest mediaRequest,
                                  DynamicShareListener listener) {
        // Stored before the activity starts because results arrive later through the singleton,
        // not through this call.
        BiliDynamicShare.getInstance().shareCallBack = listener;
        activity.overridePendingTransition(0, 0);
        activity.startActivity(generalDynamic(activity, mediaRequest));
    }


    public static void shareSketch(Activity activity, SketchRequest request, DynamicShareListener listener) {
        //公共初始化
        BiliDynamicShare.getInstance().shareCallBack = listener;
        // Validation failures call the listener directly on the caller's thread, unlike the posted
        // onShare methods. The listener was already stored above either way.
        if (request == null) {
            if (listener != null) {
                listener.onShareFailed(SHARE_TAG, "sketchRequest is null");
            }
            return;
        }
        if (!request.isSupportType()) {
            if (listener != null) {
                listener.onShareFailed(SHARE_TAG, activity.getString(R.string.bilidynamic_no_support_type));
            }
            return;
        }
        activity.startActivity(generalCommentSketch(activity, request));
    }

    /**
     * The Runnable reads shareCallBack when it runs on the main thread, not when it is posted, so
     * a listener replaced in between receives the event.
     */
    protected void onShareCancel() {
        if (shareCallBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shareCallBack.onShareCancel();
                }
            });
        }
    }


    /**
     * Posts like onShareCancel; code and message are final so the Runnable can capture them.
     * Callers here pass 5 for upload or type problems and 100 for failures from or about the
     * receiving app.
     */
    protected void onShareFailed(final int code, final String message) {
        if (shareCallBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shareCallBack.onShareFailed(code, message);
                }
            });
        }
    }

    /**
     * Called in the shown code only from ShareTransFormActivity, on result code SHARE_SUCCESS.
     */
    protected void onShareSuccess() {
        if (shareCallBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shareCallBack.onShareSuccess();
                }
            });
        }
    }
}
