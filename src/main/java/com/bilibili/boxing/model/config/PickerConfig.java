package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a pick asks for: the kind of media and, for a single image, the crop options.
 */
public class PickerConfig implements Parcelable {
    public enum Mode { SINGLE_IMG, MULTI_IMG, VIDEO }

    private final Mode mode;
    private CropConfig cropConfig;

    public PickerConfig(Mode mode) {
        this.mode = mode;
    }

    public PickerConfig withCropOption(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    public CropConfig getCropConfig() {
        return cropConfig;
    }

    public boolean isNeedCrop() {
        return cropConfig != null;
    }

    protected PickerConfig(Parcel in) {
        mode = Mode.values()[in.readInt()];
        cropConfig = in.readParcelable(CropConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode.ordinal());
        dest.writeParcelable(cropConfig, flags);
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
