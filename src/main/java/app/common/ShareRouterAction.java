/*
 * Router action that performs a share. It reads the request extras, picks a share config loader by
 * client name, builds a typed share parameter from the extras and starts the share from the
 * request's Activity. createShareParam chooses the parameter class by params_type and attaches the
 * first image source found in a fixed order. When the share completes, sendResult maps the final
 * step to 1, 2 or 0 and opens the callback_url route with that result, which is how
 * OrdinaryShareInterceptor hears back. Missing extras or a non-Activity context only log and
 * return, while an empty platform, an empty title or an unknown type throws
 * IllegalArgumentException.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.param.BaseShareParam;
import com.bilibili.bbq.share.core.param.ShareAudio;
import com.bilibili.bbq.share.core.param.ShareBilibiliCard;
import com.bilibili.bbq.share.core.param.ShareBilibiliMedia;
import com.bilibili.bbq.share.core.param.ShareImage;
import com.bilibili.bbq.share.core.param.ShareMinProgram;
import com.bilibili.bbq.share.core.param.ShareParamAudio;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamMinProgram;
import com.bilibili.bbq.share.core.param.ShareParamText;
import com.bilibili.bbq.share.core.param.ShareParamVideo;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;
import com.bilibili.bbq.share.core.param.ShareVideo;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.router.RouteRequest;

import java.io.File;

import tv.danmaku.android.log.BLog;

/**
 * 路由分享动作：根据 extras 构造分享参数并执行分享，结果回调到 callback_url
 */
public class ShareRouterAction implements RouteAction {

    @Override
    public Object act(RouteRequest request) {
        return handleRoute(request);
    }

    /**
     * Returns null on every path; a result reaches the caller only through the callback route that
     * sendResult fires later.
     */
    public Void handleRoute(RouteRequest request) {
        final Bundle bundle = request.extras;
        if (bundle == null) {
            BLog.e("share.router.sto", "empty extra");
            return null;
        }

        // Only an Activity context is accepted; any other Context kind is logged and dropped, and
        // no callback is sent.
        if (!(request.context instanceof Activity)) {
            BLog.e("share.router.sto", "incorrect context type, activity needed");
            return null;
        }

        final Activity activity = (Activity) request.context;

        // Without client_name, the loader named _share_main_ is used.
        String clientName = bundle.getString("client_name", "_share_main_");
        BLog.dfmt("share.router.sto", "client name (%s)", clientName);

        ShareConfigLoader shareConfigLoader = ShareConfigLoader.forName(clientName);
        // -1 marks no default image; any other value is passed as a resource id into a new
        // configuration, which is set on the loader before sharing.
        int defaultRes = bundle.getInt("defaultImage", -1);
        if (defaultRes != -1) {
            BiliShareConfiguration configuration = new BiliShareConfiguration.Builder(request.context)
                    .defaultShareImage(defaultRes)
                    .build();
            shareConfigLoader.setConfiguration(configuration);
        }

        String platform = bundle.getString("platform");
        BLog.dfmt("share.router.sto", "share platform: %s", platform);
        if (TextUtils.isEmpty(platform)) {
            throw new IllegalArgumentException("empty share platform");
        }
        final SocializeMedia media = SocializeMedia.valueOf(platform);

        BaseShareParam params = createShareParam(bundle);
        if (params == null) {
            BLog.e("share.router.sto", "error share params");
            throw new IllegalArgumentException("error share params");
        }
        shareConfigLoader.share(
                activity,
                media,
                params,
                bundle.getBundle("params_bundle"),
                new com.bilibili.bbq.share.core.listener.ShareListener.SimpleListener() {
                    @Override
                    protected void onComplete(SocializeMedia socializeMedia, int step, Throwable throwable) {
                        sendResult(bundle, step);
                    }
                }
        );

        return null;
    }

