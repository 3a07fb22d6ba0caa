/*
 * Share items backed by one payload (video, user or bridge data) that build channel-specific
 * content through ShareContentHelper and report video shares when clicked. onClick sends the
 * report through ShareRequest.reportShare and routes a successful result to the item's own
 * onShareResult, which concrete subclasses must implement. The nested abstract classes only fix
 * the share type for each payload kind.
 */
package com.bilibili.bbq.jplayer.util.share.item;

import android.os.Bundle;
import androidx.annotation.Keep;

import app.common.ErrorLogger;
import common.ShareChannels;
import common.ShareContentHelper;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.bean.UserData;
import com.bilibili.bbq.jplayer.util.share.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.SharePlatformPanel;
import com.bilibili.bbq.web.bean.ShareBridgeBean;

@Keep
abstract public class BaseShareItem extends BaseItem implements ShareResultCallback {

    /**
     * Each constructor sets exactly one of these three and leaves the others null.
     */
    protected BBQVideoUrlBean.VideoData videoData;
    protected UserData userData;
    protected ShareBridgeBean shareData;

    public BaseShareItem(int shareType, BBQVideoUrlBean.VideoData data) {
        super(shareType);
        videoData = data;
    }

    public BaseShareItem(int shareType, UserData userData) {
        super(shareType);
        this.userData = userData;
    }

    public BaseShareItem(int shareType, ShareBridgeBean shareData) {
        super(shareType);
        this.shareData = shareData;
    }

    /**
     * The parameters shareType and params shadow the inherited fields, so the result callback
     * receives the clicked shareType argument, not this item's field.
     */
    @Override
    public void onClick(int shareType, SharePlatformPanel.Item panel, SharePlatform platform, Bundle params, int index) {
        // Only video data is reported; items built from user or bridge data ignore the click.
        if (videoData != null) {
            long avId = videoData.mSvid;
            String queryId = videoData.queryId;
            String url = ShareContentHelper.buildShareUrl(avId, queryId);
            ShareRequest.ShareRequestParams requestParams = new ShareRequest.ShareRequestParams(avId, url, ShareChannels.fromPlatform(platform), queryId, new ShareRequest.ShareResultListener() {
                @Override
                public void onResult(boolean success, ShareRequest.ShareBean bean) {
                    // Failures and empty bodies are dropped; a success forwards bean.share to this
                    // item.
                    if (success && bean != null) {
                        BaseShareItem.this.onShareResult(shareType, platform, bean.share);
                    }
                }
            });
            ShareRequest.reportShare(requestParams);
        }
    }

    /**
     * just for usage of default implements
     */

    @Override
    public Bundle getShareContent(String name) {
        // Exceptions from building content are logged and swallowed, falling back to BaseItem's
        // null, so a failing channel gets null content instead of a crash.
        try {
            if (null != videoData) {
                return ShareContentHelper.buildShareContent(videoData, name);
            }
            if (null != userData) {
                return ShareContentHelper.buildShareContent(userData, name);
            }
            if (null != shareData) {
                return ShareContentHelper.buildShareContent(shareData, name);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return super.getShareContent(name);
    }

    /**
     * Abstract; fixes shareType at 1 for every payload kind, while concrete subclasses still
     * supply onShareResult.
     */
    @Keep
    abstract public static class WeChatShareItem extends BaseShareItem {

        public WeChatShareItem(BBQVideoUrlBean.VideoData videoData) {
            super(1, videoData);
        }

        public WeChatShareItem(UserData userData) {
            super(1, userData);
        }

        public WeChatShareItem(ShareBridgeBean shareData) {
            super(1, shareData);
        }
    }

    /**
     * Fixes shareType at 2 for every payload kind.
     */
    @Keep
    abstract public static class WeChatMomentShareItem extends BaseShareItem {

        public WeChatMomentShareItem(BBQVideoUrlBean.VideoData videoData) {
            super(2, videoData);
        }

        public WeChatMomentShareItem(UserData userData) {
            super(2, userData);
        }

        public WeChatMomentShareItem(ShareBridgeBean shareData) {
            super(2, shareData);
        }
    }

    /**
     * Fixes shareType at 3 for every payload kind.
     */
    @Keep
    abstract public static class QQShareItem extends BaseShareItem {

        public QQShareItem(BBQVideoUrlBean.VideoData videoData) {
            super(3, videoData);
        }

        public QQShareItem(UserData userData) {
            super(3, userData);
        }

        public QQShareItem(ShareBridgeBean shareData) {
            super(3, shareData);
        }
    }

    /**
     * Fixes shareType at 4 for every payload kind.
     */
    @Keep
    abstract public static class QZoneShareItem extends BaseShareItem {

        public QZoneShareItem(BBQVideoUrlBean.VideoData videoData) {
            super(4, videoData);
        }

        public QZoneShareItem(UserData userData) {
            super(4, userData);
        }

        public QZoneShareItem(ShareBridgeBean shareData) {
            super(4, shareData);
        }
    }

    /**
     * Fixes shareType at 5 for every payload kind.
     */
    @Keep
    abstract public static class SinaShareItem extends BaseShareItem {

        public SinaShareItem(BBQVideoUrlBean.VideoData videoData) {
            super(5, videoData);
        }

        public SinaShareItem(UserData userData) {
            super(5, userData);
        }

        public SinaShareItem(ShareBridgeBean shareData) {
            super(5, shareData);
        }
    }
}
