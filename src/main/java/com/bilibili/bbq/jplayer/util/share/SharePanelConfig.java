/*
 * Collects what a share panel needs: the host Activity, share items keyed by platform type, a
 * title, dialog listeners, and callbacks that build share content and react to taps and results.
 * Every setter returns this, so calls chain, and nothing is checked until a reader pulls the
 * values. Item taps go to operateCallback. ShareOperateCallback reports the share through
 * ShareRequest and hands the returned share value to shareResultCallback on this same config, so
 * that callback only has to be set before the request returns. Report arguments count only when
 * isEnableReport sees the flag and both values.
 */
package com.bilibili.bbq.jplayer.util.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Keep;
import android.util.SparseArray;

import common.ShareChannels;
import common.ShareContentHelper;
import app.common.ShareHelper;
import app.common.ShareResult;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.bean.UserData;
import com.bilibili.bbq.jplayer.util.share.item.BaseItem;
import com.bilibili.bbq.jplayer.util.share.item.ShareItemClickListener;
import com.bilibili.bbq.jplayer.util.share.item.ShareResultCallback;
import com.bilibili.bbq.share.selector.ISharePlatformSelector;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.SharePlatformPanel;
import com.bilibili.bbq.web.bean.ShareBridgeBean;

@Keep
public class SharePanelConfig {

    Activity activity;
    ShareHelper.Callback shareCallback;
    ShareItemClickListener operateCallback;
    ISharePlatformSelector.ActiveCloseClickListener activeCloseClickListener;
    Object args5, args6; //上报参数
    boolean reportState;
    ShareResultCallback shareResultCallback;

    /**
     * Items keyed by platform type, with at most one item per key, kept by SparseArray in
     * ascending key order.
     */
    private final SparseArray<BaseItem> mItemMap = new SparseArray<>();
    String title = "";
    DialogInterface.OnDismissListener dismissListener;
    DialogInterface.OnClickListener startShowListener;

