/*
 * Adds selection, thumbnail path, mime type and pixel size to the base media fields, derives the
 * image type from the mime type, and checks the byte size against two limits. Equality uses only
 * id and path, so two instances for the same entry match even when their selection or size differ.
 * The Parcel form appends these fields after the base ones.
 */
package com.bilibili.boxing.model.entity.impl;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;

/**
 * A picked image: its type from the mime type, whether it is selected, and its size in pixels.
 */
public class ImageMedia extends BaseMedia {
    /** A GIF larger than this (bytes) is not offered as picked. */
    public static final long MAX_GIF_SIZE = 1024 * 1024;
    /** An image larger than this (bytes) is not offered as picked. */
    public static final long MAX_IMAGE_SIZE = 5 * 1024 * 1024;

    public enum ImageType {
        PNG, JPG, GIF;

        /**
         * Only the exact strings image/gif and image/png are recognized; any other value, null
         * included, is reported as JPG.
         */
        static ImageType of(String mimeType) {
            if ("image/gif".equals(mimeType)) {
                return GIF;
            }
            return "image/png".equals(mimeType) ? PNG : JPG;
        }
    }

    private boolean selected;
    private String thumbnailPath;
    private String mimeType;
    private int width;
    private int height;

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    public ImageMedia(File file) {
        // For a file given directly, the current time in milliseconds becomes the id, the byte
        // size is read from the file, and the image starts selected.
        super(String.valueOf(System.currentTimeMillis()), file.getAbsolutePath());
        this.size = file.length();
        this.selected = true;
    }

    @Override
    public TYPE getType() {
        return TYPE.IMAGE;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ImageType getImageType() {
        return ImageType.of(mimeType);
    }

    public boolean isGif() {
        return getImageType() == ImageType.GIF;
    }

    public boolean isGifOverSize() {
        // Example: a 2 MB GIF is over MAX_GIF_SIZE (1 MB) but under MAX_IMAGE_SIZE (5 MB), so this
        // returns true while isOverSize returns false.
        return isGif() && size > MAX_GIF_SIZE;
    }

    public boolean isOverSize() {
        return size > MAX_IMAGE_SIZE;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The thumbnail when the media store has one, else the image itself. */
    public String getThumbnailPath() {
        // An empty thumbnail path also falls back to the image path.
        return TextUtils.isEmpty(thumbnailPath) ? path : thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /** The image's file as a uri, or null without a path. */
    public Uri getImageUri() {
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Sets the pixel dimensions; the one-argument setSize inherited from BaseMedia sets the byte
     * size instead.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageMedia)) {
            return false;
        }
        ImageMedia other = (ImageMedia) obj;
        return TextUtils.equals(path, other.path) && TextUtils.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, treating null as 0, so equal objects get equal
        // hashes.
        return (id == null ? 0 : id.hashCode()) * 31 + (path == null ? 0 : path.hashCode());
    }

    protected ImageMedia(Parcel in) {
        // The base fields come first, then these five in the order writeToParcel uses.
        super(in);
        selected = in.readByte() != 0;
        thumbnailPath = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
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
