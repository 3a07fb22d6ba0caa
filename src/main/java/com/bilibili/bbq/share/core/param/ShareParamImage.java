/*
 * Adds an image and optional dynamic-post media to the base title, content and target url, both
 * set after construction. Its Parcel form is the three base strings, then the image, then the
 * media, and either of the last two may be null.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;

public class ShareParamImage extends BaseShareParam {

    private ShareImage image;
    private ShareBilibiliMedia bilibiliMedia;

    public ShareParamImage(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    /**
     * Reads in exactly the order writeToParcel writes: the base fields through super, then image,
     * then bilibiliMedia. Swapping the two reads would misread both values.
     */
    protected ShareParamImage(Parcel in) {
        super(in);
        image = in.readParcelable(ShareImage.class.getClassLoader());
        bilibiliMedia = in.readParcelable(ShareBilibiliMedia.class.getClassLoader());
    }

    public ShareImage getImage() {
        return image;
    }

    public void setImage(ShareImage image) {
        this.image = image;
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
        dest.writeParcelable(image, flags);
        dest.writeParcelable(bilibiliMedia, flags);
    }

    public static final Creator<ShareParamImage> CREATOR = new Creator<ShareParamImage>() {
        @Override
        public ShareParamImage createFromParcel(Parcel source) {
            return new ShareParamImage(source);
        }

        @Override
        public ShareParamImage[] newArray(int size) {
            return new ShareParamImage[size];
        }
    };
}
