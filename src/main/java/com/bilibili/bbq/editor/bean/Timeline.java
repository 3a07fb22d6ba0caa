/*
 * Top-level project model that ties together metadata, properties, the resource lists, graphic
 * tracks and audio tracks. The fields map to JSON by their annotated names. Parceling writes the
 * three nested objects and then the two lists in a fixed order, and the Parcel constructor reads
 * them back in that same order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class Timeline implements Parcelable {
    @JSONField(name = "metadata")
    public TimelineMetadata metadata;
    @JSONField(name = "property")
    public TimelineProperty property;
    @JSONField(name = "resource")
    public TimelineResources resource;
    /**
     * 图形轨道
     */
    @JSONField(name = "graphicTracks")
    public List<GraphicTrack> graphicTracks;

    /**
     * 音频轨道
     */
    @JSONField(name = "audioTracks")
    public List<AudioTrack> audioTracks;

    public static final Creator<Timeline> CREATOR = new Creator<Timeline>() {
        @Override
        public Timeline createFromParcel(Parcel in) {
            return new Timeline(in);
        }

        @Override
        public Timeline[] newArray(int size) {
            return new Timeline[size];
        }
    };

    public Timeline() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.metadata, flags);
        dest.writeParcelable(this.property, flags);
        dest.writeParcelable(this.resource, flags);
        // writeTypedList records the list size, or -1 for a null list, then each element. Reading
        // graphicTracks through GraphicTrack.CREATOR brings each element back as its own subclass,
        // chosen by its type tag.
        dest.writeTypedList(this.graphicTracks);
        dest.writeTypedList(this.audioTracks);
    }

    protected Timeline(Parcel in) {
        // Each nested object is read with its own class's loader so that readParcelable can
        // resolve the class name that writeParcelable stored.
        this.metadata = in.readParcelable(TimelineMetadata.class.getClassLoader());
        this.property = in.readParcelable(TimelineProperty.class.getClassLoader());
        this.resource = in.readParcelable(TimelineResources.class.getClassLoader());
        this.graphicTracks = in.createTypedArrayList(GraphicTrack.CREATOR);
        this.audioTracks = in.createTypedArrayList(AudioTrack.CREATOR);
    }
}