    /**
     * 创建分享参数对象
     *
     * @param bundle 参数集合
     */
    private BaseShareParam createShareParam(final Bundle bundle) {
        String title = bundle.getString("params_title");

        BLog.dfmt("share.router.sto", "title: %s", title);

        // A missing title is fatal, but a missing content below only logs and continues with null
        // content.
        if (TextUtils.isEmpty(title)) {
            BLog.e("share.router.sto", "title cannot be empty");
            throw new IllegalArgumentException("title cannot be empty");
        }

        String content = bundle.getString("params_content");
        BLog.dfmt("share.router.sto", "content: %s", content);

        if (TextUtils.isEmpty(content)) {
            BLog.e("share.router.sto", "content cannot be empty");
        }
        String targetUrl = bundle.getString("params_target_url");
        BLog.dfmt("share.router.sto", "target url: %s", targetUrl);

        // Image sources are tried in a fixed order: file path, resource id, bitmap, then URL, and
        // the first one present wins. For example, with both image_path and image_url set, the
        // file is used and the URL is ignored here.
        ShareImage image = null;
        String imagePath = bundle.getString("image_path");

        if (!TextUtils.isEmpty(imagePath)) {
            BLog.dfmt("share.router.sto", "image path: %s", imagePath);
            image = new ShareImage(new File(imagePath));
        }

        if (image == null) {
            // -1 is the default when image_res is absent, so a resource id of -1 is treated as no
            // image.
            int imageRes = bundle.getInt("image_res", -1);
            BLog.dfmt("share.router.sto", "image res: %s", imageRes);
            if (imageRes != -1) {
                image = new ShareImage(imageRes);
            }
        }

        if (image == null) {
            Bitmap imageBmp = bundle.getParcelable("image_bmp");
            if (imageBmp != null) {
                image = new ShareImage(imageBmp);
            }
        }

        if (image == null) {
            String imageUrl = bundle.getString("image_url");
            if (!TextUtils.isEmpty(imageUrl)) {
                BLog.dfmt("share.router.sto", "image url: %s", imageUrl);
                image = new ShareImage(imageUrl);
            }
        }

        String from = bundle.getString("from");
        String[] localImages = bundle.getStringArray("local_images");
        String inputContent = bundle.getString("inputContent");

        // The media extra is created only when inputContent, from or local_images is present, and
        // stays null otherwise; only text and image params receive it.
        ShareBilibiliMedia shareBilibiliMedia = null;
        if (!TextUtils.isEmpty(inputContent)) {
            BLog.dfmt("share.router.sto", "inputContent : %s", inputContent);
            shareBilibiliMedia = new ShareBilibiliMedia();
            shareBilibiliMedia.setInputContent(inputContent);

        }
        if (!TextUtils.isEmpty(from)) {
            BLog.dfmt("share.router.sto", "from : %s", from);
            if (shareBilibiliMedia == null) {
                shareBilibiliMedia = new ShareBilibiliMedia();
            }
            shareBilibiliMedia.setFrom(from);
        }

        if (localImages != null) {
            if (shareBilibiliMedia == null) {
                shareBilibiliMedia = new ShareBilibiliMedia();
            }
            BLog.dfmt("share.router.sto", "localImages : %s", localImages.length);
            shareBilibiliMedia.setLocalImages(localImages);
        }

        String type = bundle.getString("params_type");
        BLog.dfmt("share.router.sto", "share type: %s", type);

        // Text and image types return before the card-related extras below are read.
        if (TextUtils.equals(type, "type_text")) { //文本内容分享
            ShareParamText param = new ShareParamText(title, content, targetUrl);
            param.setBilibiliMedia(shareBilibiliMedia);
            return param;
        } else if (TextUtils.equals(type, "type_image")) { //图片分享
            ShareParamImage param = new ShareParamImage(title, content, targetUrl);
            param.setImage(image);
            param.setBilibiliMedia(shareBilibiliMedia);
            return param;
        }

        int contentType = bundle.getInt("contentType");
        int bizType = bundle.getInt("bizType");
        long bizId = bundle.getLong("bizId");
        if (TextUtils.equals(type, "type_web")) { //web页面分享
            ShareParamWebPage param = new ShareParamWebPage(title, content, targetUrl);

            // The web card is built lazily like the media extra above, but here any of from,
            // inputContent, image_url, contentType, bizType or bizId can create it.
            ShareBilibiliCard shareBilibiliCard = null;
            if (!TextUtils.isEmpty(from)) {
                BLog.dfmt("share.router.sto", "from : %s", from);
                shareBilibiliCard = new ShareBilibiliCard();
                shareBilibiliCard.setFrom(from);
            }
            if (!TextUtils.isEmpty(inputContent)) {
                BLog.dfmt("share.router.sto", "inputContent : %s", inputContent);
                if (shareBilibiliCard == null) {
                    shareBilibiliCard = new ShareBilibiliCard();
                }
                shareBilibiliCard.setInputContent(inputContent);
            }
            // image_url is read again here as the card cover, separately from the thumbnail image
            // chosen above.
            String imageUrl = bundle.getString("image_url");
            if (!TextUtils.isEmpty(imageUrl)) {
                BLog.dfmt("share.router.sto", "imageUrl : %s", imageUrl);
                if (shareBilibiliCard == null) {
                    shareBilibiliCard = new ShareBilibiliCard();
                }
                shareBilibiliCard.setCoverUrl(imageUrl);
            }
            if (contentType != -1) {
                BLog.dfmt("share.router.sto", "contentType : %s", contentType);
                if (shareBilibiliCard == null) {
                    shareBilibiliCard = new ShareBilibiliCard();
                }
                shareBilibiliCard.setContentType(contentType);
            }
            if (bizType != -1) {
                BLog.dfmt("share.router.sto", "bizType : %s", bizType);
                if (shareBilibiliCard == null) {
                    shareBilibiliCard = new ShareBilibiliCard();
                }
                shareBilibiliCard.setBizType(bizType);
            }
            if (bizId != 0) {
                BLog.dfmt("share.router.sto", "bizId : %s", bizId);
                if (shareBilibiliCard == null) {
                    shareBilibiliCard = new ShareBilibiliCard();
                }
                shareBilibiliCard.setBizId(bizId);
            }
            // The thumb is the image chosen earlier, which may come from a path, resource, bitmap
            // or URL, and may be null.
            param.setThumb(image);
            param.setBilibiliCard(shareBilibiliCard);
            return param;
        }

        String mediaSrcUrl = bundle.getString("params_media_src_url");
        if (TextUtils.equals(type, "type_video")) { //视频分享
            ShareParamVideo param = new ShareParamVideo(title, content, targetUrl);
            // The video carries the same image, target URL and title as the param; its source URL
            // is set only if params_media_src_url is non-empty.
            ShareVideo video = new ShareVideo(image, targetUrl, title);
            if (!TextUtils.isEmpty(mediaSrcUrl)) {
                video.setSrcUrl(mediaSrcUrl);
            }
            param.setVideo(video);
            return param;
        } else if (TextUtils.equals(type, "type_audio")) { //音频分享
            ShareParamAudio param = new ShareParamAudio(title, content, targetUrl);
            // Unlike video, the audio source URL is passed through even when missing or empty.
            ShareAudio audio = new ShareAudio(image, mediaSrcUrl, title);
            audio.setTargetUrl(targetUrl);
            param.setAudio(audio);
            return param;
        } else if (TextUtils.equals(type, "type_min_program")) {
            // Program id and path are passed through unchecked and may be null.
            String miniId = bundle.getString("params_program_id");
            String miniPath = bundle.getString("params_program_path");
            ShareParamMinProgram param = new ShareParamMinProgram(title, content, targetUrl);
            ShareMinProgram program = new ShareMinProgram(miniId, miniPath, image);
            param.setMinProgram(program);
            return param;
        }
        // An unrecognised or missing type yields null, which handleRoute turns into
        // IllegalArgumentException.
        return null;
    }

    /**
     * Reports the outcome to the route in callback_url as a result extra: step 200 gives 1, 202
     * gives 2 and any other step gives 0, which match the success, failure and cancel branches in
     * OrdinaryShareInterceptor. For example, step 202 sends result 2.
     */
    private void sendResult(Bundle bundle, int step) {
        String callUrl = bundle.getString("callback_url");
        // With no callback URL the outcome is only logged as a warning, and no route is opened.
        if (TextUtils.isEmpty(callUrl)) {
            BLog.w("share.router.sto", "empty share callback url");
            return;
        }

        int result = 0;
        if (step == 200) { //分享成功
            result = 1;
        } else if (step == 202) { //分享失败
            result = 2;
        }
        BLog.dfmt("share.router.sto", "share result, callUrl(%s), result(%s)", callUrl, result);
        Bundle callResult = new Bundle();
        callResult.putInt("result", result);

        Router.getGlobal().createRoute(callUrl)
                .addExtras(callResult)
                .execute();
    }
}
