package com.bilibili.boxing.model.entity.impl;

import android.net.Uri;
import android.os.Parcel;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;

/**
 * A picked image; after a crop, its uri points at the cropped file.
 */
public class ImageMedia extends BaseMedia {
    private Uri uri;

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    public Uri getUri() {
        if (uri == null && path != null) {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    protected ImageMedia(Parcel in) {
        super(in);
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel in) {
            return new ImageMedia(in);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };
}
