/*
 * Holds one background-music track. fastjson fills the annotated fields from server JSON keys, and
 * startTime and pos are set by the app. The object moves between Android components as a
 * Parcelable, written in a fixed field order that the Parcel constructor reads back in the same
 * order. It can also be Java-serialized or copied field for field with clone.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * bgm音乐
 */

@Keep
public class Bgm implements Parcelable, Serializable, Cloneable {
    @JSONField(name = "muid")
    public long muid;
    @JSONField(name = "name")
    public String name;
    /**
     * The server key "singer" lands in musicians, not in a field of that name.
     */
    @JSONField(name = "singer")
    public String musicians;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "playurl")
    public String playurl;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "ctime")
    public long ctime;
    @JSONField(name = "rank")
    public long rank;
    @JSONField(name = "cate_id")
    public int cateId;
    /**
     * startTime and pos have no JSONField name, yet both go through the parcel and toString.
     */
    public long startTime;
    public int pos;

    public Bgm() {
    }

    /**
     * playurl stays null here, so this instance has no play address until one is assigned.
     */
    public Bgm(long muid, String name, String musicians, String cover, long duration,int pos) {
        this.muid = muid;
        this.name = name;
        this.musicians = musicians;
        this.cover = cover;
        this.duration = duration;
        this.pos = pos;
    }

    /**
     * pos stays 0 with this constructor.
     */
    public Bgm(long muid, String name, String playurl) {
        this.muid = muid;
        this.name = name;
        this.playurl = playurl;
    }

    /**
     * muid stays 0 with this constructor, so the track is known by pos instead.
     */
    public Bgm(int pos, String name, String playurl) {
        this.pos = pos;
        this.name = name;
        this.playurl = playurl;
    }

    @Override
    public Bgm clone() {
        try {
            // Object.clone copies each field value, so the copy shares the same String objects.
            // Because the class is Cloneable, the catch branch is not reached.
            return (Bgm)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is cateId, muid, name, musicians, cover, playurl, duration, ctime, rank,
        // pos, startTime. A new field must be appended both here and in Bgm(Parcel).
        out.writeInt(this.cateId);
        out.writeLong(this.muid);
        out.writeString(this.name);
        out.writeString(this.musicians);
        out.writeString(this.cover);
        out.writeString(this.playurl);
        out.writeLong(this.duration);
        out.writeLong(this.ctime);
        out.writeLong(this.rank);
        out.writeInt(this.pos);
        out.writeLong(this.startTime);
    }

    /**
     * Must mirror writeToParcel read for read, because one misplaced read shifts every value after
     * it.
     */
    protected Bgm(Parcel in) {
        this.cateId = in.readInt();
        this.muid = in.readLong();
        this.name = in.readString();
        this.musicians = in.readString();
        this.cover = in.readString();
        this.playurl = in.readString();
        this.duration = in.readLong();
        this.ctime = in.readLong();
        this.rank = in.readLong();
        this.pos = in.readInt();
        this.startTime = in.readLong();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild a Bgm, or arrays of them, from a Parcel.
     */
    public static final Creator<Bgm> CREATOR = new Creator<Bgm>() {
        @Override
        public Bgm createFromParcel(Parcel source) {
            return new Bgm(source);
        }

        @Override
        public Bgm[] newArray(int size) {
            return new Bgm[size];
        }
    };

    @Override
    public String toString() {
        return "Bgm{" +
                "muid=" + muid +
                ", name='" + name + '\'' +
                ", musicians='" + musicians + '\'' +
                ", cover='" + cover + '\'' +
                ", playurl='" + playurl + '\'' +
                ", duration=" + duration +
                ", ctime=" + ctime +
                ", rank=" + rank +
                ", startTime=" + startTime +
                ", pos=" + pos +
                ", cateId=" + cateId +
                '}';
    }
}
