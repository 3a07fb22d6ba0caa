/*
 * Describes one entry in a share selector: a media name, text and icon resource ids, an optional
 * alternate icon and an enabled flag. ofMediaName maps a SocializeMedia name to its entry.
 * getAvailablePlatforms builds the default list by checking which targets can be used: dynamic
 * sharing through BiliDynamicShare, WeChat through the share_config.json asset and its SDK, QQ or
 * TIM through the package manager, and Weibo through its SDK. Copy-link is always added last.
 * Entries are Parcelable, but only the text id, icon id and media name are written to the parcel.
 */
package com.bilibili.bbq.share.selector;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.ForegroundTracker;
import app.common.IoUtils;

import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bplus.followingshare.BiliDynamicShare;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * 分享平台item的初始化配置
 */
public final class SharePlatform implements Parcelable {
    private static final String TAG = SharePlatform.class.getSimpleName();
    /**
     * resource id for showing item text name
     */
    public int textResId;
    public int iconResId;
    /**
     * Only the COLLECT entry sets this, to the decollect drawable. Entries built with the
     * three-argument constructor keep 0.
     */
    public int altIconResId;
    /**
     * media name
     */
    public String mediaName;
    /**
     * No constructor here sets this flag and it is not parceled, so it starts false and is false
     * again after unparceling.
     */
    public boolean enabled;

    /**
     * Leaves altIconResId at 0 and enabled at false.
     */
    public SharePlatform(String mediaName, int textResId, int iconResId) {
        this.mediaName = mediaName;
        this.textResId = textResId;
        this.iconResId = iconResId;
    }

    public SharePlatform(String mediaName, int textResId, int iconResId, int altIconResId) {
        this.mediaName = mediaName;
        this.textResId = textResId;
        this.iconResId = iconResId;
        this.altIconResId = altIconResId;

    }

    /**
     * Compares name with each SocializeMedia name in turn and returns a new instance for the first
     * match. A name that matches none returns null.
     */
    public static SharePlatform ofMediaName(final String name) {
        if (name.equals(SocializeMedia.BILIBILI.getName())) {
            return new SharePlatform(SocializeMedia.BILIBILI.getName(), R.string.bbq_socialize_text_dynamic, R.drawable.bt_moment);
        } else if (name.equals(SocializeMedia.WEIXIN.getName())) {
            return new SharePlatform(SocializeMedia.WEIXIN.getName(), R.string.bbq_socialize_text_weixin_key, R.drawable.bbq_socialize_wx_chat);
        } else if (name.equals(SocializeMedia.WEIXIN_MONMENT.mName)) {
            return new SharePlatform(SocializeMedia.WEIXIN_MONMENT.getName(), R.string.bbq_socialize_text_weixin_circle_key, R.drawable.bbq_socialize_wx_moment);
        } else if (name.equals(SocializeMedia.QQ.getName())) {
            return new SharePlatform(SocializeMedia.QQ.getName(), R.string.bbq_socialize_text_qq_key, R.drawable.bbq_share_qq);
        } else if (name.equals(SocializeMedia.QZONE.getName())) {
            return new SharePlatform(SocializeMedia.QZONE.getName(), R.string.bbq_socialize_text_qzone_key, R.drawable.bbq_share_qqzone);
        } else if (name.equals(SocializeMedia.SINA.getName())) {
            return new SharePlatform(SocializeMedia.SINA.getName(), R.string.bbq_socialize_text_sina_key, R.drawable.bbq_share_weibo);
        } else if (name.equals(SocializeMedia.COPYLINK.getName())) {
            return new SharePlatform(SocializeMedia.COPYLINK.getName(), R.string.bbq_socialize_text_copy_url, R.drawable.bbq_share_hyperlink);
        } else if (name.equals(SocializeMedia.REPREPORTORT.getName())) {
            return new SharePlatform(SocializeMedia.REPREPORTORT.getName(), R.string.bbq_socialize_text_report_key, R.drawable.bbq_share_report);
        } else if (name.equals(SocializeMedia.SHIELDING.getName())) {
            return new SharePlatform(SocializeMedia.SHIELDING.getName(), R.string.bbq_socialize_text_blacklist_key, R.drawable.bbq_share_defriend);
        } else if (name.equals(SocializeMedia.DELETE.getName())) {
            return new SharePlatform(SocializeMedia.DELETE.getName(), R.string.bbq_socialize_text_delete_url, R.drawable.bbq_share_delete);
        } else if (name.equals(SocializeMedia.NOINTERESTED.getName())) {
            return new SharePlatform(SocializeMedia.NOINTERESTED.getName(), R.string.bbq_socialize_text_no_interested_url, R.drawable.bbq_share_unlike);
        } else if (name.equals(SocializeMedia.SAVELOCAL.getName())) {
            return new SharePlatform(SocializeMedia.SAVELOCAL.getName(), R.string.bbq_socialize_text_savelocal, R.drawable.bbq_share_download);
        } else if (name.equals(SocializeMedia.LIVEWALLPAPER.getName())) {
            return new SharePlatform(SocializeMedia.LIVEWALLPAPER.getName(), R.string.bbq_socialize_text_dynamicallpaper, R.drawable.bbq_share_livewallpaper);
        } else if (name.equals(SocializeMedia.QRCODE.getName())) {
            return new SharePlatform(SocializeMedia.QRCODE.getName(), R.string.bbq_socialize_text_qrcode, R.drawable.bbq_share_qq_qrcode);
        } else if (name.equals(SocializeMedia.DEBUGPANEL.getName())) {
            return new SharePlatform(SocializeMedia.DEBUGPANEL.getName(), R.string.bbq_debug_panel, R.drawable.bbq_share_livewallpaper);
        } else if (name.equals(SocializeMedia.COLLECT.getName())) {
            // COLLECT is the only entry built with the four-argument constructor, so it is the
            // only one that has an alternate icon.
            return new SharePlatform(SocializeMedia.COLLECT.getName(), R.string.bbq_socialize_text_collect, R.drawable.bbq_share_collect, R.drawable.bbq_share_decollect);
        }

        // Callers must handle null. getAvailablePlatforms passes only names listed above, so its
        // result never holds null.
        return null;
    }

