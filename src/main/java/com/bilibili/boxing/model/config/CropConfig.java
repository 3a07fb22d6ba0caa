/*
 * Holds the destination uri and the x and y aspect values set through the chained aspectRatio
 * call, and carries them across a Parcel. with is a shorthand for the constructor. The destination
 * is fixed once the object is built, while the ratio stays 0 by 0 until aspectRatio is called.
 */
package com.bilibili.boxing.model.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a picked image is cropped: where the cropped file goes and the crop frame's aspect ratio
 * (0 by 0: free).
 */
public class CropConfig implements Parcelable {
    private final Uri destination;
    private float aspectRatioX;
    private float aspectRatioY;

    public CropConfig(Uri destination) {
        this.destination = destination;
    }

    public static CropConfig with(Uri destination) {
        return new CropConfig(destination);
    }

    public CropConfig aspectRatio(float x, float y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public Uri getDestination() {
        return destination;
    }

    public float getAspectRatioX() {
        return aspectRatioX;
    }

    public float getAspectRatioY() {
        return aspectRatioY;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: destination, then x, then y.
     * Changing one side without the other scrambles the values.
     */
    protected CropConfig(Parcel in) {
        // The Uri class loader is passed so the parcelled Uri can be rebuilt.
        destination = in.readParcelable(Uri.class.getClassLoader());
        aspectRatioX = in.readFloat();
        aspectRatioY = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(destination, flags);
        dest.writeFloat(aspectRatioX);
        dest.writeFloat(aspectRatioY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropConfig> CREATOR = new Creator<CropConfig>() {
        @Override
        public CropConfig createFromParcel(Parcel in) {
            return new CropConfig(in);
        }

        @Override
        public CropConfig[] newArray(int size) {
            return new CropConfig[size];
        }
    };
}
