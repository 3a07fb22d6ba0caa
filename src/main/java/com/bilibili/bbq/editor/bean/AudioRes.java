/*
 * Describes an audio resource identified by bgmId, with its name, singer, cover, duration, path,
 * sampleRate and channel, as a fastjson bean that can also be sent as a Parcelable. The Parcel
 * layout mixes longs, strings and ints, so writeToParcel and the Parcel constructor must keep one
 * shared sequence. toString prints every field in declaration order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AudioRes implements Parcelable {
    @JSONField(name = "bgmId")
    public long bgmId;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "singer")
    public String singer;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "path")
    public String path;
    @JSONField(name = "sampleRate")
    public int sampleRate;
    @JSONField(name = "channel")
    public int channel;

    public AudioRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is long, three strings, long, string, int, int, and the constructor below
        // mirrors it. Reordering reads of different widths would misalign every field that
        // follows.
        dest.writeLong(bgmId);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeString(cover);
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeInt(sampleRate);
        dest.writeInt(channel);
    }

    protected AudioRes(Parcel in) {
        bgmId = in.readLong();
        name = in.readString();
        singer = in.readString();
        cover = in.readString();
        duration = in.readLong();
        path = in.readString();
        sampleRate = in.readInt();
        channel = in.readInt();
    }

    public static final Creator<AudioRes> CREATOR = new Creator<AudioRes>() {
        @Override
        public AudioRes createFromParcel(Parcel in) {
            return new AudioRes(in);
        }

        @Override
        public AudioRes[] newArray(int size) {
            return new AudioRes[size];
        }
    };

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, and a null string prints
        // as null. For example, bgmId 7 with name Rain and nothing else set gives
        // AudioRes{bgmId=7, name='Rain', singer='null', cover='null', duration=0, path='null',
        // sampleRate=0, channel=0}.
        return "AudioRes{"
                + "bgmId=" + bgmId
                + ", name='" + name + '\''
                + ", singer='" + singer + '\''
                + ", cover='" + cover + '\''
                + ", duration=" + duration
                + ", path='" + path + '\''
                + ", sampleRate=" + sampleRate
                + ", channel=" + channel
                + '}';
    }
}
