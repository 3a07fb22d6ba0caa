/*
 * Holds the string data for an audio effect resource (its id, path, license, filename and cover),
 * mapped to JSON keys of the same names and parcelled as five strings in declaration order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AudioFxRes implements Parcelable {
    @JSONField(name = "audioFxId")
    public String audioFxId;
    @JSONField(name = "path")
    public String path;
    @JSONField(name = "license")
    public String license;
    @JSONField(name = "filename")
    public String filename;
    @JSONField(name = "cover")
    public String cover;

    public AudioFxRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the strings back in this same order. A null field
        // survives the round trip as null, and a swapped pair would not fail but would fill the
        // wrong fields.
        dest.writeString(audioFxId);
        dest.writeString(path);
        dest.writeString(license);
        dest.writeString(filename);
        dest.writeString(cover);
    }

    protected AudioFxRes(Parcel in) {
        audioFxId = in.readString();
        path = in.readString();
        license = in.readString();
        filename = in.readString();
        cover = in.readString();
    }

    public static final Creator<AudioFxRes> CREATOR = new Creator<AudioFxRes>() {
        @Override
        public AudioFxRes createFromParcel(Parcel in) {
            return new AudioFxRes(in);
        }

        @Override
        public AudioFxRes[] newArray(int size) {
            return new AudioFxRes[size];
        }
    };
}
