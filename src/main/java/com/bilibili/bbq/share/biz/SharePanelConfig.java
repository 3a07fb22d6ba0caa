/*
 * Holds the settings for one share panel: the host Activity, title, copy-link text, listeners,
 * callbacks, report arguments, and a map from integer share type to a per-type item. Every setter
 * returns this, so calls can be chained. SharePanelLauncher reads the package-private fields and
 * the item map directly when it builds and shows the panel. setShareCallback also registers an
 * item under type 11, and that replaces any item already under that type. The two nested wrappers
 * adapt card items to the share-callback and item-click interfaces; the click wrapper posts each
 * share to the server and passes the result on to shareResultCallback.
 */
package com.bilibili.bbq.share.biz;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Keep;

import app.common.CollectionCardItem;
import app.common.MusicCardItem;
import app.common.ShareCardItem;
import app.common.ShareHelper;
import app.common.ShareLinkFactory;
import app.common.ShareResult;
import app.common.ShareUtils;
import app.common.TopicCardItem;
import app.common.UserCardItem;
import app.common.VideoCardItem;

import com.bilibili.bbq.share.biz.item.BaseItem;
import com.bilibili.bbq.share.biz.item.BaseShareItem;
import com.bilibili.bbq.share.biz.item.ItemClickListener;
import com.bilibili.bbq.share.biz.item.ShareCompletionListener;
import com.bilibili.bbq.share.selector.ISharePlatformSelector;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

@Keep
public class SharePanelConfig {

    /**
     * Holds one item per share type. SparseArray keeps its keys in ascending order, so the
     * launcher visits items in share-type order rather than in the order they were added.
     */
    private final SparseArray<BaseItem> mItemMap = new SparseArray<>();
    Activity activity;
    /**
     * Both strings default to empty rather than null. The launcher treats empty copy-link text as
     * "no custom text" through TextUtils.isEmpty.
     */
    String title = "";
    String copyLinkText = "";
    DialogInterface.OnClickListener startShowListener;
    DialogInterface.OnDismissListener dismissListener;
    ShareHelper.ShareCallback shareCallback;
    ItemClickListener operateCallback;
    ShareCompletionListener shareResultCallback;
    ISharePlatformSelector.DismissListener activeCloseClickListener;
    Object args5;//页面的arg5参数
    Object args6;//页面的arg6参数
    Object args9;//页面的arg9参数
    /**
     * When true, the launcher sends tracking events for platform clicks and for the close button,
     * carrying args5, args6 and args9.
     */
    boolean reportState;//是否打开分享上报

    public SharePanelConfig(Activity activity) {
        this.activity = activity;
    }

    public SparseArray<BaseItem> getItems() {
        return mItemMap;
    }

    public BaseItem getItem(int type) {
        return mItemMap.get(type);
    }

    /**
     * A null item is ignored. If the type already has an item, that item is replaced in place, so
     * adding type 11 twice keeps only the second item.
     */
    public SharePanelConfig addShareItem(int type, BaseItem itemImpl) {
        if (itemImpl != null) {
            int index = mItemMap.indexOfKey(type);
            if (index < 0) {
                mItemMap.append(type, itemImpl);
            } else {
                mItemMap.setValueAt(index, itemImpl);
            }
        }
        return this;
    }

