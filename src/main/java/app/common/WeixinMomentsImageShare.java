/*
 * Image share handler for SocializeMedia.WEIXIN_MONMENT, built on BaseImageShare with scene value
 * 1. A local image goes through the base class image share. A network image, or no image at all,
 * is sent as a web page instead, carrying the image params' title, content and target URL with the
 * image as its thumbnail.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;

public class WeixinMomentsImageShare extends BaseImageShare {

    public WeixinMomentsImageShare(Activity context, BiliShareConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public SocializeMedia getMedia() {
        return SocializeMedia.WEIXIN_MONMENT;
    }

    @Override
    int getScene() {
        return 1;
    }


    @Override
    protected void shareImage(ShareParamImage shareParams, Bundle extra) throws ShareException {
        // A null image also falls to the web-page branch, where it becomes a null thumb.
        if (shareParams.getImage() != null && !shareParams.getImage().isNetImage()) {
            super.shareImage(shareParams, extra);
        } else {
            // otherwise share it as a web page carrying the image
            ShareParamWebPage share = new ShareParamWebPage(shareParams.getTitle(), shareParams.getContent(), shareParams.getTargetUrl());
            share.setThumb(shareParams.getImage());
            shareWebPage(share, extra);
        }
    }


}
