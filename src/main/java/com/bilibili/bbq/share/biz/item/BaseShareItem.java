/*
 * Share-panel entries that build share content from a single card and can report video shares to
 * the server. A BaseShareItem is built either from exactly one card item or from a callback.
 * getShareContent builds the content from whichever card is set, and otherwise falls back to
 * BaseItem's callback forwarding. onClick sends a server report only for video cards, and passes
 * the returned share value to onShareCompleted, which subclasses may override. The nested platform
 * items are callback-based: they fix a share type and keep a panel config, and one of them adds
 * outcome toasts.
 */
package com.bilibili.bbq.share.biz.item;

import com.bilibili.qing.R;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;

import app.common.ShareCardItem;
import app.common.ShareHelper;
import app.common.ShareLinkFactory;
import app.common.ShareResult;
import app.common.ShareUtils;
import app.common.ToastUtils;
import app.common.VideoCardItem;
import app.common.UserCardItem;
import app.common.TopicCardItem;
import app.common.MusicCardItem;
import app.common.CollectionCardItem;

import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

@Keep
public class BaseShareItem extends BaseItem implements ShareCompletionListener {
    /**
     * Each card constructor sets exactly one of these fields, so at most one is non-null. The
     * callback constructor leaves all of them null.
     */
    protected ShareCardItem basicData;
    protected VideoCardItem videoData;
    protected UserCardItem userData;
    protected TopicCardItem topicData;
    protected MusicCardItem musicData;
    protected CollectionCardItem effectData;

    /**
     * With every card field null, getShareContent defers to the callback and onClick sends
     * nothing.
     */
    public BaseShareItem(int shareType, ShareHelper.ShareCallback callback) {
        super(shareType, callback);
    }

    public BaseShareItem(int shareType, ShareCardItem data) {
        super(shareType);
        basicData = data;
    }

    public BaseShareItem(int shareType, VideoCardItem data) {
        super(shareType);
        this.videoData = data;
    }

    public BaseShareItem(int shareType, UserCardItem data) {
        super(shareType);
        this.userData = data;
    }

    public BaseShareItem(int shareType, TopicCardItem data) {
        super(shareType);
        this.topicData = data;
    }

    public BaseShareItem(int shareType, MusicCardItem data) {
        super(shareType);
        this.musicData = data;
    }

    public BaseShareItem(int shareType, CollectionCardItem data) {
        super(shareType);
        this.effectData = data;
    }

    /**
     * Only a video card triggers a server report. The report builds the video URL from the svid
     * and query id and maps the platform to a channel. onShareCompleted receives data.share only
     * when the response is successful and carries data. Other card types, and failed or empty
     * responses, end silently.
     */
    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params, int position) {
        if(videoData != null) {
            final long avid = videoData.getSvid();
            final String queryId = videoData.getQueryId();
            ShareRequest.shareVideo(new ShareRequest.ShareParams(avid, ShareLinkFactory.buildVideoUrl(avid, queryId), ShareUtils.getShareChannel(platform), queryId, new ShareRequest.ResultCallback() {
                @Override
                public void onResult(boolean success, ShareRequest.ShareBean data) {
                    if(success && data != null) {
                        onShareCompleted(shareType, platform, data.share);
                    }
                }
            }));
        }
    }

    /**
     * Hook for subclasses. The base class ignores the reported result.
     */
    @Override
    public void onShareCompleted(int shareType, SharePlatform platform, int result) {
        // do nothing
    }

    /**
     * Uses the first non-null card in the fixed order basic, video, user, topic, music, effect. If
     * that builder throws, or no card is set, it falls back to BaseItem, which asks the callback
     * or returns null. Example: an item built from a VideoCardItem has no callback, so if
     * buildVideoShare throws, the result is null.
     */
    @Override
    public Bundle getShareContent(String platform) {
        try {
            if(basicData != null)
                return ShareLinkFactory.buildDefaultShare(basicData, platform);
            if(videoData != null)
                return ShareLinkFactory.buildVideoShare(videoData, platform);
            if(userData != null)
                return ShareLinkFactory.buildUserShare(userData, platform);
            if(topicData != null)
                return ShareLinkFactory.buildTopicShare(topicData, platform);
            if(musicData != null)
                return ShareLinkFactory.buildMusicShare(musicData, platform);
            if(effectData != null)
                return ShareLinkFactory.buildPropShare(effectData, platform);
        } catch (Exception e) {
            // just ignore exception
            e.printStackTrace();
        }
        return super.getShareContent(platform);
    }

    /**
     * Both flags are true for every share item, unlike the false default in BaseItem.
     */
    @Override
    public boolean needAdditionalExecuteOperateCommonImplements() {
        return true;
    }

    public boolean needAdditionalExecuteShareCommonImplements() {
        return true;
    }

    /**
     * Each platform subclass below only passes its fixed share type to super and stores the panel
     * config. Its share content and outcome callbacks come from the given callback.
     */
    @Keep
    public static class WeChatShareItem extends BaseShareItem {
        private SharePanelConfig config;

        public WeChatShareItem(SharePanelConfig config, ShareHelper.ShareCallback callback) {
            super(12, callback);
            this.config = config;
        }
    }

    @Keep
    public static class WeChatMomentShareItem extends BaseShareItem {
        private SharePanelConfig config;

        public WeChatMomentShareItem(SharePanelConfig config, ShareHelper.ShareCallback callback) {
            super(13, callback);
            this.config = config;
        }
    }

    @Keep
    public static class QQShareItem extends BaseShareItem {
        private SharePanelConfig config;

        public QQShareItem(SharePanelConfig config, ShareHelper.ShareCallback callback) {
            super(14, callback);
            this.config = config;
        }
    }

    @Keep
    public static class QZoneShareItem extends BaseShareItem {
        private SharePanelConfig config;

        public QZoneShareItem(SharePanelConfig config, ShareHelper.ShareCallback callback) {
            super(15, callback);
            this.config = config;
        }
    }

    @Keep
    public static class SinaShareItem extends BaseShareItem {
        private SharePanelConfig config;

        public SinaShareItem(SharePanelConfig config, ShareHelper.ShareCallback callback) {
            super(16, callback);
            this.config = config;
        }
    }

    /**
     * Same pattern, plus a toast for each outcome. Success shows the success tip, while both
     * failure and cancel show the failure tip.
     */
    @Keep
    public static class BilibiliShareItem extends BaseShareItem {
        private SharePanelConfig config;

        public BilibiliShareItem(SharePanelConfig config, ShareHelper.ShareCallback callback) {
            super(11, callback);
            this.config = config;
        }

        /**
         * The callback is notified first. The toast appears only if the config holds an activity
         * that is not finishing, so a closed screen gets no toast.
         */
        @Override
        public void onShareSuccess(String platform, ShareResult result) {
            super.onShareSuccess(platform, result);
            if (config != null) {
                Activity activity = config.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.showToast(activity, R.string.bbq_share_tip_success);
                }
            }
        }

        @Override
        public void onShareFail(String platform, ShareResult result) {
            super.onShareFail(platform, result);
            if (config != null) {
                Activity activity = config.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.showToast(activity, R.string.bbq_share_tip_failure);
                }
            }
        }

        @Override
        public void onShareCancel(String platform, ShareResult result) {
            super.onShareCancel(platform, result);
            if (config != null) {
                Activity activity = config.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.showToast(activity, R.string.bbq_share_tip_failure);
                }
            }
        }
    }
}
