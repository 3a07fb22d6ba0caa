package app.common;

import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.qing.R;

/**
 * The share panel's type codes: 11 to 16 for the share platforms (dynamic post, WeChat, moments,
 * QQ, QZone, Weibo), 21 to 30 for the panel actions. 0 is no known type.
 */
public final class ShareUtils {

    private static final SocializeMedia[] MEDIA_BY_TYPE = new SocializeMedia[31];

    static {
        MEDIA_BY_TYPE[11] = SocializeMedia.BILIBILI;
        MEDIA_BY_TYPE[12] = SocializeMedia.WEIXIN;
        MEDIA_BY_TYPE[13] = SocializeMedia.WEIXIN_MONMENT;
        MEDIA_BY_TYPE[14] = SocializeMedia.QQ;
        MEDIA_BY_TYPE[15] = SocializeMedia.QZONE;
        MEDIA_BY_TYPE[16] = SocializeMedia.SINA;
        MEDIA_BY_TYPE[21] = SocializeMedia.LIVEWALLPAPER;
        MEDIA_BY_TYPE[22] = SocializeMedia.SAVELOCAL;
        MEDIA_BY_TYPE[23] = SocializeMedia.COPYLINK;
        MEDIA_BY_TYPE[24] = SocializeMedia.NOINTERESTED;
        MEDIA_BY_TYPE[25] = SocializeMedia.REPREPORTORT;
        MEDIA_BY_TYPE[26] = SocializeMedia.SHIELDING;
        MEDIA_BY_TYPE[27] = SocializeMedia.DELETE;
        MEDIA_BY_TYPE[28] = SocializeMedia.QRCODE;
        MEDIA_BY_TYPE[29] = SocializeMedia.DEBUGPANEL;
        MEDIA_BY_TYPE[30] = SocializeMedia.COLLECT;
    }

    private ShareUtils() {
    }

    public static boolean isValidType(int type) {
        return type > 0 && type < MEDIA_BY_TYPE.length && MEDIA_BY_TYPE[type] != null;
    }

    /**
     * Copy link and the platforms are always on the panel, so an item of their type gets no
     * button of its own.
     */
    public static boolean isHiddenType(int type) {
        return !isValidType(type) || (type >= 11 && type <= 16) || type == 23;
    }

    public static SocializeMedia toMedia(int type) {
        return isValidType(type) ? MEDIA_BY_TYPE[type] : null;
    }

    public static int typeOf(String mediaName) {
        if (mediaName == null) {
            return 0;
        }
        for (int i = 0; i < MEDIA_BY_TYPE.length; i++) {
            if (MEDIA_BY_TYPE[i] != null && MEDIA_BY_TYPE[i].getName().equals(mediaName)) {
                return i;
            }
        }
        return 0;
    }

    public static int typeOf(SharePlatform platform) {
        return platform == null ? 0 : typeOf(platform.mediaName);
    }

    /**
     * The channel reported with a finished share is the platform's type code.
     */
    public static int getShareChannel(SharePlatform platform) {
        return typeOf(platform);
    }

    public static int getShareType(String mediaName) {
        return typeOf(mediaName);
    }

    public static String resolvePlatform(SharePlatform platform) {
        return platform == null ? null : platform.mediaName;
    }

    /**
     * 1 when the click shares to a platform, 2 when it runs a panel action.
     */
    public static int sourceOf(SharePlatform platform) {
        int type = typeOf(platform);
        if (type == 0) {
            return ShareHelper.MODE_NONE;
        }
        return type <= 16 ? ShareHelper.MODE_SINGLE : ShareHelper.MODE_MULTI;
    }

    public static int channelOf(SharePlatform platform) {
        SocializeMedia media = toMedia(typeOf(platform));
        return media == null ? -1 : media.getPointArg();
    }

    /**
     * The icon of the platform last shared to; the dynamic-post icon when none is known.
     */
    public static int getShareIconRes(int type) {
        switch (type) {
            case 12:
                return R.drawable.bbq_socialize_wx_chat;
            case 13:
                return R.drawable.bbq_socialize_wx_moment;
            case 14:
                return R.drawable.bbq_share_qq;
            case 15:
                return R.drawable.bbq_share_qqzone;
            case 16:
                return R.drawable.bbq_share_weibo;
            default:
                return R.drawable.bt_moment;
        }
    }
}
