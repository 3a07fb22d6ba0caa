/*
 * Adds a ShareVideo to the base title, content and target url, set after construction. Parcelling
 * writes the three base strings and then the video, and the Parcel constructor reads them back in
 * that same order.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;

public class ShareParamVideo extends BaseShareParam {

    private ShareVideo video;

    public ShareParamVideo(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    /**
     * A video written as null is read back as null.
     */
    protected ShareParamVideo(Parcel in) {
        super(in);
        video = in.readParcelable(ShareVideo.class.getClassLoader());
    }

    public ShareVideo getVideo() {
        return video;
    }

    public void setVideo(ShareVideo video) {
        this.video = video;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(video, flags);
    }

    public static final Creator<ShareParamVideo> CREATOR = new Creator<ShareParamVideo>() {
        @Override
        public ShareParamVideo createFromParcel(Parcel source) {
            return new ShareParamVideo(source);
        }

        @Override
        public ShareParamVideo[] newArray(int size) {
            return new ShareParamVideo[size];
        }
    };
}
