/*
 * Validates a mini-program share request and sends it to WeChat through the OpenSDK message types.
 * shareMiniProgram checks the id, path, title and target URL first, and throws
 * InvalidParamException before any work is handed to shareHelper. The Runnable given to
 * prepareAndRun builds a WXMiniProgramObject, wraps it in a WXMediaMessage with a title,
 * description and thumbnail, and passes a SendMessageToWX request to sendRequest.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.error.InvalidParamException;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.param.ShareMinProgram;
import com.bilibili.bbq.share.core.param.ShareParamMinProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

/**
 * @desc 微信小程序分享处理类
 */
public class WxMiniProgramShareHandler extends BaseImageShare {


    public WxMiniProgramShareHandler(Activity activity, BiliShareConfiguration configuration) {
        super(activity, configuration);
    }

    @Override
    public SocializeMedia getMedia() {
        return SocializeMedia.WEIXIN;
    }

    @Override
    int getScene() {
        // Fixed scene value; the share task copies it into req.scene.
        return 0;
    }

    @Override
    protected void shareMiniProgram(final ShareParamMinProgram shareParam, Bundle extras) throws ShareException {
        // Starting at null means a missing mini program fails the empty check below instead of
        // causing a null dereference.
        String programId = null;
        String programPath = null;
        ShareMinProgram miniProgram = shareParam.getMinProgram();
        if (null != miniProgram) {
            programId = miniProgram.getProgramId();
            programPath = miniProgram.getPath();
        }
        // TextUtils.isEmpty treats null and "" alike, so a blank id or path rejects the share.
        if (TextUtils.isEmpty(programId) || TextUtils.isEmpty(programPath)) {
            throw new InvalidParamException("The program id or path is empty or illegal");
        }

        if (TextUtils.isEmpty(shareParam.getTitle()) || TextUtils.isEmpty(shareParam.getTargetUrl())) {
            throw new InvalidParamException("The title or target url is empty or illegal");
        }

        // The anonymous Runnable can only capture effectively final locals, and programId and
        // programPath are reassigned above.
        final String id = programId;
        final String path = programPath;
        shareHelper.prepareAndRun(shareParam, new Runnable() {
            @Override
            public void run() {
                // This second read is used only to get the thumbnail image.
                ShareMinProgram miniProgram = shareParam.getMinProgram();
                WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
                wxMiniProgramObject.webpageUrl = shareParam.getTargetUrl();
                wxMiniProgramObject.miniprogramType = 0;
                wxMiniProgramObject.userName = id;//小程序原始id
                wxMiniProgramObject.path = path;//小程序页面路径;
                WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
                msg.title = shareParam.getTitle();
                msg.description = shareParam.getContent();
                // These options describe a 720x570 thumbnail target for buildThumbData, which also
                // gets the 117760 size cap.
                DecodeOptions options = new DecodeOptions();
                options.reqWidth = 720;
                options.reqHeight = 570;
                options.scaleType = 2;
                options.orientationFree = true;
                msg.thumbData = shareHelper.buildThumbData(miniProgram.getImage(), 117760/*115 * 1024*/, options);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction tag comes from buildTransaction, with "minprogram" as its label.
                req.transaction = buildTransaction("minprogram");
                req.message = msg;
                req.scene = getScene();
                Log.d("BShare.wx.handler", "start share min program");
                sendRequest(req);
            }
        });
    }
}
