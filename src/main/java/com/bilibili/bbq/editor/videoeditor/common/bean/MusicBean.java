/*
 * Describes a music track: fastjson fills the public fields from JSON keys of the same names,
 * Android Parcel carries it between components, and toAudioRes copies it into the editor's
 * AudioRes. Any field may be null, since every field is a boxed or reference type.
 */
package com.bilibili.bbq.editor.videoeditor.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.bean.AudioRes;

/**
 * 音乐bean。
 */

@Keep
public class MusicBean implements Parcelable {
    public MusicBean() {
    }

    @JSONField(name = "muid")
    public Long muid;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "singer")
    public String singer;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "duration")
    public Long duration;

    @JSONField(name = "path")
    public String path;

    /**
     * Builds a new AudioRes on each call, assigning muid to bgmId and each other field to the
     * AudioRes field of the same name.
     */
    public AudioRes toAudioRes() {
        AudioRes audioRes = new AudioRes();
        audioRes.bgmId = muid;
        audioRes.name = name;
        audioRes.singer = singer;
        audioRes.cover = cover;
        audioRes.duration = duration;
        audioRes.path = path;
        return audioRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed Long fields so a null value survives the round trip;
        // this write order must match the read order in the Parcel constructor.
        dest.writeValue(this.muid);
        dest.writeString(this.name);
        dest.writeString(this.singer);
        dest.writeString(this.cover);
        dest.writeValue(this.duration);
        dest.writeString(this.path);
    }

    protected MusicBean(Parcel in) {
        // Reads fields in the same order as writeToParcel; reordering either side shifts every
        // later field.
        this.muid = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.singer = in.readString();
        this.cover = in.readString();
        this.duration = (Long) in.readValue(Long.class.getClassLoader());
        this.path = in.readString();
    }

    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel source) {
            return new MusicBean(source);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };
}
