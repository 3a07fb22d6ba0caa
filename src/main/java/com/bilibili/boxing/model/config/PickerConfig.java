/*
 * Collects picker options through chained setters that start from a Mode, answers the picker's
 * questions about them, and carries them across a Parcel. The crop setting is stored for any mode
 * but only counts for SINGLE_IMG. maxCount starts at DEFAULT_MAX_COUNT.
 */
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a media picker offers: one image, several images (up to maxCount) or a video; whether the
 * camera and GIFs are offered; and, for one image, how it is cropped.
 */
public class PickerConfig implements Parcelable {
    public static final int DEFAULT_MAX_COUNT = 9;

    public enum Mode {
        SINGLE_IMG, MULTI_IMG, VIDEO
    }

    private Mode mode = Mode.SINGLE_IMG;
    private CropConfig cropConfig;
    private boolean needCamera;
    private boolean needGif;
    private int maxCount = DEFAULT_MAX_COUNT;

    public PickerConfig() {
    }

    public PickerConfig(Mode mode) {
        this.mode = mode;
    }

    public PickerConfig withCropOption(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
        return this;
    }

    public PickerConfig needCamera() {
        this.needCamera = true;
        return this;
    }

    public PickerConfig needGif() {
        this.needGif = true;
        return this;
    }

    public PickerConfig withMaxCount(int count) {
        // A zero or negative count is ignored, so the previous value stays (9 by default).
        if (count > 0) {
            this.maxCount = count;
        }
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    public CropConfig getCropOption() {
        return cropConfig;
    }

    /** Cropping applies to a single picked image only. */
    public boolean isNeedCrop() {
        return cropConfig != null && mode == Mode.SINGLE_IMG;
    }

    public boolean isNeedCamera() {
        return needCamera;
    }

    public boolean isNeedGif() {
        return needGif;
    }

    public boolean isMultiImageMode() {
        return mode == Mode.MULTI_IMG;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** The largest image (bytes) that can be picked. */
    public long getMaxSize() {
        // Always the single-image limit from ImageMedia, whatever the mode.
        return com.bilibili.boxing.model.entity.impl.ImageMedia.MAX_IMAGE_SIZE;
    }

    protected PickerConfig(Parcel in) {
        // The mode travels as its ordinal, so reordering Mode changes which mode an earlier parcel
        // reads back as. The remaining fields follow in the order writeToParcel uses.
        mode = Mode.values()[in.readInt()];
        // A null crop setting is written as null and reads back as null.
        cropConfig = in.readParcelable(CropConfig.class.getClassLoader());
        // Each boolean is written as one byte, 1 for true, and any non-zero byte reads back as
        // true.
        needCamera = in.readByte() != 0;
        needGif = in.readByte() != 0;
        maxCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode.ordinal());
        dest.writeParcelable(cropConfig, flags);
        dest.writeByte((byte) (needCamera ? 1 : 0));
        dest.writeByte((byte) (needGif ? 1 : 0));
        dest.writeInt(maxCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerConfig> CREATOR = new Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel in) {
            return new PickerConfig(in);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            return new PickerConfig[size];
        }
    };
}
