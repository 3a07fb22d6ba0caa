/*
 * A graphic track that places a sticker, holding a sticker id, an fx id and a 2D transform. Its
 * Parcel form is the base track layout, type tag included, followed by its own three fields.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(typeName = "sticker_track")
@Keep
public class StickerTrack extends GraphicTrack implements Parcelable {
    /**
     * 资源id
     */
    @JSONField(name = "stickerId")
    public String stickerId;
    /**
     * Fx资源id
     */
    @JSONField(name = "fxId")
    public String fxId;

    @JSONField(name = "transform")
    public Transform2D transform;

    public static final Creator<StickerTrack> CREATOR = new Creator<StickerTrack>() {
        @Override
        public StickerTrack createFromParcel(Parcel in) {
            // Delegates to the base CREATOR so the type tag is read and checked first; a Parcel
            // tagged for another track type would return that type and fail this cast.
            return (StickerTrack) GraphicTrack.CREATOR.createFromParcel(in);
        }

        @Override
        public StickerTrack[] newArray(int size) {
            return new StickerTrack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.stickerId);
        dest.writeString(this.fxId);
        // transform is written together with its class name, so a null transform is written and
        // read back as null.
        dest.writeParcelable(this.transform, flags);
    }

    public StickerTrack() {
    }

    protected StickerTrack(Parcel in) {
        super(in);
        this.stickerId = in.readString();
        this.fxId = in.readString();
        this.transform = in.readParcelable(Transform2D.class.getClassLoader());
    }
}
