package app.common;

import android.app.Activity;
import android.os.Bundle;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.tencent.tauth.Tencent;

/**
 * Share to QQ zone: the same params as a share to QQ, handed to the SDK's zone share.
 */
public class QZoneShareHandler extends QQShareHandler {

    public QZoneShareHandler(Activity activity, BiliShareConfiguration configuration) {
        super(activity, configuration);
    }

    @Override
    public SocializeMedia getMedia() {
        return SocializeMedia.QZONE;
    }

    @Override
    protected void send(Tencent tencent, Bundle params) {
        tencent.shareToQzone((Activity) getContext(), params, qqListener);
    }
}
