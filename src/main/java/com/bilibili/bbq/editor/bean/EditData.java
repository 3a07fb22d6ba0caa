/*
 * Root of an edit document, bundling its metadata, its property record and a list of timelines,
 * usable both as fastjson JSON and as a Parcelable. Metadata and property go through
 * writeParcelable, which records the class so readParcelable can find its creator with the given
 * class loader. Timelines go through writeTypedList and come back through Timeline.CREATOR.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class EditData implements Parcelable {
    @JSONField(name = "metadata")
    public EditMetadata metadata;
    @JSONField(name = "property")
    public EditProperty property;
    @JSONField(name = "timelines")
    public List<Timeline> timelines;

    public EditData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(metadata, flags);
        dest.writeParcelable(property, flags);
        dest.writeTypedList(timelines);
    }

    protected EditData(Parcel in) {
        // A null metadata or property written above comes back as null, as does a null timelines
        // list.
        metadata = in.readParcelable(EditMetadata.class.getClassLoader());
        property = in.readParcelable(EditProperty.class.getClassLoader());
        timelines = in.createTypedArrayList(Timeline.CREATOR);
    }

    public static final Creator<EditData> CREATOR = new Creator<EditData>() {
        @Override
        public EditData createFromParcel(Parcel in) {
            return new EditData(in);
        }

        @Override
        public EditData[] newArray(int size) {
            return new EditData[size];
        }
    };
}
