/*
 * Holds the content of a video share (image, title, description, link and source URL) and flattens
 * it to and from an Android Parcel so it can travel in an Intent. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, or values land in the wrong fields.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareVideo implements Parcelable{
    private ShareImage image;
    private String link;
    private String title;
    private String description;
    private String srcUrl;

    /**
     * Leaves every field null; link and srcUrl are set only through their setters.
     */
    public ShareVideo() {
    }

    public ShareVideo(ShareImage image, String title, String description) {
        this.image = image;
        this.title = title;
        this.description = description;
    }

    public ShareImage getImage() {
        return image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order (image, link, title, description, srcUrl) must stay identical to the read
        // order in the Parcel constructor, because the four strings are unlabelled.
        dest.writeParcelable(this.image, 0);
        dest.writeString(this.link);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.srcUrl);
    }

    protected ShareVideo(Parcel in) {
        // ShareImage's class loader is needed to rebuild the nested Parcelable.
        this.image = in.readParcelable(ShareImage.class.getClassLoader());
        this.link = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.srcUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling a ShareVideo.
     */
    public static final Creator<ShareVideo> CREATOR = new Creator<ShareVideo>() {
        @Override
        public ShareVideo createFromParcel(Parcel source) {
            return new ShareVideo(source);
        }

        @Override
        public ShareVideo[] newArray(int size) {
            return new ShareVideo[size];
        }
    };
}