    /**
     * The order of the result follows the order of the checks. For example, with WeChat and QQ
     * usable but neither dynamic sharing nor Weibo, the result is WEIXIN, WEIXIN_MONMENT, QQ,
     * QZONE, COPYLINK.
     */
    public static List<SharePlatform> getAvailablePlatforms() {
        List<SharePlatform> result = new ArrayList<>();
        if (BiliDynamicShare.isSupportShare(ForegroundTracker.getAppContext())) {
            result.add(SharePlatform.ofMediaName(SocializeMedia.BILIBILI.getName()));
        }
        // isWeixinSupported reads and parses the asset file on every call, and it throws
        // IllegalArgumentException if the file is missing or is not valid JSON.
        if (isWeixinSupported()) {
            result.add(SharePlatform.ofMediaName(SocializeMedia.WEIXIN.getName()));
            result.add(SharePlatform.ofMediaName(SocializeMedia.WEIXIN_MONMENT.getName()));
        }
        // One check controls both QQ and QZONE.
        if (isQqAvailable(ForegroundTracker.getAppContext())) {
            result.add(SharePlatform.ofMediaName(SocializeMedia.QQ.getName()));
            result.add(SharePlatform.ofMediaName(SocializeMedia.QZONE.getName()));
        }
        if (isWeiboSupported()) {
            result.add(SharePlatform.ofMediaName(SocializeMedia.SINA.getName()));
        }
        // Added without any condition, so the list always has at least this entry.
        result.add(SharePlatform.ofMediaName(SocializeMedia.COPYLINK.getName()));


        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only three fields. altIconResId and enabled are dropped, so a COLLECT entry loses its
     * alternate icon after a round trip through a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.textResId);
        dest.writeInt(this.iconResId);
        dest.writeString(this.mediaName);
    }

    /**
     * Must read fields in the same order that writeToParcel writes them, or the values will land
     * in the wrong fields.
     */
    protected SharePlatform(Parcel in) {
        this.textResId = in.readInt();
        this.iconResId = in.readInt();
        this.mediaName = in.readString();
    }

    public String getMediaName() {
        return mediaName;
    }

    public static final Parcelable.Creator<SharePlatform> CREATOR = new Parcelable.Creator<SharePlatform>() {
        @Override
        public SharePlatform createFromParcel(Parcel source) {
            return new SharePlatform(source);
        }

        @Override
        public SharePlatform[] newArray(int size) {
            return new SharePlatform[size];
        }
    };

    /**
     * 检查是否微信支持
     *
     * @return 微信是否支持
     */
    public static boolean isWeixinSupported() {
        // A null config means the asset was empty or could not be read, and in that case WeChat
        // counts as unsupported.
        JSONObject json = loadShareConfig();
        if (json != null) {
            return isWeixinAppInstalled(json);
        }
        return false;
    }

    /**
     * Reads the assets file share_config.json into a JSONObject. It takes available() as the
     * buffer size and fills the buffer with one read. It returns null when either count is zero or
     * less, or after an IOException. A missing file or invalid JSON throws
     * IllegalArgumentException instead of returning.
     */
    public static JSONObject loadShareConfig() {
        final String fileName = "share_config.json";
        final AssetManager assets = ForegroundTracker.getAppContext().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(fileName);

            final int len = inputStream.available();
            if (len > 0) {
                final byte[] buffer = new byte[len];

                final int realLen = inputStream.read(buffer);
                final String jsonData;
                if (realLen > 0) {
                    jsonData = new String(buffer, 0, realLen, Charset.forName("UTF-8"));
                    final JSONObject json = new JSONObject(jsonData);
                    BLog.dfmt(TAG, "share config from asset: %s", json.toString());
                    return json;
                }
            }


        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Oh shit, bro. Are you forget to add 'share_config.json' file to the assets file folder");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("the content of " + fileName + " file is unCorrect");
        } finally {
            // Runs on every path, including the ones that throw, so the asset stream is always
            // closed.
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Returns true only when the WeChat app is installed and registerApp succeeds with the appId
     * taken from the config's "wechat" object.
     */
    private static boolean isWeixinAppInstalled(JSONObject shareJson) {
        final JSONObject weixinCfg = shareJson.optJSONObject("wechat");
        final String appId = weixinCfg.optString("appId");
        final IWXAPI api = WXAPIFactory.createWXAPI(ForegroundTracker.getAppContext(), appId, true);
        if (api.isWXAppInstalled()) {
            return api.registerApp(appId);
        }
        return false;
    }

    /**
     * QQ counts as usable when its versionName compares at or above "4.1". Otherwise TIM counts as
     * usable if it is installed and has a non-null versionName. For example, QQ "8.9.0" gives 1
     * and TIM is never checked, while QQ "3.9" gives -1 and the check falls through to TIM.
     */
    public static boolean isQqAvailable(Context context) {
        boolean qqValid = false;
        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.tencent.mobileqq", 0);
            // A null versionName makes compareVersion return -1, so QQ is treated as unusable.
            int result = compareVersion(info.versionName, "4.1");
            qqValid = result >= 0;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        boolean timValid = false;
        if (!qqValid) {
            try {
                PackageInfo info = pm.getPackageInfo("com.tencent.tim", 0);
                if (info.versionName != null) {
                    timValid = true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return qqValid || timValid;
    }

    /**
     * Compares dot-separated integer parts from left to right and returns -1, 0 or 1. A null value
     * sorts before any string, and two nulls are equal. For example, "4.0" against "4.1" returns
     * -1 at the second part.
     */
    private static int compareVersion(String verStr1, String verStr2) {
        if (verStr1 == null && verStr2 == null) {
            return 0;
        } else if (verStr1 == null) {
            return -1;
        } else if (verStr2 == null) {
            return 1;
        } else {
            final String[] verArr1 = verStr1.split("\\.");
            final String[] verArr2 = verStr2.split("\\.");
            int i, j, result = 0;
            try {
                // i and j always move together (i = ++j), so both always point at the same
                // position in their arrays.
                for (i = 0, j = 0; i < verArr1.length && j < verArr2.length; i = ++j) {
                    int ver1 = Integer.parseInt(verArr1[i]);
                    int ver2 = Integer.parseInt(verArr2[j]);
                    if (ver1 < ver2) {
                        return -1;
                    }

                    if (ver1 > ver2) {
                        return 1;
                    }
                }

                // Reaching this point means the shared prefix is equal, so the array with more
                // parts wins. For example, "4.1.0" against "4.1" gives 1 even though the extra
                // part is zero.
                if (verArr1.length > i) {
                    result = 1;
                } else if (verArr2.length > j) {
                    result = -1;
                }

                return result;
            } catch (NumberFormatException e) {
                // Any part that is not an integer switches to String.compareTo, whose result can
                // fall outside -1..1.
                return verStr1.compareTo(verStr2);
            }
        }
    }

    /**
     * Weibo counts as supported only when the SDK returns app info and that info reports isLegal.
     */
    public static boolean isWeiboSupported() {
        WbAppInfo appInfo = WeiboAppManager.getInstance(ForegroundTracker.getAppContext()).getWbAppInfo();
        if (appInfo != null && appInfo.isLegal()) {
            return true;
        }
        return false;
    }
}