    /**
     * Finds the item by reference, since SparseArray.indexOfValue compares with ==, and removes
     * only the first slot that holds it. If the same instance is stored under two types, the other
     * entry stays.
     */
    public SharePanelConfig removeShareItem(BaseItem itemImplements) {
        if (itemImplements != null) {
            int index = mItemMap.indexOfValue(itemImplements);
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

    public String getCopyLinkText() {
        return copyLinkText;
    }

    /**
     * 设置复制链接按钮的自定义文案
     */
    public SharePanelConfig setCopyLinkText(String copyLinkText) {
        this.copyLinkText = copyLinkText;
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

    /**
     * Besides storing the callback, this registers a share item under type 11 that is bound to the
     * same callback. Because addShareItem replaces, any custom type-11 item added before this call
     * is lost, while one added after it wins.
     */
    public SharePanelConfig setShareCallback(ShareCallbackWrapper callback) {
        this.shareCallback = callback;
        initDefaultShareItems(callback);
        return this;
    }

    private void initDefaultShareItems(ShareCallbackWrapper callback) {
        addShareItem(11, new BaseShareItem.BilibiliShareItem(this, callback));
    }

    public SharePanelConfig setOperateCallback(OperateCallbackWrapper callback) {
        this.operateCallback = callback;
        return this;
    }

    /**
     * Wraps the video card in an OperateCallbackWrapper that points back to this config. The
     * wrapper reads shareResultCallback only when the server answers, so that listener may be set
     * after this call.
     */
    public SharePanelConfig setOperateCallback(VideoCardItem callback) {
        this.operateCallback = new OperateCallbackWrapper(this, callback);
        return this;
    }

    public SharePanelConfig setShareResultCallback(ShareCompletionListener resultCallback) {
        this.shareResultCallback = resultCallback;
        return this;
    }

    public SharePanelConfig setOnActiveCloseClickListener(ISharePlatformSelector.DismissListener activeCloseClickListener) {
        this.activeCloseClickListener = activeCloseClickListener;
        return this;
    }

    /**
     * 设置分享面板上报的数据
     */
    public SharePanelConfig applyReportData(Object args5, Object args6) {
        // This overload turns reporting on and leaves args9 as it was.
        setReportState(true);
        setArgs5(args5);
        setArgs6(args6);
        return this;
    }

    /**
     * 设置分享面板上报的数据
     */
    public SharePanelConfig applyReportData(Object args5, Object args6, Object args9) {
        // Same as the two-argument form, but also sets args9, which the launcher sends as arg9 of
        // the tracking events.
        setReportState(true);
        setArgs5(args5);
        setArgs6(args6);
        setArgs9(args9);
        return this;
    }

    /**
     * 设置分享面板上报的状态
     */
    public SharePanelConfig setReportState(boolean state) {
        this.reportState = state;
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

    public SharePanelConfig setArgs9(Object args9) {
        this.args9 = args9;
        return this;
    }

    public boolean isEnableReport() {
        return this.reportState;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public ShareHelper.ShareCallback getShareCallback() {
        return this.shareCallback;
    }

    /**
     * Each constructor sets exactly one source. The no-arg constructor leaves all sources null, so
     * getShareContent then returns null.
     */
    public static class ShareCallbackWrapper implements ShareHelper.ShareCallback {

        private ShareCardItem primarySource;
        private CollectionCardItem secondarySource;
        private MusicCardItem thirdSource;
        private TopicCardItem fourthSource;
        private UserCardItem fifthSource;
        private VideoCardItem sixthSource;

        public ShareCallbackWrapper() {
        }

        public ShareCallbackWrapper(ShareCardItem source) {
            this.primarySource = source;
        }

        public ShareCallbackWrapper(VideoCardItem source) {
            this.sixthSource = source;
        }

        public ShareCallbackWrapper(UserCardItem source) {
            this.fifthSource = source;
        }

        public ShareCallbackWrapper(TopicCardItem source) {
            this.fourthSource = source;
        }

        public ShareCallbackWrapper(MusicCardItem source) {
            this.thirdSource = source;
        }

        public ShareCallbackWrapper(CollectionCardItem source) {
            this.secondarySource = source;
        }

        @Override
        public Bundle getShareContent(String type) {
            // Sources are checked in a fixed order: share card, video, user, topic, music,
            // collection. Since each constructor fills only one field, the first match is the only
            // source set.
            if (primarySource != null) {
                return ShareLinkFactory.buildDefaultShare(primarySource, type);
            } else if (sixthSource != null) {
                return ShareLinkFactory.buildVideoShare(sixthSource, type);
            } else if (fifthSource != null) {
                return ShareLinkFactory.buildUserShare(fifthSource, type);
            } else if (fourthSource != null) {
                return ShareLinkFactory.buildTopicShare(fourthSource, type);
            } else if (thirdSource != null) {
                return ShareLinkFactory.buildMusicShare(thirdSource, type);
            } else if (secondarySource != null) {
                return ShareLinkFactory.buildPropShare(secondarySource, type);
            }
            // Reached only when no source was given. The launcher then passes null content on
            // unless the per-type item supplied content.
            return null;
        }

        /**
         * The three result hooks are empty here. Because the class is public and not final,
         * subclasses can override them to react to results.
         */
        @Override
        public void onShareSuccess(String type, ShareResult result) {

        }

        @Override
        public void onShareFail(String type, ShareResult result) {

        }

        @Override
        public void onShareCancel(String type, ShareResult result) {

        }
    }


    /**
     * Turns a platform click into a share record on the server for one video, and reports the
     * server's answer to the config's shareResultCallback.
     */
    public static class OperateCallbackWrapper implements ItemClickListener {
        private VideoCardItem callback;
        private SharePanelConfig sharePanel;

        public OperateCallbackWrapper(SharePanelConfig sharePanel, VideoCardItem callback) {
            this.sharePanel = sharePanel;
            this.callback = callback;
        }

        @Override
        public void onClick(final int type, ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle extras, int index) {
            // Nothing is sent for types that ShareUtils rejects, or when no video card was given.
            if (ShareUtils.isValidType(type) && callback != null) {
                long videoId = callback.getSvid();
                String queryId = callback.getQueryId();
                // The link is built from the video id and query id, and the same link is sent as
                // the url of the share record.
                String shareUrl = ShareLinkFactory.buildVideoUrl(videoId, queryId);
                // The platform is converted to its numeric channel type. createTime is left at 0
                // here, so shareVideo stamps it with the current time before sending.
                ShareRequest.shareVideo(new ShareRequest.ShareParams(videoId, shareUrl, ShareUtils.typeOf(platform), queryId, new ShareRequest.ResultCallback() {
                    @Override
                    public void onResult(boolean success, ShareRequest.ShareBean bean) {
                        // The listener is called only on success with a non-null bean. It receives
                        // the original type, the platform and the bean's share value; failures are
                        // dropped silently.
                        if (success && bean != null && sharePanel != null && sharePanel.shareResultCallback != null) {
                            sharePanel.shareResultCallback.onShareCompleted(type, platform, bean.share);
                        }
                    }
                }));
            }
        }
    }
}
