/*
 * Sends a share param to QQ as one Bundle. Text, web page, audio and video all go as a
 * default-type link, which needs a target url; an image param goes as the image type. Each kind
 * picks which picture to attach. share then waits for ShareImageHelper to make the param's image
 * local, and builds the Bundle on the main thread. send is the one hand-off to the SDK, so
 * QZoneShareHandler reuses all of this by overriding only send.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.error.InvalidParamException;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.param.BaseShareParam;
import com.bilibili.bbq.share.core.param.ShareImage;
import com.bilibili.bbq.share.core.param.ShareParamAudio;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamText;
import com.bilibili.bbq.share.core.param.ShareParamVideo;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

/**
 * Share to QQ through its open SDK: a link with its title, summary and picture, or an image. The
 * SDK answers through BilibiliShare's qqListener, which maps Tencent's callbacks to the listener.
 */
public class QQShareHandler extends BilibiliShare {

    /**
     * Built from the same activity and configuration as this handler, so downloads use the
     * configuration's downloader and cache path.
     */
    private final ShareImageHelper shareHelper;

    public QQShareHandler(Activity activity, BiliShareConfiguration configuration) {
        super(activity, configuration);
        shareHelper = new ShareImageHelper(activity, configuration);
    }

    @Override
    public SocializeMedia getMedia() {
        return SocializeMedia.QQ;
    }

    /**
     * Hands the params to the SDK's share of this platform.
     */
    protected void send(Tencent tencent, Bundle params) {
        // QZoneShareHandler overrides this to hand the same Bundle to shareToQzone instead.
        tencent.shareToQQ((Activity) getContext(), params, qqListener);
    }

    @Override
    protected boolean isSupported() {
        // A null or empty appId counts as unsupported, so ShareHandler.share fails before
        // Tencent.createInstance is ever reached without an id.
        return !TextUtils.isEmpty(getConfigValue("appId")) && SharePlatform.isQqAvailable(getContext());
    }

    @Override
    protected void shareText(ShareParamText param, Bundle extra) throws ShareException {
        // Text has no picture, but it still goes as a link, so shareLink throws unless the param
        // has a target url.
        shareLink(param, null);
    }

    @Override
    protected void shareImage(ShareParamImage param, Bundle extra) throws ShareException {
        if (param.getImage() == null) {
            throw new InvalidParamException("image cannot be empty");
        }
        share(param, param.getImage(), QQShare.SHARE_TO_QQ_TYPE_IMAGE);
    }

    @Override
    protected void shareWebPage(ShareParamWebPage param, Bundle extra) throws ShareException {
        shareLink(param, param.getThumb());
    }

    @Override
    protected void shareAudio(ShareParamAudio param, Bundle extra) throws ShareException {
        // prepareAndRun looks for images only on image, web page and mini program params. An audio
        // or video thumb is therefore never downloaded first, and a net thumb goes by its url.
        shareLink(param, param.getAudio() == null ? null : param.getAudio().getThumb());
    }

    @Override
    protected void shareVideo(ShareParamVideo param, Bundle extra) throws ShareException {
        shareLink(param, param.getVideo() == null ? null : param.getVideo().getImage());
    }

    private void shareLink(BaseShareParam param, ShareImage image) throws ShareException {
        if (TextUtils.isEmpty(param.getTargetUrl())) {
            throw new InvalidParamException("target url cannot be empty");
        }
        share(param, image, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
    }

    /**
     * Sends once a net image is local; an image that could not be fetched goes by its url.
     */
    private void share(final BaseShareParam param, final ShareImage image, final int type) {
        shareHelper.prepareAndRun(param, new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, param.getTitle());
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, param.getContent());
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, param.getTargetUrl());
                // A local file wins over a net url; with neither, no picture key is put at all.
                if (image != null && image.isLocalImage()) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, image.getLocalPath());
                } else if (image != null && image.isNetImage()) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, image.getNetImageUrl());
                }
                // A new SDK instance is made at each send, with the appId that isSupported already
                // checked.
                send(Tencent.createInstance(getConfigValue("appId"), getContext()), params);
            }
        });
    }
}
