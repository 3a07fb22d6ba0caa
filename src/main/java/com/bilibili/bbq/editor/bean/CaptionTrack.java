/*
 * Caption track built on GraphicTrack that adds a captionId, text content, a Transform2D and a
 * FontStyle, tagged caption_track for fastjson's polymorphic JSON. writeToParcel lets the parent
 * write first and the Parcel constructor reads through super(in) before its own fields, so both
 * must keep that order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(typeName = "caption_track")
@Keep
public class CaptionTrack extends GraphicTrack implements Parcelable {
    @JSONField(name = "captionId")
    public String captionId;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "transform")
    public Transform2D transform;
    @JSONField(name = "fontStyle")
    public FontStyle fontStyle;

    public CaptionTrack() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(captionId);
        dest.writeString(content);
        dest.writeParcelable(transform, flags);
        dest.writeParcelable(fontStyle, flags);
    }

    protected CaptionTrack(Parcel in) {
        super(in);
        captionId = in.readString();
        content = in.readString();
        transform = in.readParcelable(Transform2D.class.getClassLoader());
        fontStyle = in.readParcelable(FontStyle.class.getClassLoader());
    }

    public static final Creator<CaptionTrack> CREATOR = new Creator<CaptionTrack>() {
        @Override
        public CaptionTrack createFromParcel(Parcel in) {
            // Delegates to GraphicTrack.CREATOR instead of the constructor, so the parcel is read
            // from its start the same way as for any graphic track. The cast throws
            // ClassCastException if the returned object is not a CaptionTrack.
            return (CaptionTrack) GraphicTrack.CREATOR.createFromParcel(in);
        }

        @Override
        public CaptionTrack[] newArray(int size) {
            return new CaptionTrack[size];
        }
    };
}
