/*
 * Implements a ShareHandler that posts text, images or web-page cards to the bilibili dynamic feed
 * through BiliDynamicShare. Text and image shares go through shareMedia, which checks client
 * support inside a runTask task and builds a MediaRequest chosen by mediaType. Web pages are
 * validated on the caller's thread and then turned into a SketchRequest inside a postTask task.
 * SDK results arrive on dynamicListener, which forwards them to the handler's ShareListener tagged
 * with getMedia(). Audio and video requests do nothing.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.error.InvalidParamException;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.error.UnSupportedException;
import com.bilibili.bbq.share.core.listener.ShareListener;
import com.bilibili.bbq.share.core.param.ShareBilibiliCard;
import com.bilibili.bbq.share.core.param.ShareBilibiliMedia;
import com.bilibili.bbq.share.core.param.ShareParamAudio;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamText;
import com.bilibili.bbq.share.core.param.ShareParamVideo;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;
import com.bilibili.bplus.followingshare.BiliDynamicShare;
import com.bilibili.bplus.followingshare.DynamicShareListener;
import com.bilibili.bplus.followingshare.api.entity.Business;
import com.bilibili.bplus.followingshare.api.entity.ExtraExtension;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;
import com.bilibili.bplus.followingshare.api.entity.Sketch;
import com.bilibili.bplus.followingshare.api.entity.SketchRequest;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * share to bilibili moments
 */
public class BilibiliShare extends ShareHandler {
    /**
     * bilibili share listener
     */
    protected DynamicShareListener dynamicListener = new DynamicShareListener() {
        // Every bilibili SDK outcome is forwarded only when a ShareListener is set; success is
        // reported with the fixed code 200.
        @Override
        public void onShareSuccess() {
            Log.d(TAG, "share succss");
            if (getShareListener() != null) {
                getShareListener().onSuccess(getMedia(), 200);
            }
        }

        // The SDK's own failure code is dropped: every failure is forwarded as -236, with the SDK
        // message wrapped in a ShareException.
        @Override
        public void onShareFailed(int code, String msg) {
            Log.d(TAG, "share failed,msg=" + msg);
            if (getShareListener() != null) {
                getShareListener().onError(getMedia(), -236, new ShareException(msg));
            }
        }

        @Override
        public void onShareCancel() {
            Log.d(TAG, "share cancel");
            if (getShareListener() != null) {
                getShareListener().onCancel(getMedia());
            }
        }
    };

