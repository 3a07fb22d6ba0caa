/*
 * Holds the id, path and byte size shared by picked media, and leaves getType to subclasses. It
 * writes these three fields to a Parcel first, so subclasses can append their own fields after
 * them.
 */
package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked media file: its media-store id, path and size in bytes.
 */
public abstract class BaseMedia implements Parcelable {

    public enum TYPE {
        IMAGE, VIDEO
    }

    protected String id;
    protected String path;
    /**
     * Stays 0 until setSize is called, because the public constructor does not set it.
     */
    protected long size;

    public BaseMedia(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public abstract TYPE getType();

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Reads id, path and size in the same order writeToParcel writes them.
     */
    protected BaseMedia(Parcel in) {
        id = in.readString();
        path = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
