/*
 * Describes one sticker resource by id, path, lic, name, type and a duration. The fields map to
 * JSON by their annotated names and are parceled as five strings followed by one long.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class StickerRes implements Parcelable {
    /**
     * 资源唯一标识
     */
    @JSONField(name = "stickerId")
    public String stickerId;
    @JSONField(name = "path")
    public String path;
    @JSONField(name = "lic")
    public String lic;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "duration")
    public long duration;

    /**
     * Rebuilds an instance through the protected Parcel constructor; Parcel calls newArray when it
     * needs a typed array of this class.
     */
    public static final Creator<StickerRes> CREATOR = new Creator<StickerRes>() {
        @Override
        public StickerRes createFromParcel(Parcel in) {
            return new StickerRes(in);
        }

        @Override
        public StickerRes[] newArray(int size) {
            return new StickerRes[size];
        }
    };

    public StickerRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stickerId);
        dest.writeString(this.path);
        dest.writeString(this.lic);
        dest.writeString(this.name);
        dest.writeString(this.type);
        // duration is written with writeLong and read back with readLong as the final value, so a
        // new field added after it here must also be read after it in the constructor.
        dest.writeLong(this.duration);
    }

    protected StickerRes(Parcel in) {
        this.stickerId = in.readString();
        this.path = in.readString();
        this.lic = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.duration = in.readLong();
    }
}
