/*
 * Sends a share to Weibo through its SDK. Each share type checks its own required field and picks
 * the image it may attach, then calls share(), which builds one WeiboMultiMessage inside a
 * runnable handed to ShareImageHelper.prepareAndRun. The SDK's outcome comes back through
 * wbCallback, which forwards it to the share listener. Text, image, web page, audio and video all
 * end in the same message shape: a text object, plus an image object only when a local image is at
 * hand.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.error.InvalidParamException;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.listener.ShareListener;
import com.bilibili.bbq.share.core.param.BaseShareParam;
import com.bilibili.bbq.share.core.param.ShareImage;
import com.bilibili.bbq.share.core.param.ShareParamAudio;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamText;
import com.bilibili.bbq.share.core.param.ShareParamVideo;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Share to Weibo through its SDK: the title, text and link, with the image once it is local.
 */
public class SinaShareHandler extends ShareHandler {

    /**
     * Built from the same activity and configuration as this handler; it runs each
     * message-building step in share().
     */
    private final ShareImageHelper shareHelper;

    /**
     * Passed with every message, so each Weibo result reaches the listener under getMedia()
     * (SINA). When no listener is set, the result is dropped.
     */
    private final WbShareCallback wbCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            if (getShareListener() != null) {
                getShareListener().onSuccess(getMedia(), ShareListener.STEP_SUCCESS);
            }
        }

        @Override
        public void onWbShareFail() {
            if (getShareListener() != null) {
                getShareListener().onError(getMedia(), ShareListener.STEP_FAILED, new ShareException("Weibo share failed"));
            }
        }
    };

    /**
     * Needs an Activity, because share() later casts getContext() back to one for the Weibo SDK.
     */
    public SinaShareHandler(Activity activity, BiliShareConfiguration configuration) {
        super(activity, configuration);
        shareHelper = new ShareImageHelper(activity, configuration);
    }

    @Override
    public SocializeMedia getMedia() {
        return SocializeMedia.SINA;
    }

    @Override
    protected boolean isSupported() {
        // Both conditions must hold: a non-empty "appKey" in the configuration and
        // SharePlatform.isWeiboSupported().
        return !TextUtils.isEmpty(getConfigValue("appKey")) && SharePlatform.isWeiboSupported();
    }

    @Override
    protected void shareText(ShareParamText param, Bundle extra) throws ShareException {
        // A text share has nothing else to send, so empty or null content is rejected before any
        // message is built.
        if (TextUtils.isEmpty(param.getContent())) {
            throw new InvalidParamException("content cannot be empty");
        }
        share(param, null);
    }

    @Override
    protected void shareImage(ShareParamImage param, Bundle extra) throws ShareException {
        if (param.getImage() == null) {
            throw new InvalidParamException("image cannot be empty");
        }
        share(param, param.getImage());
    }

    @Override
    protected void shareWebPage(ShareParamWebPage param, Bundle extra) throws ShareException {
        // The thumb may be null; the page then goes out as text and link only.
        share(param, param.getThumb());
    }

    @Override
    protected void shareAudio(ShareParamAudio param, Bundle extra) throws ShareException {
        // A null audio, or an audio without a thumb, gives a null image, which share() treats as
        // text only.
        share(param, param.getAudio() == null ? null : param.getAudio().getThumb());
    }

    @Override
    protected void shareVideo(ShareParamVideo param, Bundle extra) throws ShareException {
        share(param, param.getVideo() == null ? null : param.getVideo().getImage());
    }

    private void share(final BaseShareParam param, final ShareImage image) {
        shareHelper.prepareAndRun(param, new Runnable() {
            @Override
            public void run() {
                WeiboMultiMessage message = new WeiboMultiMessage();
                message.textObject = new TextObject();
                message.textObject.title = param.getTitle();
                message.textObject.text = param.getContent();
                message.textObject.actionUrl = param.getTargetUrl();
                // Checked when the runnable runs, not when share() is called. An image that is not
                // local by then is left out, while the text part is still sent.
                if (image != null && image.isLocalImage()) {
                    message.imageObject = new ImageObject();
                    message.imageObject.imagePath = image.getLocalPath();
                }
                // The cast throws ClassCastException if getContext() is not an Activity.
                new WbShareHandler((Activity) getContext()).shareMessage(message, wbCallback);
            }
        });
    }
}
