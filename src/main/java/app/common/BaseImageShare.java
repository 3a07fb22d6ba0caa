/*
 * Shares text, images, web pages, music and video to WeChat. Each share method checks its required
 * field, then builds a WXMediaMessage around the matching object with title, description and a
 * thumbnail. send wraps that message in a SendMessageToWX request whose scene comes from the
 * subclass. Image and web-page messages are built inside shareHelper.prepareAndRun, while audio
 * and video are built at once. The SDK handle is created lazily from the configured appId and
 * registered before its first use, and a request the SDK refuses is reported to the share listener
 * as a failed step.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.error.InvalidParamException;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.listener.ShareListener;
import com.bilibili.bbq.share.core.param.ShareParamAudio;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamText;
import com.bilibili.bbq.share.core.param.ShareParamVideo;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Share to WeChat through its SDK, into the scene that getScene() names (0 chat, 1 moments).
 */
public abstract class BaseImageShare extends ShareHandler {

    /**
     * 32 KiB, the size cap passed to every buildThumbData call here.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    protected final ShareImageHelper shareHelper;
    /**
     * Created on the first call to api(), from isSupported or a send, and reused afterwards.
     */
    private IWXAPI api;

    public BaseImageShare(Activity activity, BiliShareConfiguration configuration) {
        super(activity, configuration);
        shareHelper = new ShareImageHelper(activity, configuration);
    }

    abstract int getScene();

    private String appId() {
        return getConfigValue("appId");
    }

    private IWXAPI api() {
        if (api == null) {
            String appId = appId();
            // The handle is registered right after creation, so the app id is known to WeChat
            // before any sendReq.
            api = WXAPIFactory.createWXAPI(getContext(), appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    @Override
    protected boolean isSupported() {
        // An empty appId short-circuits the check, so no SDK handle is built without an id.
        return !TextUtils.isEmpty(appId()) && api().isWXAppInstalled();
    }

    protected String buildTransaction(String type) {
        // A type tag followed by the current milliseconds, e.g. "webpage" and 1234 give
        // "webpage1234", so successive requests carry different transaction ids.
        return type + System.currentTimeMillis();
    }

    protected void sendRequest(BaseReq req) {
        // sendReq returns false when the SDK did not hand the request off; with no listener set,
        // that failure goes unreported.
        if (!api().sendReq(req) && getShareListener() != null) {
            getShareListener().onError(getMedia(), ShareListener.STEP_FAILED, new ShareException("WeChat refused the request"));
        }
    }

    private void send(String type, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = msg;
        req.scene = getScene();
        sendRequest(req);
    }

    @Override
    protected void shareText(ShareParamText param, Bundle extra) throws ShareException {
        // The content is both the shared text and the message description, so it must not be
        // empty.
        if (TextUtils.isEmpty(param.getContent())) {
            throw new InvalidParamException("content cannot be empty");
        }
        WXTextObject object = new WXTextObject(param.getContent());
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = param.getTitle();
        msg.description = param.getContent();
        send("text", msg);
    }

    @Override
    protected void shareImage(final ShareParamImage param, Bundle extra) throws ShareException {
        if (param.getImage() == null) {
            throw new InvalidParamException("image cannot be empty");
        }
        // Building the message is deferred to prepareAndRun; only the empty check above runs
        // synchronously.
        shareHelper.prepareAndRun(param, new Runnable() {
            @Override
            public void run() {
                // Decodes the full image with no options; if it cannot be read, an error is
                // reported and nothing is sent.
                Bitmap bitmap = shareHelper.decode(param.getImage(), null);
                if (bitmap == null) {
                    getShareListener().onError(getMedia(), ShareListener.STEP_FAILED, new ShareException("image cannot be read"));
                    return;
                }
                WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
                // The thumbnail comes from the same image source, capped at THUMB_MAX_BYTES.
                msg.thumbData = shareHelper.buildThumbData(param.getImage(), THUMB_MAX_BYTES, new DecodeOptions());
                send("image", msg);
            }
        });
    }

    @Override
    protected void shareWebPage(final ShareParamWebPage param, Bundle extra) throws ShareException {
        if (TextUtils.isEmpty(param.getTargetUrl())) {
            throw new InvalidParamException("target url cannot be empty");
        }
        shareHelper.prepareAndRun(param, new Runnable() {
            @Override
            public void run() {
                WXWebpageObject object = new WXWebpageObject();
                object.webpageUrl = param.getTargetUrl();
                WXMediaMessage msg = new WXMediaMessage(object);
                msg.title = param.getTitle();
                msg.description = param.getContent();
                // Unlike the image share, the thumbnail comes from the param's separate thumb
                // image.
                msg.thumbData = shareHelper.buildThumbData(param.getThumb(), THUMB_MAX_BYTES, new DecodeOptions());
                send("webpage", msg);
            }
        });
    }

    @Override
    protected void shareAudio(ShareParamAudio param, Bundle extra) throws ShareException {
        if (param.getAudio() == null) {
            throw new InvalidParamException("audio cannot be empty");
        }
        WXMusicObject object = new WXMusicObject();
        // musicUrl carries the target page and musicDataUrl carries the audio's source url.
        object.musicUrl = param.getTargetUrl();
        object.musicDataUrl = param.getAudio().getSrcUrl();
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = param.getTitle();
        msg.description = param.getContent();
        msg.thumbData = shareHelper.buildThumbData(param.getAudio().getThumb(), THUMB_MAX_BYTES, new DecodeOptions());
        send("music", msg);
    }

    @Override
    protected void shareVideo(ShareParamVideo param, Bundle extra) throws ShareException {
        if (param.getVideo() == null) {
            throw new InvalidParamException("video cannot be empty");
        }
        WXVideoObject object = new WXVideoObject();
        // The video is shared by its target url; getVideo is only checked for presence and
        // supplies the thumbnail image.
        object.videoUrl = param.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = param.getTitle();
        msg.description = param.getContent();
        msg.thumbData = shareHelper.buildThumbData(param.getVideo().getImage(), THUMB_MAX_BYTES, new DecodeOptions());
        send("video", msg);
    }
}
