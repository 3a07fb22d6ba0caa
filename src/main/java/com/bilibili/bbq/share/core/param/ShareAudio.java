/*
 * Describes an audio share: a thumbnail image, the source url, a title and a target url that can
 * only be set after construction. All four fields travel through a Parcel, with the thumbnail
 * written as a nested ShareImage ahead of the three strings.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareAudio implements Parcelable {

    private ShareImage thumb;
    private String srcUrl;
    private String title;
    private String targetUrl;

    public ShareAudio(ShareImage thumb, String srcUrl, String title) {
        this.thumb = thumb;
        this.srcUrl = srcUrl;
        this.title = title;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A thumb written as null comes back
     * null, and targetUrl stays null if it was never set.
     */
    protected ShareAudio(Parcel in) {
        thumb = in.readParcelable(ShareImage.class.getClassLoader());
        srcUrl = in.readString();
        title = in.readString();
        targetUrl = in.readString();
    }

    public ShareImage getThumb() {
        return thumb;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * The only way to set targetUrl, since the constructor leaves it null.
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thumb, flags);
        dest.writeString(srcUrl);
        dest.writeString(title);
        dest.writeString(targetUrl);
    }

    public static final Creator<ShareAudio> CREATOR = new Creator<ShareAudio>() {
        @Override
        public ShareAudio createFromParcel(Parcel source) {
            return new ShareAudio(source);
        }

        @Override
        public ShareAudio[] newArray(int size) {
            return new ShareAudio[size];
        }
    };
}
