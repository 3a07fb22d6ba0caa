/*
 * Wraps one image source for a share and reports which source it holds through the is...Image
 * checks. Each constructor fills a single field, and setLocalFile swaps a net url for a file. In
 * Parcel form the file is kept as its absolute path string, followed by the resource id, the
 * bitmap and the url.
 */
package com.bilibili.bbq.share.core.param;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * An image to share, from exactly one source: a local file, a resource, a bitmap or a net url.
 */
public class ShareImage implements Parcelable {

    private File localFile;
    /**
     * 0 means no resource, since isResImage tests resId != 0.
     */
    private int resId;
    private Bitmap bitmap;
    private String netImageUrl;

    public ShareImage(File localFile) {
        this.localFile = localFile;
    }

    public ShareImage(int resId) {
        this.resId = resId;
    }

    public ShareImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ShareImage(String netImageUrl) {
        this.netImageUrl = netImageUrl;
    }

    protected ShareImage(Parcel in) {
        String path = in.readString();
        // A null path, written when no file was set, restores a null localFile; any other path is
        // rebuilt into a new File.
        localFile = path == null ? null : new File(path);
        resId = in.readInt();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        netImageUrl = in.readString();
    }

    /**
     * An empty url counts as no net image, the same as null.
     */
    public boolean isNetImage() {
        return !TextUtils.isEmpty(netImageUrl);
    }

    public boolean isLocalImage() {
        return localFile != null;
    }

    public boolean isResImage() {
        return resId != 0;
    }

    public boolean isBitmapImage() {
        return bitmap != null;
    }

    public File getLocalFile() {
        return localFile;
    }

    public String getLocalPath() {
        return localFile == null ? null : localFile.getAbsolutePath();
    }

    public int getResId() {
        return resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getNetImageUrl() {
        return netImageUrl;
    }

    /**
     * A downloaded net image becomes a local one.
     */
    public void setLocalFile(File localFile) {
        this.localFile = localFile;
        // Clearing the url makes isNetImage false while isLocalImage becomes true for a non-null
        // file.
        this.netImageUrl = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The file is written as its absolute path so the Parcel constructor can rebuild it; the
        // order of these four writes must match that constructor.
        dest.writeString(getLocalPath());
        dest.writeInt(resId);
        dest.writeParcelable(bitmap, flags);
        dest.writeString(netImageUrl);
    }

    public static final Creator<ShareImage> CREATOR = new Creator<ShareImage>() {
        @Override
        public ShareImage createFromParcel(Parcel source) {
            return new ShareImage(source);
        }

        @Override
        public ShareImage[] newArray(int size) {
            return new ShareImage[size];
        }
    };
}
