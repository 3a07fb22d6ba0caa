/*
 * Routes one share-selector choice to up to three optional listeners. dispatch always calls the
 * share listener when it is set. It then also calls the copy-link or collect listener when the
 * platform's mediaName equals that SocializeMedia name. Each setter replaces the stored listener,
 * and an unset listener is skipped.
 */
package app.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.bbq.share.selector.SharePlatform;

public class ShareDispatcher {
    public interface ShareListener {
        void onShare(ShareSelectorController.ShareSelectorDialog dialog, SharePlatform currentPlatform, Bundle feed, int position);
    }

    public interface CopyLinkListener {
        void onCopyLink(SharePlatform currentPlatform, Bundle feed, int position);
    }

    public interface CollectListener {
        void onCollect(ShareSelectorController.ShareSelectorDialog dialog, SharePlatform currentPlatform, Bundle feed, int position);
    }

    private ShareListener shareListener;
    private CopyLinkListener copyLinkListener;
    private CollectListener collectListener;

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setCopyLinkListener(CopyLinkListener copyLinkListener) {
        this.copyLinkListener = copyLinkListener;
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * For a copy-link platform with both listeners set, onShare runs first and onCopyLink second.
     * currentPlatform.mediaName is read only when the copy-link or collect listener is set.
     */
    public void dispatch(ShareSelectorController.ShareSelectorDialog dialog, SharePlatform currentPlatform, Bundle feed, int position) {
        if (shareListener != null) {
            shareListener.onShare(dialog, currentPlatform, feed, position);
        }
        if (null != copyLinkListener && TextUtils.equals(currentPlatform.mediaName, SocializeMedia.COPYLINK.getName())) {
            copyLinkListener.onCopyLink(currentPlatform, feed, position);
        }
        if (null != collectListener && TextUtils.equals(currentPlatform.mediaName, SocializeMedia.COLLECT.getName())) {
            collectListener.onCollect(dialog, currentPlatform, feed, position);
        }
    }
}