    public SharePanelConfig(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers change this config.
     */
    public SparseArray<BaseItem> getItems() {
        return mItemMap;
    }

    /**
     * Gives null when no item was added under that key.
     */
    public BaseItem getItem(int platform) {
        return mItemMap.get(platform);
    }

    /**
     * Null items are ignored. An existing key has its value replaced in place; otherwise append
     * adds it. append keeps keys sorted even when the new key is smaller: adding keys 3 and then 1
     * iterates as 1, 3.
     */
    public SharePanelConfig addShareItem(int platformType, BaseItem item) {
        if (item != null) {
            int index = mItemMap.indexOfKey(platformType);
            if (index < 0) {
                mItemMap.append(platformType, item);
            } else {
                mItemMap.setValueAt(index, item);
            }
        }
        return this;
    }

    /**
     * indexOfValue compares by reference rather than equals and finds only one slot, so an item
     * stored under two keys loses one mapping per call. An item that is not present leaves the map
     * unchanged.
     */
    public SharePanelConfig removeShareItem(BaseItem item) {
        if (item != null) {
            int index = mItemMap.indexOfValue(item);
            if (index >= 0) {
                mItemMap.removeAt(index);
            }
        }
        return this;
    }

    public SharePanelConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public SharePanelConfig setStartShowListener(DialogInterface.OnClickListener startShowListener) {
        this.startShowListener = startShowListener;
        return this;
    }

    public SharePanelConfig setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public SharePanelConfig setShareCallback(ShareContentCallback shareCallback) {
        this.shareCallback = shareCallback;
        return this;
    }

    public SharePanelConfig setOperateCallback(ShareOperateCallback operateCallback) {
        this.operateCallback = operateCallback;
        return this;
    }

    /**
     * The operate callback built here reports shares for this video. Through its back-reference to
     * this config, it reaches whatever shareResultCallback is set when the report returns.
     */
    public SharePanelConfig setOperateCallback(BBQVideoUrlBean.VideoData videoData) {
        this.operateCallback = new ShareOperateCallback(this, videoData);
        return this;
    }

    public SharePanelConfig setOperateCallback(UserData userData) {
        this.operateCallback = new ShareOperateCallback(this, null);
        return this;
    }

    public SharePanelConfig setOperateCallback(ShareBridgeBean shareBridgeBean) {
        this.operateCallback = new ShareOperateCallback(this, null);
        return this;
    }

    public SharePanelConfig setShareResultCallback(ShareResultCallback shareResultCallback) {
        this.shareResultCallback = shareResultCallback;
        return this;
    }

    public SharePanelConfig setOnActiveCloseClickListener(ISharePlatformSelector.ActiveCloseClickListener activeCloseClickListener) {
        this.activeCloseClickListener = activeCloseClickListener;
        return this;
    }

    /**
     * Turns reporting on and stores both values in one call; passing null for either value still
     * leaves isEnableReport false.
     */
    public SharePanelConfig applyReportData(Object args5, Object args6) {
        setReportState(true);
        setArgs5(args5);
        setArgs6(args6);
        return this;
    }

    public SharePanelConfig setReportState(boolean reportState) {
        this.reportState = reportState;
        return this;
    }

    public SharePanelConfig setArgs5(Object args5) {
        this.args5 = args5;
        return this;
    }

    public SharePanelConfig setArgs6(Object args6) {
        this.args6 = args6;
        return this;
    }

    /**
     * All three conditions must hold: reportState true with args5 set but args6 null gives false.
     */
    public boolean isEnableReport() {
        return reportState && args5 != null && args6 != null;
    }

    public Activity getActivity() {
        return activity;
    }

    public ShareHelper.Callback getShareCallback() {
        return shareCallback;
    }

    /**
     * 作为ShareHelper.Callback的默认实现，提供平台参数封装实现
     */
    public static class ShareContentCallback implements ShareHelper.Callback {

        private BBQVideoUrlBean.VideoData videoData;
        private UserData userData;

        private ShareBridgeBean shareData;

        public ShareContentCallback() {
        }

        public ShareContentCallback(BBQVideoUrlBean.VideoData videoData) {
            this.videoData = videoData;
        }

        public ShareContentCallback(UserData userData) {
            this.userData = userData;
        }

        public ShareContentCallback(ShareBridgeBean shareData) {
            this.shareData = shareData;
        }

        /**
         * Checks the sources in a fixed order: video, then user, then bridge data. Each
         * constructor sets only one of them, and the no-arg constructor leaves all three null, so
         * every channel then gets null content. Unlike BaseShareItem, this does not catch
         * exceptions from the helper.
         */
        @Override
        public Bundle getShareContent(String shareChannel) {
            if (videoData != null) {
                return ShareContentHelper.buildShareContent(videoData, shareChannel);
            }
            if (null != userData) {
                return ShareContentHelper.buildShareContent(userData, shareChannel);
            }

            if (null != shareData) {
                return ShareContentHelper.buildShareContent(shareData, shareChannel);
            }

            return null;
        }

        /**
         * The three result hooks are no-ops, so using this class directly gives content building
         * only.
         */
        @Override
        public void onShareSuccess(String s, ShareResult shareResult) {

        }

        @Override
        public void onShareCancel(String s, ShareResult shareResult) {

        }

        @Override
        public void onShareFail(String s, ShareResult shareResult) {

        }
    }

    /**
     * Click listener that reports a share to the server and forwards the returned share value to
     * the owning config's shareResultCallback.
     */
    public static class ShareOperateCallback implements ShareItemClickListener {
        private SharePanelConfig panelConfig;
        private BBQVideoUrlBean.VideoData videoData;

        public ShareOperateCallback(SharePanelConfig panelConfig, BBQVideoUrlBean.VideoData videoData) {
            this.panelConfig = panelConfig;
            this.videoData = videoData;
        }

        @Override
        public void onClick(int type, SharePlatformPanel.Item panel, SharePlatform platform, Bundle extra, int position) {
            // Without video data there is nothing to report, so the click has no effect.
            if (videoData != null) {
                long avId = videoData.mSvid;
                String queryId = videoData.queryId;
                // Builds the shared link from svid and queryId, and maps the tapped platform to
                // its channel code for the report.
                String url = ShareContentHelper.buildShareUrl(avId, queryId);
                ShareRequest.ShareRequestParams params = new ShareRequest.ShareRequestParams(avId, url, ShareChannels.fromPlatform(platform), queryId, new ShareRequest.ShareResultListener() {
                    @Override
                    public void onResult(boolean success, ShareRequest.ShareBean bean) {
                        // Forwards only when the request succeeded with a body and a result
                        // callback is set at that moment; failures and null bodies are dropped
                        // without notice.
                        if (success && bean != null && panelConfig != null && panelConfig.shareResultCallback != null) {
                            panelConfig.shareResultCallback.onShareResult(type, platform, bean.share);
                        }
                    }
                });
                ShareRequest.reportShare(params);
            }
        }
    }
}