    /**
     * Maps QQ UI callbacks onto the share listener using the same codes as dynamicListener: 200 on
     * completion, and -236 with the UiError's errorMessage on error.
     */
    protected final IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            Log.d(TAG, "share cancel");
            if (getShareListener() != null) {
                getShareListener().onCancel(getMedia());
            }
        }

        @Override
        public void onComplete(Object obj) {
            Log.d(TAG, "share succss");
            if (getShareListener() != null) {
                getShareListener().onSuccess(getMedia(), 200);
            }
        }

        @Override
        public void onError(UiError e) {
            Log.d(TAG, "share failed");
            if (getShareListener() != null) {
                getShareListener().onError(getMedia(), -236, new ShareException(e.errorMessage));
            }
        }
    };

    /**
     * 构造方法
     *
     * @param activity      用于发起分享 Activity
     * @param configuration 分享配置
     */
    public BilibiliShare(Activity activity, BiliShareConfiguration configuration) {
        super(activity, configuration);
    }

    @Override
    protected void shareText(ShareParamText shareParamText, Bundle extra)
            throws ShareException {
        // Text shares run no validation and pass no image; mediaType 1 makes dispatchShare build
        // the request with buildTextRequest.
        Log.d(TAG, "share text");
        // media type 1: text
        shareMedia((Activity) getContext(), shareParamText, null, 1);
    }

    @Override
    protected void shareImage(ShareParamImage shareParamImage, Bundle extra)
            throws ShareException {
        // media type 2: image
        shareTextAndImage(null, shareParamImage, 2);
    }

    @Override
    protected void shareWebPage(final ShareParamWebPage shareParamWebPage, Bundle extra)
            throws ShareException {
        // Web pages take the sketch path through shareSketch, not the MediaRequest path used by
        // text and images.
        shareWebPageSketch(shareParamWebPage);
    }

    @Override
    public void onShareStart() throws Exception {
    }

    @Override
    public void onShareEnd() throws Exception {
    }

    /**
     * Validation runs synchronously, so bad input throws to the caller before any task is
     * scheduled; building and sending the request happen later inside postTask.
     */
    private void shareWebPageSketch(final ShareParamWebPage shareParamWebPage)
            throws InvalidParamException, UnSupportedException {
        // 1、input param validate
        validateWebPage(shareParamWebPage);

        postTask(new Runnable() {
            @Override
            public void run() {
                // 2、data transform
                SketchRequest sketchRequest = buildSketchRequest(shareParamWebPage);
                // The cast assumes the handler was created with an Activity, as the constructor
                // requires.
                shareSketch((Activity) getContext(), sketchRequest);
            }
        });
    }


    private void shareSketch(Activity activity, SketchRequest request) {
        // The result of the sketch share comes back through dynamicListener, the same listener
        // used for text and images.
        BiliDynamicShare.shareSketch(activity, request, dynamicListener);
    }

    /**
     * BuildSketch from  ShareParamWebPage
     */
    private SketchRequest buildSketchRequest(ShareParamWebPage shareParamWebPage) {
        // Without a bilibili card no sketch is built and null is returned.
        ShareBilibiliCard card = shareParamWebPage.getBilibiliCard();
        if (card == null)
            return null;
        Sketch sketch = new Sketch();
        // Base info
        sketch.title = shareParamWebPage.getTitle();
        sketch.descText = shareParamWebPage.getContent();
        // The cover comes only from the card, never from the web-page param, and is set both on
        // the sketch and on the request builder.
        sketch.coverUrl = getCoverUrl(shareParamWebPage.getBilibiliCard());
        sketch.targetUrl = shareParamWebPage.getTargetUrl();

        // ext info
        sketch.bizType = card.getBizType();
        // bizId is copied only when non-zero; for 0 the Sketch keeps whatever value it starts
        // with.
        if (shareParamWebPage.getBilibiliCard().getBizId() != 0)
            sketch.bizId = card.getBizId();

        SketchRequest.Builder sketchBuilder = new SketchRequest.Builder();
        sketchBuilder.setContentType(card.getContentType())
                .setConverUrl(getCoverUrl(shareParamWebPage.getBilibiliCard()))
                .setDescription(shareParamWebPage.getContent())
                .setSketch(sketch);

        // Input content and source are optional and are set on the builder only when non-empty.
        if (!TextUtils.isEmpty(card.getInputContent()))
            sketchBuilder.setInputContent(card.getInputContent());

        if (!TextUtils.isEmpty(card.getFrom()))
            sketchBuilder.setFrom(card.getFrom());

        return sketchBuilder.build();
    }

    /**
     * get cover Url
     *
     * @return correct cover url of cover
     */
    private String getCoverUrl(ShareBilibiliCard shareBilibiliCard) {
        return shareBilibiliCard.getCoverUrl();
    }

    /**
     * input paramter validate
     *
     * @throws InvalidParamException
     */
    private void validateWebPage(ShareParamWebPage shareParamWebPage)
            throws InvalidParamException {

        // Checks run in order and the first failure wins: a param with both an empty title and
        // empty content throws "title cannot be null".
        if (shareParamWebPage == null) {
            throw new InvalidParamException("params cannot be null");
        }

        if (TextUtils.isEmpty(shareParamWebPage.getTitle())) {
            throw new InvalidParamException("title cannot be null");
        }

        if (TextUtils.isEmpty(shareParamWebPage.getTargetUrl())) {
            throw new InvalidParamException("TargetUrl cannot be null");
        }

        if (TextUtils.isEmpty(shareParamWebPage.getContent())) {
            throw new InvalidParamException("content cannot be null");
        }

        // The card is optional here; when present, a bizType or contentType of -1 and an empty
        // cover URL are rejected.
        if (shareParamWebPage.getBilibiliCard() == null) {
            return;
        }
        ShareBilibiliCard card = shareParamWebPage.getBilibiliCard();
        if (card.getBizType() == -1) {
            throw new InvalidParamException("BizType cannot be invalid");
        }
        if (card.getContentType() == -1) {
            throw new InvalidParamException("ContentType is empty or illegal");
        }
        if (TextUtils.isEmpty(card.getCoverUrl())) {
            throw new InvalidParamException("CoverUrl is empty or illegal");
        }

    }

    /**
     * get Bilibili SocializeMedia
     */
    @Override
    public SocializeMedia getMedia() {
        return SocializeMedia.BILIBILI;
    }

    @Override
    protected boolean isSupported() {
        // Always reports support; whether the bilibili client can take the share is checked later
        // in shareMedia through isSupportShare.
        return true;
    }


    /**
     * validateImage runs before anything is scheduled, so a null image param, a missing
     * ShareBilibiliMedia or an empty local image array throws InvalidParamException synchronously.
     */
    private void shareTextAndImage(final ShareParamText shareParamText, final ShareParamImage shareParamImage, final int mediaType) throws ShareException {
        // 参数校验
        validateImage(shareParamImage);
        Log.d(TAG, "share image text");
        shareMedia((Activity) getContext(), shareParamText, shareParamImage, mediaType);
    }


    /**
     * 校验图片资源
     *
     * @throws InvalidParamException
     */
    private void validateImage(ShareParamImage shareParamImage) throws InvalidParamException {
        // Each check throws InvalidParamException; the param, its ShareBilibiliMedia and a
        // non-empty local image array are all required, so an array of length 0 fails like a null
        // one.
        if (shareParamImage == null) {
            throw new InvalidParamException("params  is empty all or illegal");
        }
        if (shareParamImage.getBilibiliMedia() == null) {
            throw new InvalidParamException("ShareBilibiliMedia  is empty all or illegal");
        }
        ShareBilibiliMedia media = shareParamImage.getBilibiliMedia();
        if (media.getLocalImages() == null || media.getLocalImages().length == 0) {
            throw new InvalidParamException("imageArray  is empty all or illegal");
        }

    }

    /**
     * share text or image to moments
     */
    protected void shareMedia(final Activity activity, final ShareParamText shareParamText, final ShareParamImage shareParamImage, final int mediaType) {
        // Everything below runs inside the runTask task, so support checks and the SDK call happen
        // off the caller's stack frame.
        runTask(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "real start share");
                // Start is notified before the activity null check, so a null activity returns
                // with start notified but no success, error or cancel callback.
                notifyShareStart();
                if (activity == null) {
                    return;
                }
                // When the SDK reports no support, the user sees a toast and the listener gets
                // -234 instead of a share attempt.
                if (!BiliDynamicShare.isSupportShare(activity.getApplicationContext())) {
                    showNotInstalled(activity);
                } else {
                    try {
                        dispatchShare(activity, shareParamText, shareParamImage, mediaType, dynamicListener);
                    } catch (ActivityNotFoundException e) {
                        showNotInstalled(activity);
                    } catch (Exception e) {
                        // Other exceptions are only printed; the share listener receives no
                        // callback for them.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void dispatchShare(Activity activity, ShareParamText shareParamText, ShareParamImage shareParamImage, int mediaType, DynamicShareListener shareListener) {
        // mediaType 1 builds a text request, 2 an image request, and any other value passes a null
        // request to the SDK.
        BiliDynamicShare.shareMedia(
                activity,
                (mediaType == 1) ? buildTextRequest(shareParamText) :
                        (mediaType == 2 ? buildImageRequest(shareParamImage) : null)
                , shareListener);
    }

    private MediaRequest buildImageRequest(ShareParamImage shareParamImage) {
        MediaRequest.Builder builder = new MediaRequest.Builder();

        ShareBilibiliMedia media = shareParamImage.getBilibiliMedia();
        if (media != null && !TextUtils.isEmpty(media.getInputContent())) {
            builder.setInputContent(shareParamImage.getTitle());
        }
        // Local images are attached only when present; for image shares validateImage has already
        // guaranteed at least one.
        if (media != null && media.getLocalImages() != null && media.getLocalImages().length > 0)
            builder.setLocalImages(media.getLocalImages());

        // Each request gets a fresh extension from createExtension.
        builder.setExtension(createExtension());
        return builder.build();
    }

    private MediaRequest buildTextRequest(ShareParamText shareParamText) {
        MediaRequest.Builder builder = new MediaRequest.Builder();

        // The text param's ShareBilibiliMedia may be null; both blocks below are guarded, so such
        // a request carries only the extension.
        ShareBilibiliMedia media = shareParamText.getBilibiliMedia();
        if (media != null && !TextUtils.isEmpty(media.getInputContent())) {
            builder.setInputContent(shareParamText.getTitle());
        }
        if (media != null && media.getLocalImages() != null && media.getLocalImages().length > 0)
            builder.setLocalImages(media.getLocalImages());

        builder.setExtension(createExtension());
        return builder.build();
    }

    /**
     * 当前业务数据上报
     */
    private ExtraExtension createExtension() {
        // The business record has fixed rid 1 and type 1, and appendExtra adds nothing to the
        // JSON.
        return new ExtraExtension() {
            @Override
            public Business createBusiness() {
                Business biz = new Business();
                biz.rid = 1;
                biz.type = 1;
                return biz;
            }

            @Override
            public void appendExtra(JSONObject jsonObject) {
            }
        };
    }


    /**
     * bilibili client has not install
     */
    private void showNotInstalled(Context activity) {
        Log.d(TAG, "bilibili has not install");
        // The same localized message is shown in the toast and wrapped in the ShareException,
        // reported with code -234 rather than the -236 used for SDK failures.
        String msg = activity.getString(R.string.bili_share_sdk_not_install_bilibili);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                .show();
        ShareListener listener = getShareListener();
        if (listener != null) {
            listener.onError(getMedia(), -234, new ShareException(msg));
        }
    }


    /**
     * Audio and video shares do nothing and trigger no listener callback.
     */
    @Override
    protected void shareAudio(ShareParamAudio shareParamAudio, Bundle extra) throws ShareException {
    }

    @Override
    protected void shareVideo(ShareParamVideo shareParamVideo, Bundle extra) throws ShareException {
    }

    /**
     * Log tag shared by every Log.d call in this handler.
     */
    private static final String TAG = "arm";


}
