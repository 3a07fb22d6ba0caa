/*
 * Base for timeline tracks that carry a visibility flag, in and out points, duration, z order,
 * lock and preset flags and a bound clip id. Parceling writes an int type tag before those fields.
 * The shared CREATOR reads that tag and hands the rest of the Parcel to the matching subclass
 * constructor, which reads the base fields through super and then its own. fastjson is given the
 * three subclasses through seeAlso so that it can rebuild a list of mixed track types from JSON.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(seeAlso = { VideoTrack.class, CaptionTrack.class, StickerTrack.class})
@Keep
public abstract class GraphicTrack implements Parcelable {
    /**
     * 视频区
     */
    public static final int TYPE_VIDEO = 1;
    /**
     * 贴纸，带位移，缩放，旋转操作
     */
    public static final int TYPE_STICKER = 2;
    /**
     * 字幕区
     */
    public static final int TYPE_CAPTION = 3;

    @JSONField(name = "visibility")
    public boolean visibility;
    @JSONField(name = "inPoint")
    public long inPoint;
    @JSONField(name = "outPoint")
    public long outPoint;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "zOrder")
    public float zOrder;
    @JSONField(name = "locked")
    public boolean locked;
    @JSONField(name = "isPreset")
    public boolean isPreset;
    @JSONField(name = "bindClipId")
    public String bindClipId;

    public static final Creator<GraphicTrack> CREATOR = new Creator<GraphicTrack>() {
        @Override
        public GraphicTrack createFromParcel(Parcel in) {
            // The tag is consumed here, so the subclass Parcel constructors must only be reached
            // through this CREATOR; calling one directly would misread the tag as the first base
            // field.
            int type = in.readInt();
            if(type == TYPE_VIDEO){
                return new VideoTrack(in);
            }else if(type == TYPE_STICKER){
                return new StickerTrack(in);
            }else if(type == TYPE_CAPTION){
                return new CaptionTrack(in);
            }else{
                // Reached for tag 0, which writeToParcel emits for any subclass other than the
                // three checked there.
                throw new IllegalArgumentException("unsupported type");
            }
        }

        @Override
        public GraphicTrack[] newArray(int size) {
            return new GraphicTrack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(this instanceof VideoTrack){
            dest.writeInt(TYPE_VIDEO);
        }else if(this instanceof StickerTrack){
            dest.writeInt(TYPE_STICKER);
        }else if(this instanceof CaptionTrack){
            dest.writeInt(TYPE_CAPTION);
        }else{
            dest.writeInt(0);
        }
        // Each boolean travels as one byte, 1 for true, and is read back as true for any nonzero
        // byte.
        dest.writeByte(this.visibility ? (byte) 1 : (byte) 0);
        dest.writeLong(this.inPoint);
        dest.writeLong(this.outPoint);
        dest.writeLong(this.duration);
        dest.writeFloat(this.zOrder);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPreset ? (byte) 1 : (byte) 0);
        dest.writeString(this.bindClipId);
    }

    protected GraphicTrack(Parcel in) {
        this.visibility = in.readByte() != 0;
        this.inPoint = in.readLong();
        this.outPoint = in.readLong();
        this.duration = in.readLong();
        this.zOrder = in.readFloat();
        this.locked = in.readByte() != 0;
        this.isPreset = in.readByte() != 0;
        this.bindClipId = in.readString();
    }

    public GraphicTrack() {
    }
}
