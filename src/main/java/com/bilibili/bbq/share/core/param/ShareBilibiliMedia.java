/*
 * Holds the text, source label and local image paths for a dynamic post share, all set after
 * construction. It is copied through a Parcel in the order inputContent, from, localImages.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text and local images for a share to a dynamic post.
 */
public class ShareBilibiliMedia implements Parcelable {

    private String inputContent;
    private String from;
    private String[] localImages;

    public ShareBilibiliMedia() {
    }

    protected ShareBilibiliMedia(Parcel in) {
        inputContent = in.readString();
        from = in.readString();
        // createStringArray returns null when a null array was written, so a missing image list
        // stays null rather than becoming an empty array.
        localImages = in.createStringArray();
    }

    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Returns the array field itself, so changes the caller makes to it show up in this object and
     * in anything parcelled from it later.
     */
    public String[] getLocalImages() {
        return localImages;
    }

    public void setLocalImages(String[] localImages) {
        this.localImages = localImages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inputContent);
        dest.writeString(from);
        dest.writeStringArray(localImages);
    }

    public static final Creator<ShareBilibiliMedia> CREATOR = new Creator<ShareBilibiliMedia>() {
        @Override
        public ShareBilibiliMedia createFromParcel(Parcel source) {
            return new ShareBilibiliMedia(source);
        }

        @Override
        public ShareBilibiliMedia[] newArray(int size) {
            return new ShareBilibiliMedia[size];
        }
    };
}
