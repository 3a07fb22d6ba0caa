/*
 * Describes one image resource by id, path, name and its original pixel width and height. The
 * fields map to JSON by their annotated names and are parceled as three strings followed by two
 * ints.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ImageRes implements Parcelable {
    @JSONField(name = "imageId")
    public String imageId;
    @JSONField(name = "path")
    public String path;

    @JSONField(name = "name")
    public String name;
    /**
     * 原始宽
     */
    @JSONField(name = "width")
    public int width;
    /**
     * 原始高
     */
    @JSONField(name = "height")
    public int height;

    public static final Creator<ImageRes> CREATOR = new Creator<ImageRes>() {
        @Override
        public ImageRes createFromParcel(Parcel in) {
            return new ImageRes(in);
        }

        @Override
        public ImageRes[] newArray(int size) {
            return new ImageRes[size];
        }
    };

    public ImageRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageId);
        dest.writeString(this.path);
        dest.writeString(this.name);
        // width and height are written after the strings, and the constructor reads them at that
        // same place; both default to 0 when they are missing from the JSON or never set.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected ImageRes(Parcel in) {
        this.imageId = in.readString();
        this.path = in.readString();
        this.name = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }
}
