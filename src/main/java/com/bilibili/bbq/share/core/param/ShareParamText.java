/*
 * A text share made of the base title, content and target url, plus optional dynamic-post media
 * set after construction. Its Parcel form is the three base strings followed by the media, which
 * reads back null if none was set.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;

public class ShareParamText extends BaseShareParam {

    private ShareBilibiliMedia bilibiliMedia;

    public ShareParamText(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    /**
     * The base fields must be read before bilibiliMedia because writeToParcel writes the super
     * fields first.
     */
    protected ShareParamText(Parcel in) {
        super(in);
        bilibiliMedia = in.readParcelable(ShareBilibiliMedia.class.getClassLoader());
    }

    public ShareBilibiliMedia getBilibiliMedia() {
        return bilibiliMedia;
    }

    public void setBilibiliMedia(ShareBilibiliMedia bilibiliMedia) {
        this.bilibiliMedia = bilibiliMedia;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(bilibiliMedia, flags);
    }

    public static final Creator<ShareParamText> CREATOR = new Creator<ShareParamText>() {
        @Override
        public ShareParamText createFromParcel(Parcel source) {
            return new ShareParamText(source);
        }

        @Override
        public ShareParamText[] newArray(int size) {
            return new ShareParamText[size];
        }
    };
}
