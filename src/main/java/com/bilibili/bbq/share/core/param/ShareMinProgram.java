/*
 * Holds a mini program page to share: its id, its page path and a cover given as a nested
 * ShareImage. The values come only from the constructor, with no setters, and the object is copied
 * through a Parcel as two strings followed by the image.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WeChat mini program page: its original id, page path and cover image.
 */
public class ShareMinProgram implements Parcelable {

    private String programId;
    private String path;
    private ShareImage image;

    public ShareMinProgram(String programId, String path, ShareImage image) {
        this.programId = programId;
        this.path = path;
        this.image = image;
    }

    /**
     * Reads programId, then path, then the image, matching writeToParcel. The ShareImage class
     * loader is passed so the nested image can be rebuilt, and a null image comes back null.
     */
    protected ShareMinProgram(Parcel in) {
        programId = in.readString();
        path = in.readString();
        image = in.readParcelable(ShareImage.class.getClassLoader());
    }

    public String getProgramId() {
        return programId;
    }

    public String getPath() {
        return path;
    }

    public ShareImage getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programId);
        dest.writeString(path);
        dest.writeParcelable(image, flags);
    }

    public static final Creator<ShareMinProgram> CREATOR = new Creator<ShareMinProgram>() {
        @Override
        public ShareMinProgram createFromParcel(Parcel source) {
            return new ShareMinProgram(source);
        }

        @Override
        public ShareMinProgram[] newArray(int size) {
            return new ShareMinProgram[size];
        }
    };
}
